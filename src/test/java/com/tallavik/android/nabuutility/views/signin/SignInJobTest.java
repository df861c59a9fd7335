/*
 * Robolectric tests of sign-in built on JobTestBase helpers. Each test registers an account on the
 * server and drives the sign-in screens. It then checks the screen that opens, the error dialog,
 * or counters the server keeps on the account.
 */
package com.tallavik.android.nabuutility.views.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest extends JobTestBase {
    @Test
    public void signInOpensTheMainScreen() {
        // The last argument is true here and false in the unverified test, and that test's account
        // goes to the unverified screen.
        Servers.register("in@mail.example", "password1", true);
        signIn("in@mail.example", "password1");
        waitFor(ActivityMain.class);
    }

    @Test
    public void aWrongPasswordShowsTheError() {
        Servers.register("wrong@mail.example", "password1", true);
        signIn("wrong@mail.example", "password2");
        // The test waits on the dialog rather than on a screen change, since a wrong password
        // keeps the sign-in screen on top.
        waitUntil(() -> dialog() instanceof AlertDialog && dialog().isShowing());
        assertTrue(host.top() instanceof ActivitySignIn);
        assertTrue(host.texts().contains("Invalid login ID or password"));
    }

    @Test
    public void anUnverifiedAccountOpensTheUnverifiedScreenWhoseResendReachesTheServer() {
        Account account = Servers.register("unverified@mail.example", "password1", false);
        signIn("unverified@mail.example", "password1");
        waitFor(ActivityUnverifiedAccount.class);
        click(R.id.tvResend);
        // The counter is read again after waitUntil, so it must be exactly one after a single tap,
        // not more.
        waitUntil(() -> account.verificationRequests == 1);
        assertEquals(1, account.verificationRequests);
    }

    @Test
    public void forgotPasswordSendsTheResetRequestAndCloses() {
        Account account = Servers.register("forgot@mail.example", "password1", true);
        firstStart();
        click(R.id.btnSignIn);
        type(R.id.etEmail, "forgot@mail.example");
        click(R.id.tvForgotPassword);
        click(R.id.btnSendResetEmail);
        // Being back on sign-in means the reset screen closed after the request.
        waitFor(ActivitySignIn.class);
        assertEquals(1, account.passwordResetRequests);
        assertEquals(app.getString(R.string.send_reset_email_successful_), ShadowToast.getTextOfLatestToast());
    }
}
