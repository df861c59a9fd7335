/*
 * Captures Errno and Message from a reply's Status element by registering SAX end-text listeners
 * in Parse. The fields stay null until the caller's parser reaches those elements, and remain null
 * if the reply lacks them.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class CopStatus {
    public String Errno = null;
    public String Message = null;

    public void Parse(Element root) {
        Element errnoElement = root.getChild("Errno");
        Element messageElement = root.getChild("Message");

        errnoElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                Errno = body;
            }
        });

        messageElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                Message = body;
            }
        });
    }
}
