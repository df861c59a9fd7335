/*
 * Collects the RequestStatus part of a COP reply: error number, message, error codes, timestamp
 * and server. Parse only registers SAX listeners on the given element. The fields are filled
 * later, while the caller's parser runs, and any element absent from the reply leaves its field at
 * the default. CopResponse decides success from ErrorCodes, so an empty list after parsing means
 * no error was reported.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.tallavik.synapsesdk.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CopRequestStatus {
    public String Errno = null;
    public String Message = null;
    public List<Integer> ErrorCodes = new ArrayList<Integer>();
    /**
     * Starts as the creation time in epoch milliseconds and keeps that value when the reply's
     * Timestamp text is not a number.
     */
    public long Timestamp = new Date().getTime();
    public String Server = null;

    CopRequestStatus() {
    }

    void Parse(Element root) {
        Element errnoElement = root.getChild("Errno");
        Element messageElement = root.getChild("Message");
        Element timestampElement = root.getChild("Timestamp");
        Element serverElement = root.getChild("Server");
        // Listeners attach to RequestStatus/ErrorList/Error/ErrorCode, and each matching element
        // appends one code, so a reply with two errors yields two entries in reply order.
        Element errorElement = root.getChild("ErrorList").getChild("Error");
        Element errorCodeElement = errorElement.getChild("ErrorCode");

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
        timestampElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    Timestamp = Long.parseLong(body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        serverElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                Server = body;
            }
        });

        errorCodeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    // A code that does not parse as an integer is logged and skipped, leaving the
                    // list shorter than the number of ErrorCode elements in the reply.
                    ErrorCodes.add(Integer.valueOf(body));
                } catch (Exception ex) {
                    Logger.e("CopRequestStatus", "Failed to convert " + body + " to an Integer.", ex);
                }
            }
        });
    }
}
