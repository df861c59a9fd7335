/*
 * Reads the registration key out of a registration reply: Parse only attaches a listener to
 * User/registration-key, and the key stays null if that element never appears.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class RegisterResponse extends CopResponse
{
    private String m_registrationKey;

    public String GetRegistrationKey()
    {
        return m_registrationKey;
    }

    @Override
    protected void Parse(RootElement root)
    {
        Element user = root.getChild("User");
        Element reg = user.getChild("registration-key");

        reg.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_registrationKey = s;
            }
        });
    }
}
