/*
 * Robolectric test of the social settings screen. After sign-in, and with GPS reported enabled, it
 * flips the Handshake, Pulse and Facebook switches. It then checks the account's token and social
 * settings, and, after two backs, the band settings held on the server.
 */
package com.tallavik.android.nabuutility.views.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.Servers;

/** Social settings: the Handshake and Pulse switches and the Facebook link reach the server. */
@RunWith(RobolectricTestRunner.class)
public class SocialSettingsJobTest {
    /**
     * Starts the servers before each test, since the sign-in and the band settings below rely on
     * them.
     */
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void handshakeAndPulseSwitchesAndFacebookLinkReachTheServer() throws Exception {
        AppHost host = new AppHost();
        BandJobs.paired("social@example.com", "AA:BB:CC:DD:EE:06", "03", "1234");
        Account account = BandJobs.signIn(host, "social@example.com");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        BandJobs.openDevice(host);
        host.top().findViewById(R.id.rlSocilaSettings).performClick();
        host.run(500);
        assertTrue(host.top() instanceof ActivitySocialSettings);
        // The condition never holds, so this only lets two seconds pass before the switches are
        // touched, and its result is ignored.
        host.await(() -> false, 2000);

        host.top().findViewById(R.id.swHandShake).performClick();
        host.top().findViewById(R.id.swPulse).performClick();
        host.top().findViewById(R.id.swFacebookHandshake).performClick();
        // getOrDefault with an empty string keeps the check from failing on null while the
        // facebook entry is still missing.
        assertTrue(host.await(() -> account.facebookToken != null
                && account.socialSettings.getOrDefault("facebook", "").contains("\"status\":1"), 10000));

        host.back();
        host.back();
        // The null check comes first because contains on a null result would throw instead of
        // letting await try again.
        assertTrue(host.await(() -> Servers.bandSettings("AABBCCDDEE06") != null
                && Servers.bandSettings("AABBCCDDEE06").contains("<Pulse>1</Pulse>")
                && Servers.bandSettings("AABBCCDDEE06").contains("<HandShake>1</HandShake>"), 10000));
    }
}
