/*
 * Checks two rules of the hi-five service, using the host and app from its base class. The first
 * is which scanned band becomes the partner: neither of the user's own bands, and not one whose
 * signal is far from the own band's. The second is what becomes of hi-fives stored offline: they
 * are sent and cleared when the server accepts them, and kept when it refuses.
 */
package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Servers;

/** Which band a hi-five is reported with, and what becomes of a stored one the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class HandshakeRulesTest extends JobTestBase {
    @Test
    public void bandsOutOfRangeAndTheUsersOwnAreNotHiFived() throws Exception {
        SignedIn.user(host, "hifiverange@example.com");
        SignedIn.band("C4:11:22:33:4B:01");
        SignedIn.band("C4:11:22:33:4B:02");
        // the sync hands the band's hi-five to the service as it does on the band's indication
        app.startService(new Intent(app, HandshakeService.class)
                .putExtra("BAND_MAC_ADDRESS_HANDSHAKE", "C4:11:22:33:4B:01").putExtra("BAND_ID_HANDSHAKE", "C41122334B01"));
        // Lets the service start and register its LE scan callback before advertisements are fed
        // to it.
        host.run(200);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // its own band, the user's other band, a band whose signal is far from its own, and one close to it
        String[] bands = {"C4:11:22:33:4B:01", "C4:11:22:33:4B:02", "D4:11:22:33:4B:03", "D4:11:22:33:4B:04"};
        // Signal strengths in the same order: -45 is the user's other band, -20 is far from the
        // own -50, and -60 is near it.
        int[] rssi = {-50, -45, -20, -60};
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            for (int i = 0; i < bands.length; i++) {
                // Reuses the advertisement builder from HandshakeJobTest, which also queues each
                // advertisement as a scan result.
                scan.onLeScan(adapter.getRemoteDevice(bands[i]), rssi[i], HandshakeJobTest.handshakeAdvertised(bands[i], rssi[i]));
            }
        }
        List<String[]> sent = Servers.account("hifiverange@example.com").handshakes;
        host.run(3500);
        host.await(() -> !sent.isEmpty(), 10000);

        assertEquals(1, sent.size());
        // Only the near stranger, D4:11:22:33:4B:04, is reported with the own band.
        assertArrayEquals(new String[]{"C41122334B01", "D41122334B04"}, sent.get(0));
    }

    @Test
    public void storedHandshakeIsClearedOnceSentAndKeptWhenRefused() throws Exception {
        SignedIn.user(host, "hifivestored@example.com");
        List<String[]> sent = Servers.account("hifivestored@example.com").handshakes;
        // hi-fives made offline, stored as the service stores them
        HandshakeService offline = Robolectric.buildService(HandshakeService.class).create().get();
        offline.cacheHandShake("C41122334B05", "D41122334B06");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for the list stored under key Hand_SHAKE_LIST to be emptied after the send.
        host.await(() -> SharedPrefHelper.getStringData(app, "Hand_SHAKE_LIST").isEmpty(), 10000);
        assertEquals(1, sent.size());
        assertEquals("", SharedPrefHelper.getStringData(app, "Hand_SHAKE_LIST"));

        // The server now refuses this user's token, so the second stored pair cannot be sent.
        Servers.expireTokens("hifivestored@example.com");
        offline.cacheHandShake("C41122334B05", "D41122334B07");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Real time passes so the failed attempt completes before the checks.
        host.runReal(3000);
        assertEquals(1, sent.size());
        assertTrue(SharedPrefHelper.getStringData(app, "Hand_SHAKE_LIST").contains("D41122334B07"));
    }
}
