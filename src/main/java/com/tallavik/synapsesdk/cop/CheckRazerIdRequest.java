/*
 * Asks the COP server, with a GET to the check path, whether an id is in use, through a lazily
 * created shared instance. A reply of exactly "0" yields false and any other reply yields true. If
 * the request throws, the method logs the exception and answers true, so a network failure never
 * blocks the caller.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Logger;

import okhttp3.Request;

public class CheckRazerIdRequest {
    // Static members
    private static CheckRazerIdRequest instance = null;
    private CheckRazerIdRequest() { }

    // Singleton
    public static CheckRazerIdRequest getInstance() {
        if (instance == null) {
            instance = new CheckRazerIdRequest();
        }
        return instance;
    }

    public boolean CheckRazerId(String razerId) {
        boolean valid;
        try {
            String serverUrl = CopRequest.URL.concat("/check?rzrid=").concat(razerId);
            Request request = new Request.Builder().url(serverUrl).build();
            String response = HttpUtility.getInstance().getStringResponse(request);

            // The comparison is exact: "0" gives false, while an empty reply or "0" followed by a
            // newline gives true.
            valid = !response.equals("0");
        }
        catch(Exception ex) {
            Logger.e("CheckRazerIdRequest", "CheckRazerId failed", ex);
            valid = true; // Defaulting to true
        }
        return valid;
    }
}
