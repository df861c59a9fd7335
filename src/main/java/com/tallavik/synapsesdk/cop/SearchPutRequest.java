/*
 * Links one external social ID to the signed-in user for a given provider, posting the body to
 * /1/search/put and parsing the reply into a plain CopResponse. GetTag names providers the same
 * way as the one in SearchGetRequest.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SocialProvider;
import com.tallavik.synapsesdk.SynapseSDK;

public class SearchPutRequest extends CopRequest {

    private CopResponse m_response;

    public SearchPutRequest(
            IRazerUser user,
            SocialProvider provider,
            String providerId) {
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + user.GetId() + "</ID>\n" +
                "    <Token>" + user.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <externalids>\n" +
                "    <" + GetTag(provider) + " key=\"" + Sanitize(providerId) + "\" />\n" +
                "  </externalids>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";


        m_response = new CopResponse();
    }

    public boolean Execute()
    {
        try {
            String response = ExecuteRequest();
            m_response.Parse(response);

            // Any exception is logged and reported as false, so callers see only the success flag.
            return m_response.IsSucces();
        }
        catch(Exception ex)
        {
            Logger.e("SearchPutRequest", "Execute failed", ex);
        }

        return false;
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/search/put");
    }

    /**
     * Skype maps to skype, Facebook to fb, and anything else to Unknown.
     */
    private String GetTag(SocialProvider provider) {
        String tag = "Unknown";
        switch (provider) {
            case SKYPE: {
                tag = "skype";
                break;
            }
            case FACEBOOK: {
                tag = "fb";
                break;
            }
        }
        return tag;
    }
}
