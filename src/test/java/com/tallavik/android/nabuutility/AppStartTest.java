package com.tallavik.android.nabuutility;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tallavik.android.nabuutility.views.splash.ActivitySplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.server.Servers;

/** The start: the launcher opens the app, with the server stand-ins running. Leaves target/start/screen.png and screen.txt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void launcherStartsTheSplashScreen() throws Exception {
        AppHost host = new AppHost();
        Activity a = host.launch(host.launcherIntent(), 3000);
        // The capture comes before the assertion, so the screen is saved even when the check
        // fails.
        host.capture(new File("target/start"));
        assertTrue(a instanceof ActivitySplash);
    }
}
