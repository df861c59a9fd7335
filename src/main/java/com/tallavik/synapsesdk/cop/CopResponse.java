/*
 * Base parser for COP replies. Parse wires the Status and RequestStatus listeners, lets a subclass
 * add its own through Parse(RootElement), then runs a single SAX pass over the text. After that,
 * IsSucces, IsTokenValid and GetFirstError answer from the collected error codes. Subclasses can
 * also override ParseXml to read the raw string a second time.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.Logger;

import org.xml.sax.SAXException;

public class CopResponse {

    // Members
    private CopStatus m_status = new CopStatus();
    private CopRequestStatus m_requestStatus = new CopRequestStatus();
    private boolean m_parseFailed = false;

    // Properties
    public CopStatus GetStatus() {
        return m_status;
    }
    public CopRequestStatus GetRequestStatus() {
        return m_requestStatus;
    }


    // Business Functions
    public void Parse(String response) {
        RootElement root = new RootElement("COP");

        // Subclass listeners must be registered before Xml.parse starts, because the content
        // handler only reports elements to listeners already attached.
        Parse(root);

        Element statusElement = root.getChild("Status");
        m_status.Parse(statusElement);

        Element requestStatusElement = root.getChild("RequestStatus");
        m_requestStatus.Parse(requestStatusElement);

        try {
            Xml.parse(response, root.getContentHandler());
        }
        catch(SAXException ex) {
            Logger.e("CopResponse", "Failed to parse response", ex);
            // The failure is remembered so IsSucces reports false even when no error code was
            // read.
            m_parseFailed = true;
        }

        // Runs even when the SAX pass failed, giving subclasses the raw text in either case.
        ParseXml(response);
    }

    protected void Parse(RootElement root) {}

    // General Helpers

    public boolean IsSucces() {
        // Success needs both a clean parse and an empty code list; for example, a failure document
        // carrying code 4444 gives false.
        return !m_parseFailed && m_requestStatus.ErrorCodes.isEmpty();
    }

    public boolean IsTokenValid() {
        // Only the authentication-failed code makes this false; an empty list or any other codes
        // count as a valid token.
        return !m_requestStatus.ErrorCodes.contains(CopException.CopError.AUTHENTICATION_FAILED.GetErrorCode());
    }

    /**
     * Returns the first code in reply order, or 0 when none were collected.
     */
    public int GetFirstError() {
        int errorCode = 0;

        if (m_requestStatus.ErrorCodes.size() > 0) {
            errorCode = m_requestStatus.ErrorCodes.get(0);
        }

        return errorCode;
    }
    protected void ParseXml(String response) {}
}
