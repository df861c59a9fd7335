/*
 * Sends the COP password reset for one email address. The constructor fixes the XML body with the
 * email tag and the zero-padded service code, and Execute sends it, parses the reply and reports
 * its success flag.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Asks COP to send a password reset message to the email address.
 */
public class PasswordResetRequest extends CopRequest {
    private CopResponse m_response;

    public PasswordResetRequest(String email) {
        m_request = "<COP>\n"
                + "  <User>\n"
                + "    " + BuildTag("email", email)
                + "  </User>\n"
                + "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n"
                + "</COP>\n";
        m_response = new CopResponse();
    }

    public boolean Execute() {
        try {
            String response = ExecuteRequest();
            m_response.Parse(response);
            return m_response.IsSucces();
        } catch (Exception ex) {
            Logger.e("PasswordResetRequest", "Execute failed", ex);
        }

        return false;
    }

    public CopResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL.concat("/5/passwordreset/put");
    }
}
