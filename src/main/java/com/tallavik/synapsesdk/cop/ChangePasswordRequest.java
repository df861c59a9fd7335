/*
 * Builds a COP request that changes a user's password, posts it to the user endpoint, and parses
 * the reply into a plain CopResponse. Execute returns true only when the reply parsed and listed
 * no error codes. Exceptions are logged and reported as false, with any server error details left
 * in GetResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class ChangePasswordRequest extends CopRequest {
    private CopResponse m_response = null;

    public ChangePasswordRequest(String razerId, String accessToken, String oldPassword, String password, String confirmPassword) {
        // All three password fields go through Sanitize, so a password containing & or < is sent
        // as entity text rather than breaking the XML.
        m_request =
            "<COP>\n" +
            "  <User>\n" +
            "    <ID>" + razerId + "</ID>\n" +
            "    <Token>" + accessToken + "</Token>\n" +
            "    <Password>" + Sanitize(oldPassword) + "</Password>\n" +
            "    <Password1>" + Sanitize(password) + "</Password1>\n" +
            "    <Password2>" + Sanitize(confirmPassword) + "</Password2>\n" +
            "  </User>\n" +
            "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
            "</COP>\n";

        m_response = new CopResponse();
    }

    public boolean Execute() {
        boolean result = false;

        try {
            String response = ExecuteRequest();

            m_response.Parse(response);

            result = m_response.IsSucces();
        }
        catch(Exception ex) {
            Logger.e("ChangePasswordRequest", "Execute failed", ex);
        }

        return result;
    }

    public CopResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/user/post";
    }
}
