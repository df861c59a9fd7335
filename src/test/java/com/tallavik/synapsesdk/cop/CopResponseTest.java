/*
 * Tests that LoginResponse parses COP XML login replies. login() wraps a user fragment and an
 * error list in a fixed envelope whose status message is "OK" only when the error list is empty.
 * The assertions cover a session token and server id, a failure that keeps the token valid, an
 * error code that makes IsTokenValid false, and a registration key returned alongside an error.
 */
package com.tallavik.synapsesdk.cop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CopResponseTest {

    private static LoginResponse login(String user, String errors) {
        LoginResponse r = new LoginResponse();
        // The request status always carries Errno 0 and server "s1", so only the error list and
        // the User element differ between cases.
        r.Parse("<COP><Status><Message>" + (errors.isEmpty() ? "OK" : "Failed") + "</Message></Status>"
                + "<RequestStatus><Errno>0</Errno><Message>m</Message><Server>s1</Server><ErrorList>" + errors
                + "</ErrorList></RequestStatus><User>" + user + "</User></COP>");
        return r;
    }

    @Test
    public void loginRepliesGiveSessionErrorOrRegistrationKey() {
        LoginResponse ok = login("<ID>u1</ID><Token>t1</Token>", "");
        assertTrue(ok.IsSucces());
        assertTrue(ok.IsTokenValid());
        assertEquals("u1", ok.GetServerId());
        assertEquals("t1", ok.GetToken());
        assertEquals("s1", ok.GetRequestStatus().Server);

        // With error code 4001 the login fails, yet IsTokenValid stays true and there is no token.
        LoginResponse wrongPassword = login("", "<Error><ErrorCode>4001</ErrorCode></Error>");
        assertFalse(wrongPassword.IsSucces());
        assertTrue(wrongPassword.IsTokenValid());
        assertEquals(4001, wrongPassword.GetFirstError());
        assertNull(wrongPassword.GetToken());

        // Error code 4003 is the case that turns IsTokenValid false.
        LoginResponse invalidToken = login("", "<Error><ErrorCode>4003</ErrorCode></Error>");
        assertFalse(invalidToken.IsTokenValid());

        // A user with a registration-key element still has its key read, even with error 4001 in
        // the list.
        LoginResponse unverified = login("<ID>u2</ID><registration-key>k2</registration-key>",
                "<Error><ErrorCode>4001</ErrorCode></Error>");
        assertEquals("k2", unverified.GetRegistrationKey());
    }
}
