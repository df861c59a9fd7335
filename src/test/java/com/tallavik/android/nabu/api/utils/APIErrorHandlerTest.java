/*
 * Checks how APIErrorHandler.getErrorMessage turns Volley errors into fixed upper-case messages.
 * The cases run from an error with no response, through JSON error bodies in two shapes and an
 * HTML page, to a null error.
 */
package com.tallavik.android.nabu.api.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APIErrorHandlerTest {

    /**
     * Builds a Volley response with the given status and a UTF-8 body, not-modified false, zero
     * network time and no headers.
     */
    private static NetworkResponse response(int status, String body) {
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, null);
    }

    @Test
    public void errorBodiesMapToTheMessagesCallersShow() {
        assertEquals("NETWORK ERROR", APIErrorHandler.getErrorMessage(new VolleyError("no route")));
        // Both this case and the next have status 400 but give different messages, so the body's
        // contents decide between them.
        assertEquals("INVALID TOKEN", APIErrorHandler.getErrorMessage(
                new ServerError(response(400, "[{\"code\":\"401\",\"message\":\"invalid_token\"}]"))));
        assertEquals("INVALID SCOPE", APIErrorHandler.getErrorMessage(
                new ServerError(response(400, "{\"error\":\"invalid_scope\",\"error_description\":\"x\"}"))));
        assertEquals("SERVER UNDER HIGH LOAD", APIErrorHandler.getErrorMessage(
                new ServerError(response(503, "<html>This website is under heavy load</html>"))));
        assertEquals("SERVER ERROR", APIErrorHandler.getErrorMessage(new ServerError(response(500, "{}"))));
        // An auth failure whose body carries an unrecognised error still gives the authentication
        // message.
        assertEquals("AUTHENTICATION FAILED", APIErrorHandler.getErrorMessage(
                new AuthFailureError(response(401, "{\"error\":\"other\"}"))));
        assertEquals("UNKNOWN ERROR", APIErrorHandler.getErrorMessage(null));
    }
}
