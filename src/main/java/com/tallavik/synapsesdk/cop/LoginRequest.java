/*
 * Builds a COP login request in one of two forms and parses the reply into a LoginResponse. The
 * two-argument form sends ID and Password to /1/login/get. The typed form names its first element
 * email or phone and picks a path from the version. Execute keeps the raw reply so callers can
 * read it as well as the parsed result.
 */
package com.tallavik.synapsesdk.cop;

import android.util.Log;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

public class LoginRequest extends CopRequest {

    private LoginResponse m_response;

    private String m_url;
    private String m_rawResponse;

    public LoginRequest(String login, String password){
        // Login and password pass through Sanitize before they go into the XML body.
        m_request = "<COP>\n"
                + "  <User>\n"
                + "    <ID>" + Sanitize(login) + "</ID>\n"
                + "    <Password>" + Sanitize(password) + "</Password>\n"
                + "  </User>\n"
                + "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n"
                + "</COP>\n";
        m_response = new LoginResponse();
        m_url = "/1/login/get";
    }

    public LoginRequest(String login, String password, LoginType type, int version){
        String tag;
        // The element name comes from the login type; any type other than Email or Phone throws
        // before a request or response is built.
        if (type == LoginType.Email)       { tag = "email"; }
        else if (type == LoginType.Phone)  { tag = "phone"; }
        else                               { throw new IllegalArgumentException("Invalid login type"); }

        m_request = "<COP>\n"
                + "  <User>\n"
                + "    " + BuildTag(tag, login)
                + "    " + BuildTag("password", password)
                + "  </User>\n"
                + "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n"
                + "</COP>\n";
        m_response = new LoginResponse();

        // Only versions 5 and 7 assign m_url in this switch.
        switch (version) {
            case 5:
                m_url = "/5/login/get";
                break;

            case 7:
                m_url = "/5/login/get";
                break;
        }
    }

    public boolean Execute(){
        try {
            // The raw reply is stored before parsing, so GetRawResponse still returns it if Parse
            // throws.
            m_rawResponse = ExecuteRequest();
            long milis = System.currentTimeMillis();
            // Logs the start time, then the parse time in milliseconds, both at info level.
            Log.i("TAG", milis + "");
            m_response.Parse(m_rawResponse);
            Log.i("TAG", System.currentTimeMillis() - milis + "");
            return m_response.IsSucces();
        } catch(Exception ex) {
            Logger.e("LoginRequest", "Execute failed", ex);
            return false;
        }
    }

    public LoginResponse GetResponse()      { return m_response; }
    public String GetRawResponse()          { return m_rawResponse; }

    protected String GetUrl() {
        // Joins the base URL with the path chosen in the constructor.
        return URL.concat(m_url);
    }
}
