/*
 * Requests the license code of one app for the signed-in user. The constructor writes an XML body
 * with the user's ID and token plus an AppList holding a single App. Execute sends it to
 * /1/license/get through the inherited ExecuteRequest and parses the reply into the
 * GetLicenseCodeResponse kept in m_response. GetResponse returns that same object, so callers read
 * results from it after Execute returns true.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class GetLicenseCodeRequest extends CopRequest
{
    GetLicenseCodeResponse m_response;

    public GetLicenseCodeRequest(IRazerUser razerUser, String name)
    {
        // name is inserted unchanged as the AppID text. The service code is padded with leading
        // zeros to four digits.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + razerUser.GetId() + "</ID>\n" +
                "    <Token>" + razerUser.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <AppList>\n" +
                "  \t<App>\n" +
                "    \t<AppID>" + name + "</AppID>\n" +
                "  \t</App>\n" +
                "  </AppList>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new GetLicenseCodeResponse();
    }

    /**
     * Gets the license code for the given app on authenticated account
     *
     * @return True if the license code was retrieved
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
            Logger.e("GetUserDataRequest", "Execute failed", e);
        }

        // Any exception from sending or parsing is logged and turned into false, so false does not
        // tell a transport failure apart from a rejected request.
        return false;
    }

    public GetLicenseCodeResponse GetResponse()
    {
        return m_response;
    }

    // Protected Methods ===================================================

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/license/get");
    }
}
