/*
 * Extends the common COP reply parsing to also capture the text of COP/User/ID from a merge reply.
 * CopResponse.Parse calls Parse(RootElement) before starting the SAX pass, so the listener is in
 * place in time. m_serverId stays null when the reply lacks that element.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class AccountMergeResponse extends CopResponse {
    private String m_serverId = null;

    // Properties
    public String GetServerId() { return m_serverId; }

    @Override
    protected void Parse(RootElement root) {
        Element userElement = root.getChild("User");
        Element serverIdElement = userElement.getChild("ID");

        serverIdElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_serverId = body;
            }
        });
    }
}
