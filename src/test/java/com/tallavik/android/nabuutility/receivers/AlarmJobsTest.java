/*
 * Drives the app's scheduled alarms by finding or advancing them through Robolectric's alarm
 * manager and main looper. The midnight test accepts the licence, signs in and pairs, then opens
 * the dashboard. It fires the new-day alarm that ActivityMain scheduled and checks that a fresh
 * summary page starts at today. The periodic test schedules the app's alarms and advances the
 * clock 16 minutes, then waits for a reconnect and a clock write to the band. The pulse test
 * plants another band's advertisement, schedules the pulse alarm, advances the clock, and waits
 * for that band's id in the stored pulse list.
 */
package com.tallavik.android.nabuutility.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.SignedIn;
import com.tallavik.android.nabuutility.utils.ReceiverUtils;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.main.FragmentDashboard;
import com.tallavik.android.nabuutility.views.main.FragmentSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.band.Band;

/** The app's alarms, set as the app sets them, firing when their time comes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends JobTestBase {
    /** The dashboard page the user sees. */
    private Fragment shownPage() {
        // The cast assumes the top activity is a FragmentActivity. Each caller checks for
        // ActivityMain first, or runs after such a check has passed.
        FragmentActivity main = (FragmentActivity) host.top();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentDashboard) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    // Of the summary pages held inside the dashboard, only the one whose menu is
                    // visible counts. The method returns null when the dashboard has no such page
                    // yet.
                    if (page instanceof FragmentSummary && page.isMenuVisible()) return page;
                }
            }
        }
        return null;
    }

    @Test
    public void midnightAlarmRollsTheDashboardOverToTheNewDay() throws Exception {
        // the user accepted the licence on the first start, then signed in and paired the band
        SignedIn.freshProcess();
        // The first launch after a fresh process shows the licence screen; the test waits for its
        // Agree button and then taps it.
        host.launch(host.launcherIntent(), 3000);
        host.await(() -> host.top() != null && host.texts().contains("Agree"), 10000);
        SignedIn.tap(host, "Agree");
        SignedIn.user(host, "midnight@example.com");
        SignedIn.band("C4:11:22:33:47:01");
        // A second launch, made after sign-in and pairing, opens ActivityMain with the dashboard.
        host.launch(host.launcherIntent(), 3000);
        host.await(() -> host.top() instanceof ActivityMain && shownPage() != null, 10000);
        // The page is kept so that the test can later prove the alarm replaced it with a new
        // instance.
        Fragment before = shownPage();

        // the alarm ActivityMain set for the end of the day goes off (the dates the app reads come
        // from the machine's clock, so the date itself does not change here)
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms whose PendingIntent targets NewDayAlarmReceiver are checked and fired.
            // Each must be scheduled for the end of today, and sending its operation delivers it
            // as the alarm would.
            if (NewDayAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                assertEquals(TimeUtils.getEndOfToday(app), a.triggerAtTime);
                a.operation.send();
            }
        }
        host.run(1000);

        Fragment after = shownPage();
        assertTrue(after != null && after != before);
        // The new page's start-time argument must be the start of today, as the app computes it.
        assertEquals(TimeUtils.getStartOfToday(app), after.getArguments().getLong(FragmentSummary.EXTRA_START_TIME));
        // After the rollover, the midnight-reached flag is stored as false.
        assertEquals(false, SharedPrefHelper.getBooleanData(app, "NEW_DAY_MIDNIGHT_REACHED"));
    }

    @Test
    public void periodicAlarmSignsInAgainAndSyncs() throws Exception {
        SignedIn.user(host, "periodic@example.com");
        Band band = SignedIn.band("C4:11:22:33:47:02");
        // This schedules the app's repeating alarms the same way the app does.
        Utilities.setAlarmManager(app);

        // The main looper's clock moves forward 16 minutes, so any alarm due within that span goes
        // off.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        // A reconnect shows up in the connected-device list; a TIME write on the band shows that a
        // sync reached it.
        host.await(() -> AppSingleton.getInstance().getConnectedDevice().contains("C4:11:22:33:47:02")
                && band.last(Band.TIME) != null, 30000);

        assertTrue(AppSingleton.getInstance().getConnectedDevice().contains("C4:11:22:33:47:02"));
        assertTrue(band.last(Band.TIME) != null);
    }

    @Test
    public void pulseAlarmScansForNearbyBands() throws Exception {
        SignedIn.user(host, "pulse@example.com");
        SignedIn.band("C4:11:22:33:47:03");
        // The pulse scan is switched on in the saved settings so that the alarm goes on to scan
        // instead of cancelling.
        NabuSettings settings = BandSettingsFactory.getInstance().loadSettings(app);
        settings.Pulse = 1;
        BandSettingsFactory.getInstance().saveSettings(app, settings.DeviceID, settings, true);
        // another band nearby advertises its pulse: marker BB AA 09 0A 01 0E, then its 12-character id
        byte[] id = "D41122334499".getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[3 + 6 + 12];
        // 0x13 = 19 counts the type byte, the six-byte marker and the 12-byte id that follow it.
        adv[0] = 0x13;
        adv[1] = (byte) 0xFF;
        System.arraycopy(new byte[]{(byte) 0xBB, (byte) 0xAA, 0x09, 0x0A, 0x01, 0x0E}, 0, adv, 2, 6);
        System.arraycopy(id, 0, adv, 8, 12);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("D4:11:22:33:44:99"), ScanRecord.parseFromBytes(adv), -60, 0));
        // Passing true schedules the pulse alarm that the clock advance below sets off.
        ReceiverUtils.configurePulseAlarmManager(app, true);

        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        // PULSE_LIST is the stored preference the scan writes the ids it found into; a null value
        // means there is nothing yet.
        host.await(() -> SharedPrefHelper.getStringData(app, "PULSE_LIST") != null
                && SharedPrefHelper.getStringData(app, "PULSE_LIST").contains("D41122334499"), 20000);

        assertTrue(String.valueOf(SharedPrefHelper.getStringData(app, "PULSE_LIST")).contains("D41122334499"));
    }
}
