/*
 * Sends pushes to a signed-in app in the form Google Play services uses for GCM delivery, then
 * checks whether the session survives. One test signs in a user with a paired band, launches the
 * app and broadcasts a revoke. It waits for the welcome screen, then checks that the login, the
 * stored user data and the current device are all cleared. The other test sends a custom
 * notification and then a deleted-messages notice carrying a revoke action, and checks that the
 * session outlives both.
 */
package com.tallavik.android.nabuutility.gcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.SignedIn;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A GCM message with the revoke action, as Google Play services delivers it to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class GcmRevokeJobTest extends JobTestBase {
    @Test
    public void revokeMessageWipesTheSessionAndShowsTheWelcomeScreen() throws Exception {
        SignedIn.user(host, "gcm@example.com");
        SignedIn.band("C4:11:22:33:45:01");
        host.launch(host.launcherIntent(), 3000);

        // Setting the category to the app's package name matches how GCM addresses a push to a
        // single app; the action extra is what the receiver acts on.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("action", "revoke"));
        // This polls for up to 10 seconds until the welcome activity is on top, so the asserts
        // below run after the wipe has finished.
        host.await(() -> host.top() instanceof ActivityWelcome, 10000);

        assertTrue(host.top() instanceof ActivityWelcome);
        assertFalse(APIModule.getInstance().provideSynapseService().isLoggedin(app));
        assertNull(AppSingleton.getInstance().getSDKUserData(app));
        assertNull(AppSingleton.getInstance().getCurrentDevice(app));
    }

    @Test
    public void messagesOtherThanARevokeKeepTheSession() throws Exception {
        SignedIn.user(host, "gcmkeep@example.com");
        host.launch(host.launcherIntent(), 3000);
        // Both pushes below are built as copies of this one intent, so they share its action and
        // category and differ only in their extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendBroadcast(new Intent(push).putExtra("action", "custom_notification"));
        // This gives each broadcast a second to be handled before the next one goes out or the
        // asserts run.
        host.runReal(1000);
        // the notice that messages were dropped is no message, whatever it carries
        app.sendBroadcast(new Intent(push).putExtra("message_type", "deleted_messages").putExtra("action", "revoke"));
        host.runReal(1000);

        // The session, both the login and the stored user data, must still be there after both
        // pushes.
        assertTrue(APIModule.getInstance().provideSynapseService().isLoggedin(app));
        assertNotNull(AppSingleton.getInstance().getSDKUserData(app));
    }
}
