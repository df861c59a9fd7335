/*
 * Collects the user ID, token and optional registration key from a COP login reply through
 * android.sax text listeners, one for each child of User. Each field stays null until the end tag
 * of its element is parsed, and the getters just return the fields.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

/**
 * Reply of the login and session token requests: User/ID, User/Token and, for a login ID that is
 * not verified yet, User/registration-key.
 */
public class LoginResponse extends CopResponse {
    private String m_serverId = null;
    private String m_token = null;
    private String m_registrationKey = null;

    // Properties
    public String GetServerId() { return m_serverId; }
    public String GetToken() { return m_token; }
    public String GetRegistrationKey() { return m_registrationKey; }

    @Override
    protected void Parse(RootElement root) {
        Element userElement = root.getChild("User");

        userElement.getChild("ID").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_serverId = body;
            }
        });

        userElement.getChild("Token").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_token = body;
            }
        });

        // Only User/registration-key is matched, so GetRegistrationKey returns null when the reply
        // has no such element.
        userElement.getChild("registration-key").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_registrationKey = body;
            }
        });
    }
}
