/*
 * Adds one app's license to the user's account. The constructor builds a COP body with the user's
 * ID and token, a single AppList/App entry of the given fields and the service code. Execute sends
 * it and parses the reply with GetLicenseCodeResponse. After Execute, GetResponse exposes the App
 * entries the reply contained, each with its AppID and License.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Adds the license of one app to the signed-in user, with the details the server checks it
 * against.
 */
public class PostLicenseCodeRequest extends CopRequest
{
    GetLicenseCodeResponse m_response;

    public PostLicenseCodeRequest(IRazerUser razerUser, String name, String license, String version,
                                  String signatureHash, String amazonAsin, String cohort, boolean devMode)
    {
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + razerUser.GetId() + "</ID>\n" +
                "    <Token>" + razerUser.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <AppList>\n" +
                "    <App>\n" +
                "      " + BuildTag("AppID", name) +
                "      " + BuildTag("License", license) +
                "      " + BuildTag("Version", version) +
                "      " + BuildTag("SignatureHash", signatureHash) +
                "      " + BuildTag("AmazonASIN", amazonAsin) +
                "      " + BuildTag("Cohort", cohort) +
                "      " + BuildTag("DevMode", devMode) +
                "    </App>\n" +
                "  </AppList>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new GetLicenseCodeResponse();
    }

    /**
     * @return True if the license was added
     */
    public boolean Execute()
    {
        try
        {
            String result = ExecuteRequest();
            // The reply is parsed even when it reports failure, so GetResponse can still be
            // inspected. Any exception is only logged and leaves the result false.
            m_response.Parse(result);
            return m_response.IsSucces();
        }
        catch(Exception e)
        {
            Logger.e("PostLicenseCodeRequest", "Execute failed", e);
        }

        return false;
    }

    public GetLicenseCodeResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/license/post");
    }
}
