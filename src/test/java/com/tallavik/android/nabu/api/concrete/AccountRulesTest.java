/*
 * Checks, against the local Servers fixture, how SynapseService reacts to three kinds of
 * account-server reply: an invalid token, an account that lost its unverified sign-in grace, and
 * an error reply. Each test registers or targets an email and drives the service with the
 * inherited app. It then asserts on the server-side Account or on the thrown exception.
 */
package com.tallavik.android.nabu.api.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.synapsesdk.UserDataV7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.Servers;

/** The account server's error, invalid-token and unverified replies, as the jobs rely on them. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends JobTestBase {
    private final SynapseService synapse = APIModule.getInstance().provideSynapseService();

    @Test
    public void anInvalidTokenReplySignsInAgainThroughTheRefreshAndRetries() throws Exception {
        Account account = Servers.register("expired@mail.example", "password1", true);
        synapse.login(app, "expired@mail.example", "password1", true);
        UserDataV7 data = synapse.getUserData(app);
        String access = synapse.getAccessToken(app).accessToken;
        // Expiring the tokens after reading the access token makes the next call meet an
        // invalid-token reply. The assertions then show that the update still reached the server
        // and that a new access token was issued.
        Servers.expireTokens("expired@mail.example");

        data.SetLastName("King");
        synapse.putUserData(app, data, false);
        assertEquals("<LastName>King</LastName>", account.userData.get("LastName"));
        assertNotEquals(access, synapse.getAccessToken(app).accessToken);
    }

    @Test
    public void anAccountNoLongerAllowedUnverifiedFailsTheAutoLoginWithItsRegistrationKey() throws Exception {
        Account account = Servers.register("late@mail.example", "password1", false);
        // A grace time of Long.MAX_VALUE lets the unverified account sign in. Resetting it to 0
        // and expiring the tokens makes the next auto-login be refused.
        account.signInGraceUntil = Long.MAX_VALUE;
        synapse.login(app, "late@mail.example", "password1", true);
        account.signInGraceUntil = 0;
        Servers.expireTokens("late@mail.example");

        LoginIDNotVerifiedException e = assertThrows(LoginIDNotVerifiedException.class, () -> synapse.tryAutoLogin(app));
        assertEquals(account.registrationKey, e.GetRegistrationKey());
    }

    @Test
    public void anErrorReplyFailsTheRequestWithTheServersMessage() {
        // No account is registered for this email, so the reply is an error whose message becomes
        // the exception text.
        CopException e = assertThrows(CopException.class, () -> synapse.resetPassword(app, "nobody@mail.example"));
        assertEquals("Unknown login ID", e.getMessage());
    }
}
