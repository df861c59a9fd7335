/*
 * Checks the open-SDK broadcasts that another app can ask for. It signs in, pairs and connects a
 * band, then sends NabuListener an enable request. It waits for a live-data broadcast carrying a
 * fitness value the band has just recorded, and checks that a receiver without the permission got
 * nothing. It then turns the pulse setting on, plants a nearby band's advertisement in the BLE
 * scanner and fires the pulse alarm receiver. Finally it waits for a pulse broadcast naming that
 * band.
 */
package com.tallavik.android.nabuutility.opensdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.SignedIn;
import com.tallavik.android.nabuutility.receivers.PulseAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.band.Band;
import standin.server.Servers;

/** Another app asks NabuListener for live data and gets the live (with the permission), pulse broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class OpenSdkLiveDataJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This scans every broadcast Robolectric has recorded for the app and keeps the extra from the
     * last one with the given action, so a later broadcast overrides an earlier one. It returns
     * null when no broadcast with that action was sent.
     */
    private String broadcast(String action, String extra) {
        String last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) last = i.getStringExtra(extra);
        }
        return last;
    }

    @Test
    public void listenerStartsTheLiveDataAndPulseBroadcasts() throws Exception {
        // This class builds its own servers and host instead of extending JobTestBase, so both are
        // set up here before the sign-in.
        Servers.start();
        AppHost host = new AppHost();
        SignedIn.user(host, "live@example.com");
        Band band = SignedIn.band("C4:11:22:33:48:01");
        // The band must be connected before the listener is asked, or there is no source of live
        // data.
        assertTrue(SignedIn.connect(host, "C4:11:22:33:48:01"));

        // an app without the live data permission listens too, and gets nothing
        List<Intent> unpermitted = new ArrayList<>();
        // This receiver is registered with no permission on the live action; anything it records
        // would mean the live broadcast reached an unpermitted app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unpermitted.add(intent);
            }
        }, new IntentFilter("com.tallavik.android.nabuutility.live"));
        // An explicit intent to NabuListener with IS_ENABLE set to true is the request that turns
        // the live stream on.
        app.sendBroadcast(new Intent().setClassName(app, NabuListener.class.getName()).putExtra("IS_ENABLE", true));
        host.run(500);
        // The band records a fitness sample whose first value, 120, is what the live broadcast
        // must then carry.
        band.addFitness(System.currentTimeMillis(), 120, 90, 7, 2);
        // String.valueOf turns a missing broadcast (null) into the text "null", so contains never
        // throws while polling.
        host.await(() -> String.valueOf(broadcast("com.tallavik.android.nabuutility.live", "LIVEDATA")).contains("120"), 20000);
        assertTrue(String.valueOf(broadcast("com.tallavik.android.nabuutility.live", "LIVEDATA")).contains("120"));
        assertTrue(unpermitted.isEmpty());

        // a pulse scan (the pulse alarm) finds a band nearby
        NabuSettings settings = BandSettingsFactory.getInstance().loadSettings(app);
        // The pulse scan only runs with Pulse set to 1, so the setting is changed and saved for
        // the current device first.
        settings.Pulse = 1;
        BandSettingsFactory.getInstance().saveSettings(app, settings.DeviceID, settings, true);
        // The layout is a length byte, a type byte, six marker bytes at index 2 to 7, and then the
        // 12-character id at index 8 to 19. The length 0x13 is 19 = 1 type byte + 6 marker bytes +
        // 12 id characters.
        byte[] adv = new byte[21];
        adv[0] = 0x13;
        adv[1] = (byte) 0xFF;
        System.arraycopy(new byte[]{(byte) 0xBB, (byte) 0xAA, 0x09, 0x0A, 0x01, 0x0E}, 0, adv, 2, 6);
        System.arraycopy("D41122334488".getBytes(StandardCharsets.US_ASCII), 0, adv, 8, 12);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow scanner hands this result, with an RSSI of -60, to the next scan the app
        // starts.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("D4:11:22:33:44:88"), ScanRecord.parseFromBytes(adv), -60, 0));
        // This fires the pulse alarm's receiver straight away instead of waiting for its scheduled
        // time.
        app.sendBroadcast(new Intent(app, PulseAlarmReceiver.class));
        host.await(() -> String.valueOf(broadcast("com.tallavik.android.nabuutility.pulse", "PULSE")).contains("D41122334488"), 20000);
        assertTrue(String.valueOf(broadcast("com.tallavik.android.nabuutility.pulse", "PULSE")).contains("D41122334488"));
    }
}
