/*
 * Builds a COP XML request from a user's ID and token plus the SDK service code, and parses the
 * reply into a UserProfileResponse for the /1/user/get path.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class GetUserProfileRequest extends CopRequest {

    private UserProfileResponse m_response;

    public GetUserProfileRequest(IRazerUser user)
    {
        // The service code is zero-padded to four digits, so 42 becomes "0042".
        m_request = "<COP>\n"
                + "  <User>\n"
                + "    <ID>" + user.GetId() + "</ID>\n"
                + "    <Token>" + user.GetToken() + "</Token>\n"
                + "  </User>\n"
                + "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n"
                + "</COP>\n";
        m_response = new UserProfileResponse();
    }

    /**
     * Any exception from the request or the parse is logged and reported as false. Otherwise the
     * result is the response's own success flag.
     */
    public boolean Execute(){
        try {
            String xml = ExecuteRequest();
            m_response.Parse(xml);
            return m_response.IsSucces();
        } catch(Exception ex) {
            Logger.e("GetUserProfileRequest", "Execute failed", ex);
            return false;
        }
    }

    public UserProfileResponse GetResponse()      { return m_response; }

    protected String GetUrl() {
        return URL.concat("/1/user/get");
    }
}
