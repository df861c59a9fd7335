/*
 * Sends a verification key together with an email address or phone number to
 * /5/loginverification/post. The address goes under a tag named after the login type, and Execute
 * reports whether the parsed reply signals success.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

public class SendVerificationRequest extends CopRequest
{
    private CopResponse m_response;

    /**
     * Only Email and Phone are accepted. Other types throw IllegalArgumentException.
     */
    public SendVerificationRequest(String verificationKey, String address, LoginType type) {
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
                "    " + BuildTag("verification-key", verificationKey) +
                "    " + BuildTag(sType, address) +
                "  </User>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new CopResponse();
    }

    /**
     * Network and parse failures are logged and returned as false. The response object remains
     * available either way.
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
            Logger.e("SendVerificationRequest", "Execute failed", ex);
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
        return URL.concat("/5/loginverification/post");
    }
}
