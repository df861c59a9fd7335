/*
 * Looks up accounts linked to a list of external social IDs for one provider. The constructor
 * writes each ID as a key attribute on a provider-named element. It passes the same tag to
 * SearchGetResponse so the matching elements in the reply are read back. Execute posts to
 * /1/search/get and reports the parsed success flag.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SocialProvider;
import com.tallavik.synapsesdk.SynapseSDK;

import java.util.List;

public class SearchGetRequest extends CopRequest
{
    private SearchGetResponse m_response;

    public SearchGetRequest(IRazerUser user, SocialProvider provider, List<String> ids)
    {
        StringBuilder request = new StringBuilder();
        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    <ID>").append(user.GetId()).append("</ID>\n");
        request.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        request.append("  </User>\n");
        request.append("  <externalids>\n");

        // An empty list still sends an empty externalids element.
        for (String id : ids) {
            request.append("    <")
                   .append(GetTag(provider))
                   .append(" key=\"")
                   .append(Sanitize(id))
                   .append("\" />\n");
        }

        request.append("  </externalids>\n");
        request.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        request.append("</COP>\n");
        m_request = request.toString();

        m_response = new SearchGetResponse(GetTag(provider));
    }

    /**
     * Any exception is logged and returned as false. The response object is still available for
     * inspection.
     */
    public boolean Execute()
    {
        try
        {
            String response = ExecuteRequest();
            m_response.Parse(response);

            return m_response.IsSucces();
        }
        catch(Exception ex)
        {
            Logger.e("SearchGetRequest", "Execute failed", ex);
        }

        return false;
    }

    public SearchGetResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/search/get");
    }

    /**
     * Maps the provider to its element name. Providers other than Skype and Facebook get
     * "Unknown", and a null provider throws NullPointerException from the switch.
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
