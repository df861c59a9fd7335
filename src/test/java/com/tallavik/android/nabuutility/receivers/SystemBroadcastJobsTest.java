/*
 * Delivers the system broadcasts the app's receivers listen for and checks what each one starts,
 * stops or reports. Boot sets the wake-up alarm again. Bluetooth on starts the sync, GATT and BLE
 * task services and the alarm, and Bluetooth off stops them all. A zone change made while offline
 * is reported only when connectivity returns. With automatic zone on, a zone change updates the
 * profile, the server and the band's clock offset. The static alarmFor is shared with
 * ReceiverRulesTest.
 */
package com.tallavik.android.nabuutility.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.ble.service.NewGattService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.SignedIn;
import com.tallavik.synapsesdk.UserDataV7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TimeZone;

import standin.band.Band;
import standin.server.Servers;

/** The receivers the manifest declares, each given the broadcast Android sends it. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastJobsTest extends JobTestBase {
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * This returns true as soon as any scheduled alarm's PendingIntent targets the given receiver
     * class, and false when none does.
     */
    static boolean alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void bootCompletedSetsTheAlarmsAgain() throws Exception {
        SignedIn.user(host, "boot@example.com");
        SignedIn.band("C4:11:22:33:44:01");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(200);
        assertTrue(alarmFor(AlarmReceiver.class));
    }

    @Test
    public void bluetoothOffStopsTheServicesAndOnStartsThemAgain() throws Exception {
        SignedIn.user(host, "bt@example.com");
        SignedIn.band("C4:11:22:33:44:02");
        // The state extra decides the direction; STATE_ON should start all three services and
        // schedule the alarm.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        host.run(3000);
        assertNotNull(host.service(SyncService.class));
        assertNotNull(host.service(NewGattService.class));
        assertNotNull(host.service(BLETaskService.class));
        assertTrue(alarmFor(AlarmReceiver.class));

        // STATE_OFF should stop the same services and cancel the alarm that STATE_ON set.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.run(500);
        assertNull(host.service(SyncService.class));
        assertNull(host.service(NewGattService.class));
        assertNull(host.service(BLETaskService.class));
        assertTrue(!alarmFor(AlarmReceiver.class));
    }

    @Test
    public void networkBackRetriesTheTimeZoneReport() throws Exception {
        SignedIn.user(host, "net@example.com");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is saved so that it can be restored, and null makes the app see no
        // network.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // Automatic zone must be on for the zone change to be reported at all.
            autoTimeZone();
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            host.run(500);
            // While offline, the report does not reach the server.
            assertNull(Servers.account("net@example.com").timeZone);

            shadowOf(cm).setActiveNetworkInfo(connected);
            // Restoring the network and announcing it with CONNECTIVITY_ACTION makes the app retry
            // the report.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            host.await(() -> Servers.account("net@example.com").timeZone != null, 10000);
            assertEquals("Asia/Tokyo", Servers.account("net@example.com").timeZone);
        } finally {
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void timeZoneChangeSetsTheProfileZoneAndTheBandClock() throws Exception {
        SignedIn.user(host, "tz@example.com");
        Band band = SignedIn.band("C4:11:22:33:44:04");
        assertTrue(SignedIn.connect(host, "C4:11:22:33:44:04"));
        autoTimeZone();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            // The wait covers both the server report and the band's clock offset. Kolkata is
            // GMT+5:30, which is 330 minutes.
            host.await(() -> Servers.account("tz@example.com").timeZone != null && zone(band) == 330, 15000);
            assertEquals("Asia/Kolkata", AppSingleton.getInstance().getSDKUserData(app).GetTimezone());
            assertEquals("Asia/Kolkata", Servers.account("tz@example.com").timeZone);
            assertEquals(330, zone(band));
        } finally {
            TimeZone.setDefault(null);
        }
    }

    /** The band clock's offset from GMT in minutes, as last set. */
    private static int zone(Band band) {
        // With no TIME write yet, Integer.MIN_VALUE is returned, so it can never match a real
        // offset.
        byte[] t = band.last(Band.TIME);
        if (t == null) return Integer.MIN_VALUE;
        // Bytes 8 and 9 form the offset in minutes, high byte first, and byte 7 equal to 1 marks
        // it negative. For 330 = 0x014A, t[8] is 0x01 and t[9] is 0x4A.
        int offset = (t[8] & 0xFF) << 8 | (t[9] & 0xFF);
        return t[7] == 1 ? -offset : offset;
    }

    /**
     * This turns on automatic zone in the stored user data. ReceiverRulesTest shows that with it
     * off, a zone change is ignored.
     */
    private void autoTimeZone() {
        UserDataV7 user = AppSingleton.getInstance().getSDKUserData(app);
        user.SetAutoTimezone(true);
        AppSingleton.getInstance().setSDKUserData(app, user);
    }
}
