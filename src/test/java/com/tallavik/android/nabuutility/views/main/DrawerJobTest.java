package com.tallavik.android.nabuutility.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ActivityWebView;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest extends JobTestBase {
    @Test
    public void signOutEndsTheSessionAndReturnsToWelcome() {
        Servers.register("out@mail.example", "password1", true);
        signIn("out@mail.example", "password1");
        waitFor(ActivityMain.class);
        click(R.id.tvLogOut);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(ActivityWelcome.class);
        assertFalse(APIModule.getInstance().provideSynapseService().haveCurrentUser(app));
    }

    @Test
    public void helpOpensTheWebPageScreenWithThePageAddress() {
        Servers.register("help@mail.example", "password1", true);
        signIn("help@mail.example", "password1");
        waitFor(ActivityMain.class);
        click(R.id.tvHelp);
        ActivityWebView page = waitFor(ActivityWebView.class);
        String url = page.getIntent().getStringExtra(ActivityWebView.URL);
        assertTrue(url, url.endsWith("/android-en"));
        // The WebView's last loaded URL must equal the intent extra, so the page shown is the one
        // passed in.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
