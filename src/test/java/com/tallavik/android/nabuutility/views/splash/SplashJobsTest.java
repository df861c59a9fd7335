package com.tallavik.android.nabuutility.views.splash;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first start: the EULA dialog, then the welcome screen; a later start skips the dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest extends JobTestBase {
    @Test
    public void agreeGoesToWelcomeAndASecondStartSkipsTheDialog() {
        firstStart();
        assertTrue(host.top() instanceof ActivityWelcome);

        ShadowDialog.reset();
        AppHost again = new AppHost();
        again.launch(again.launcherIntent(), 1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.top() instanceof ActivityWelcome);
    }

    @Test
    public void disagreeClosesTheApp() {
        host.launch(host.launcherIntent(), 1000);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(500);
        assertNull(host.top());
    }
}
