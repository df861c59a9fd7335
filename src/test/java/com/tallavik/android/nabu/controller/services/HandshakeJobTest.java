/*
 * Plays a hi-five between the signed-in user's band and another band. The band is connected, and
 * both bands' advertisements are queued for the scanner. Once the band signals the handshake, they
 * are handed to every legacy LE scan callback the app registered. The first test checks that one
 * pair is reported, with the user's band first. The second cuts the network before the hi-five and
 * checks that the pair is sent only after connectivity returns.
 */
package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.band.Band;
import standin.server.Servers;

/** The wearer hi-fives another band's wearer: the band indicates it, the app finds the nearest band and reports the pair. */
@RunWith(RobolectricTestRunner.class)
public class HandshakeJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private Band band;

    @Before
    public void start() throws Exception {
        Servers.start();
        host = new AppHost();
    }

    /** A band at the address advertises its hi-five: marker BB AA 04 0A 02 0D, then its 12-character id. */
    static byte[] handshakeAdvertised(String address, int rssi) {
        // The first byte 0x13 = 19 is the length of the structure that follows: the 0xFF type
        // byte, six marker bytes and twelve id characters.
        byte[] adv = new byte[21];
        adv[0] = 0x13;
        adv[1] = (byte) 0xFF;
        System.arraycopy(new byte[]{(byte) 0xBB, (byte) 0xAA, 0x04, 0x0A, 0x02, 0x0D}, 0, adv, 2, 6);
        // The id is the address with colons removed, C4:11:22:33:49:01 giving C41122334901,
        // written as ASCII at offsets 8 to 19.
        System.arraycopy(address.replace(":", "").getBytes(StandardCharsets.US_ASCII), 0, adv, 8, 12);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Also queues the advertisement as a result for the shadowed LE scanner, with the given
        // signal strength.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(adv), rssi, 0));
        return adv;
    }

    /**
     * Signs the user in, pairs and connects the band, and queues both advertisements. It then runs
     * the hook before the hi-five, so a test can change conditions first.
     */
    private void hiFive(String email, String address, Runnable beforeHiFive) throws Exception {
        SignedIn.user(host, email);
        band = SignedIn.band(address);
        assertTrue(SignedIn.connect(host, address));
        // The user's band at -50 and the other band at -55, close in strength.
        byte[] own = handshakeAdvertised(address, -50);
        byte[] other = handshakeAdvertised("D4:11:22:33:44:77", -55);
        beforeHiFive.run();
        // the band indicates the hi-five once the sync has switched its indications on
        assertTrue(host.await(band::handshake, 20000));
        // the radio hands the advertisements to the legacy LE scan (Robolectric only records its callback)
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The await result is ignored; if no callback was registered, the loop below simply does
        // nothing.
        host.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(adapter.getRemoteDevice(address), -50, own);
            scan.onLeScan(adapter.getRemoteDevice("D4:11:22:33:44:77"), -55, other);
        }
    }

    @Test
    public void handshakeIsReportedForTheNearestBand() throws Exception {
        hiFive("hifive@example.com", "C4:11:22:33:49:01", () -> { });
        List<String[]> sent = Servers.account("hifive@example.com").handshakes;
        host.await(() -> !sent.isEmpty(), 20000);

        assertEquals(1, sent.size());
        assertArrayEquals(new String[]{"C41122334901", "D41122334477"}, sent.get(0));
    }

    @Test
    public void handshakeOfflineIsSentWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Drops the network before the hi-five, so the report cannot go out.
        hiFive("hifiveoff@example.com", "C4:11:22:33:49:02", () -> shadowOf(cm).setActiveNetworkInfo(null));
        host.run(4000);
        List<String[]> sent = Servers.account("hifiveoff@example.com").handshakes;
        assertTrue(sent.isEmpty());

        // Restores the saved network and announces it, which lets the stored pair be sent.
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.await(() -> !sent.isEmpty(), 20000);
        assertArrayEquals(new String[]{"C41122334902", "D41122334477"}, sent.get(0));
    }
}
