/*
 * Redeems a code for one app. The constructor builds a COP body with the user's ID and token, one
 * App entry holding the app ID and redeem code, and the zero-padded service code. Execute sends it
 * to the license put path and parses the reply with GetLicenseCodeResponse, whose app list
 * GetResponse then exposes.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Redeems a code for the license of one app of the signed-in user.
 */
public class PutLicenseCodeRequest extends CopRequest
{
    GetLicenseCodeResponse m_response;

    public PutLicenseCodeRequest(IRazerUser razerUser, String name, String redeemCode)
    {
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + razerUser.GetId() + "</ID>\n" +
                "    <Token>" + razerUser.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <AppList>\n" +
                "    <App>\n" +
                "      " + BuildTag("AppID", name) +
                "      " + BuildTag("RedeemCode", redeemCode) +
                "    </App>\n" +
                "  </AppList>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new GetLicenseCodeResponse();
    }

    /**
     * @return True if the code was redeemed
     */
    public boolean Execute()
    {
        try
        {
            String result = ExecuteRequest();
            m_response.Parse(result);
            return m_response.IsSucces();
        }
        catch(Exception e)
        {
            Logger.e("PutLicenseCodeRequest", "Execute failed", e);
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
        return URL.concat("/1/license/put");
    }
}
