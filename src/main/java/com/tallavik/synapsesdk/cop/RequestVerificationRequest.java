/*
 * Asks the server, at /5/loginverification/put, to start verifying an email address or phone
 * number. One constructor identifies the caller by user ID and token, the other by a registration
 * key. Both write the address under a tag named after the login type. Execute sends the body,
 * parses the reply into a plain CopResponse and reports success.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

public class RequestVerificationRequest extends CopRequest
{
    private CopResponse m_response;

    /**
     * Only Email and Phone are accepted. Any other login type throws IllegalArgumentException
     * before the body is built.
     */
    public RequestVerificationRequest(IRazerUser user, String address, LoginType type)
    {
        String sType;

        if (type == LoginType.Email)
            sType = "email";
        else if (type == LoginType.Phone)
            sType = "phone";
        else {
            throw new IllegalArgumentException("Invalid login type");
        }

        m_request = "<COP>\n" +
                    "  <User>\n" +
                    "    " + BuildTag("ID", user.GetId()) +
                    "    " + BuildTag("Token", user.GetToken()) +
                    "    " + BuildTag(sType, address) +
                    "  </User>\n" +
                    "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                    "</COP>\n";

        m_response = new CopResponse();
    }

    /**
     * Identifies the account by a registration key instead of an ID and token.
     */
    public RequestVerificationRequest(String registrationKey, String address, LoginType type) {
        String sType;

        if (type == LoginType.Email) {
            sType = "email";
        } else if (type == LoginType.Phone) {
            sType = "phone";
        } else {
            throw new IllegalArgumentException("Invalid login type");
        }

        m_request = "<COP>\n" +
                "  <User>\n" +
                "    " + BuildTag("registration-key", registrationKey) +
                "    " + BuildTag(sType, address) +
                "  </User>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new CopResponse();
    }

    /**
     * Failures of any kind, including parse errors, are logged and returned as false.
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
            Logger.e("RequestVerificationRequest", "Execute failed", ex);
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
        return URL.concat("/5/loginverification/put");
    }
}
