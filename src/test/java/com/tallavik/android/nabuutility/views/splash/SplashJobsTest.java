/*
 * Robolectric tests of app start: the EULA dialog on a first launch, its agree and disagree paths,
 * and a launch that resumes a session whose access token has expired. They rely on JobTestBase's
 * host and helpers. A new AppHost stands for a fresh launch of the same app, and what the first
 * launch stored is kept within the test.
 */
package com.tallavik.android.nabuutility.views.splash;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Servers;

/** The first start: the EULA dialog, then the welcome screen; a later start skips the dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest extends JobTestBase {
    @Test
    public void agreeGoesToWelcomeAndASecondStartSkipsTheDialog() {
        firstStart();
        assertTrue(host.top() instanceof ActivityWelcome);

        // Clears Robolectric's record of shown dialogs, so the null check below sees only dialogs
        // from the second launch.
        ShadowDialog.reset();
        host = new AppHost();
        host.launch(host.launcherIntent(), 1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(host.top() instanceof ActivityWelcome);
    }

    @Test
    public void withAnExpiredAccessTokenTheStartSignsInAgainThroughTheRefresh() {
        Servers.register("resume@mail.example", "password1", true);
        // A one-second token expires almost at once. The finally block restores 3600 s because the
        // setting is static on Servers and would otherwise carry into later tests.
        Servers.setAccessTokenSeconds(1);
        try {
            signIn("resume@mail.example", "password1");
            waitFor(ActivityMain.class);
        } finally {
            Servers.setAccessTokenSeconds(3600);
        }
        String before = APIModule.getInstance().provideSynapseService().getAccessToken(app).accessToken;

        // The expiry is in milliseconds, since it is compared with currentTimeMillis; this waits
        // until the stored token has lapsed.
        waitUntil(() -> System.currentTimeMillis() > APIModule.getInstance().provideSynapseService().getAccessToken(app).expiry);
        host = new AppHost();
        host.launch(host.launcherIntent(), 100);
        waitFor(ActivityMain.class);
        // A different token proves the new launch refreshed the session instead of reusing the
        // expired token.
        assertNotEquals(before, APIModule.getInstance().provideSynapseService().getAccessToken(app).accessToken);
    }

    @Test
    public void disagreeClosesTheApp() {
        host.launch(host.launcherIntent(), 1000);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(500);
        // No top activity means the negative button finished the app.
        assertNull(host.top());
    }
}
