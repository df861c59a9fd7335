package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Gets user data from COP v7
 * Contains account details like name, phone number, etc
 * Contains login details like email address or phone number
 * Contains user avatar
 * Contains user fitness data
 * @see UserData
 */
public class GetUserDataRequestV7 extends CopRequest
{
    GetUserDataResponseV7 m_response;

    public GetUserDataRequestV7(IRazerUser razerUser)
    {
        // The body is identical to GetUserDataRequest; only the URL and the response type differ.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + razerUser.GetId() + "</ID>\n" +
                "    <Token>" + razerUser.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        // Created here, so GetResponse is never null, even before Execute.
        m_response = new GetUserDataResponseV7();
    }

    /**
     * Gets user data of the authenticated account
     *
     * @return True if user data was downloaded
     */
    public boolean Execute()
    {
        // Request or parse exceptions are logged and reported as false.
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

        return false;
    }

    public GetUserDataResponseV7 GetResponse()
    {
        return m_response;
    }

    // Protected Methods ===================================================

    @Override
    protected String GetUrl()
    {
        // This is the version 7 endpoint; the reply is read by GetUserDataResponseV7.
        return URL.concat("/7/user/get");
    }
}
