/*
 * Robolectric test of the connected-apps screen. An account with two authorized apps signs in,
 * opens the device screen and then connected apps, and revokes one app through its confirm dialog.
 * The checks read both the server account's authorizedApps map and the texts on screen, so a
 * revoke must change each.
 */
package com.tallavik.android.nabuutility.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.server.Account;
import standin.server.Servers;

/** Connected apps lists the apps the user authorized and revokes one. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedAppsJobTest {
    /**
     * Runs before each test, so the server calls below, Servers.account and sign-in, have a
     * started server to work with.
     */
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void connectedAppsListsTheAuthorizedAppsAndRevokesOne() throws Exception {
        AppHost host = new AppHost();
        BandJobs.paired("apps@example.com", "AA:BB:CC:DD:EE:07", "03", "1234");
        Account account = Servers.account("apps@example.com");
        account.authorizedApps.put("run", "Run Tracker");
        account.authorizedApps.put("diet", "Diet Log");
        BandJobs.signIn(host, account.email);

        BandJobs.openDevice(host);
        host.top().findViewById(R.id.rlConnectedApps).performClick();
        host.run(500);
        assertTrue(host.top() instanceof ActivityConnectedApps);
        assertTrue(host.await(() -> host.texts().contains("Run Tracker") && host.texts().contains("Diet Log"), 10000));

        ListView apps = host.top().findViewById(R.id.lvApps);
        // Picks the row by the order the two names appear on screen: if "Run Tracker" comes before
        // "Diet Log" its row is 0, otherwise 1, as when "Diet Log" is listed first.
        int run = host.texts().indexOf("Run Tracker") < host.texts().indexOf("Diet Log") ? 0 : 1;
        apps.performItemClick(apps.getChildAt(run), run, run);
        host.run(300);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Both must change: the entry leaves the account and the row leaves the list.
        assertTrue(host.await(() -> !account.authorizedApps.containsKey("run") && !host.texts().contains("Run Tracker"), 10000));
        assertEquals(Collections.singleton("diet"), account.authorizedApps.keySet());
    }
}
