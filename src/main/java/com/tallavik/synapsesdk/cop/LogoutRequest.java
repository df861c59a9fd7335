/*
 * Builds the COP logout XML once in the constructor from the user's ID and token and the service
 * code. Execute then sends it and parses the reply into a plain CopResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Ends the COP session of the user, identified by its ID and token.
 */
public class LogoutRequest extends CopRequest {
    private CopResponse m_response;

    public LogoutRequest(IRazerUser user) {
        // The service code is zero-padded to four digits, so 42 is written as 0042.
        m_request = "<COP>\n"
                + "  <User>\n"
                + "    <ID>" + user.GetId() + "</ID>\n"
                + "    <Token>" + user.GetToken() + "</Token>\n"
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
            Logger.e("LogoutRequest", "Execute failed", ex);
        }

        return false;
    }

    public CopResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL.concat("/1/logout/get");
    }
}
