/*
 * Checks that a Baidu push message whose JSON payload has the revoke action signs the user out. It
 * signs in a user with a band, launches the app and broadcasts the message. It then checks for the
 * welcome screen and for a cleared login, user data and current device.
 */
package com.tallavik.android.nabuutility.receivers;

import static org.junit.Assert.assertFalse;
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

/** A Baidu push message with the revoke action, as the push library broadcasts it to the app. */
@RunWith(RobolectricTestRunner.class)
public class BaiduRevokeJobTest extends JobTestBase {
    @Test
    public void revokeMessageWipesTheSessionAndShowsTheWelcomeScreen() throws Exception {
        SignedIn.user(host, "baidu@example.com");
        SignedIn.band("C4:11:22:33:45:02");
        host.launch(host.launcherIntent(), 3000);

        // The payload sits in the message extra as a JSON string, and its action field is what is
        // read.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message", "{\"action\":\"revoke\"}"));
        // This runs for a fixed second and then asserts, instead of polling for the welcome
        // screen.
        host.run(1000);

        assertTrue(host.top() instanceof ActivityWelcome);
        assertFalse(APIModule.getInstance().provideSynapseService().isLoggedin(app));
        assertNull(AppSingleton.getInstance().getSDKUserData(app));
        assertNull(AppSingleton.getInstance().getCurrentDevice(app));
    }
}
