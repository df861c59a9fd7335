/*
 * Sets watch options of a model 04 band from its device hub and checks each resulting command on
 * the band. Covered are brightness, notification options, auto sleep, menu order, the
 * remote-control action, chime, watch time, manual time zones, and the world-time city. Each step
 * reads the band's last payload for a command id, through flags or a direct byte, after the UI
 * change. The private helpers open rows, pick dialog entries, and find the music broadcast that a
 * band press must produce.
 */
package com.tallavik.android.nabuutility.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import standin.band.Band;

/** Settings written to the watch from the device hub, and a press on the watch turning into a music command. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
    @Test
    public void userChangesTheWatchSettings() throws Exception {
        AppHost host = new AppHost();
        Band band = BandJobs.hub(host, "settings@example.com", "C0:FF:EE:00:00:45", "04");

        // display: brightness
        open(host, R.id.rlDisplaySettings);
        // The payload is kept before the change so any new write is detected by inequality,
        // whatever the chosen level encodes to.
        byte[] oled = band.last(Band.OLED_BRIGHTNESS);
        BandJobs.click(host, R.id.wrapperBrightness);
        pick(host, 2);
        assertTrue(host.await(() -> !Arrays.equals(oled, band.last(Band.OLED_BRIGHTNESS)), 5000));
        host.back();

        // notifications: DND, scroll speed, vibration, dismiss
        open(host, R.id.rlNotification);
        byte[] prefs = band.last(Band.USER_PREFERENCES);
        BandJobs.click(host, R.id.swDND);
        host.runReal(1000);
        // DND is checked as bit 0x20 of the first preference byte, so the other bits may hold
        // anything.
        assertTrue(host.await(() -> (flags(band, Band.USER_PREFERENCES) & 0x20) == 0x20, 5000));
        byte[] scroll = band.last(Band.SCROLL_SPEED);
        BandJobs.click(host, R.id.rlScrollSpeed);
        pick(host, 1);
        assertTrue(host.await(() -> !Arrays.equals(scroll, band.last(Band.SCROLL_SPEED)), 5000));
        byte[] vib = band.last(Band.VIBRATION);
        BandJobs.click(host, R.id.rlVibration);
        pick(host, 3);
        assertTrue(host.await(() -> !Arrays.equals(vib, band.last(Band.VIBRATION)), 5000));
        BandJobs.click(host, R.id.rlShake);
        pick(host, 1);
        // Picking dismiss entry 1 must set bit 0x08 of the same preference byte.
        assertTrue(host.await(() -> (flags(band, Band.USER_PREFERENCES) & 0x08) == 0x08, 5000));
        host.back();

        // sleep tracking
        open(host, R.id.rlSleep);
        prefs = band.last(Band.USER_PREFERENCES);
        BandJobs.click(host, R.id.swAutoSleep);
        host.runReal(1000);
        byte[] before = prefs;
        // The expected bit is the old 0x80 bit flipped; if before[0] had 0x80 set the target is 0,
        // otherwise 0x80.
        assertTrue(host.await(() -> (flags(band, Band.USER_PREFERENCES) & 0x80) == ((before[0] & 0x80) ^ 0x80), 5000));
        host.back();

        // band menu order
        open(host, R.id.llActivities);
        byte[] menu = band.last(Band.UI_SEQUENCE);
        ListView list = host.top().findViewById(R.id.lvActivities);
        // A long click on the first row starts the drag, and an ACTION_UP just inside the third
        // row drops it there.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        View target = list.getChildAt(2);
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                target.getLeft() + 1, target.getTop() + 1, 0));
        host.runReal(1000);
        assertEquals("0001020304050000", hex(menu));
        // Before the drag the sequence is 0001020304050000; after it the entry 02 sits behind 03
        // and 04, giving 0001030402050000.
        assertTrue(host.await(() -> "0001030402050000".equals(hex(band.last(Band.UI_SEQUENCE))), 5000));
        // remote control: the press maps to "previous"
        open(host, R.id.rlAction);
        BandJobs.click(host, R.id.rlAction3);
        // The third payload byte of the last HID command carries the chosen action, 3 here.
        assertTrue(host.await(() -> band.last(Band.HID)[2] == 3, 5000));
        host.back();
        host.back();

        // watch time and chime, the watch set by hand with its time zones
        open(host, R.id.llWatchSettings);
        // This wait is not asserted; it only gives the watch settings time to appear before the
        // switch is tapped.
        host.await(() -> BandJobs.shown(host.screen(), R.id.swChime) != null, 15000);
        BandJobs.click(host, R.id.swChime);
        host.runReal(3000);
        assertTrue(host.await(() -> (flags(band, Band.WATCH_PREFERENCES) & 0x10) == 0x10, 5000));
        BandJobs.click(host, R.id.swWatchTime);
        host.runReal(3000);
        // With chime still on (0x10), turning watch time on adds 0x80, so the upper nibble reads
        // 0x90; the next tap must take it back to 0x10.
        assertTrue(host.await(() -> (flags(band, Band.WATCH_PREFERENCES) & 0xF0) == 0x90, 5000));
        BandJobs.click(host, R.id.swWatchTime);
        host.runReal(3000);
        assertTrue(host.await(() -> (flags(band, Band.WATCH_PREFERENCES) & 0xF0) == 0x10, 5000));
        BandJobs.click(host, R.id.rlSetWatchManually);
        host.await(() -> BandJobs.shown(host.screen(), R.id.rlSetWatchTimeZone) != null, 15000);
        BandJobs.click(host, R.id.rlSetWatchTimeZone);
        host.runReal(500);
        // Plus on the watch time zone and minus on the world time change the two clocks apart
        // before Save.
        BandJobs.click(host, R.id.btnPlus);
        shadowOf(host.top()).clickMenuItem(android.R.id.home);
        host.runReal(500);
        BandJobs.click(host, R.id.rlSetWorldTime);
        host.runReal(500);
        BandJobs.click(host, R.id.btnMinus);
        shadowOf(host.top()).clickMenuItem(android.R.id.home);
        host.runReal(500);
        BandJobs.click(host, R.id.btnSave);
        assertTrue(host.await(() -> band.clock(1) != null, 5000));
        Calendar today = Calendar.getInstance();
        byte[] main = band.clock(0), world = band.clock(1);
        // The main clock keeps the year modulo 100 at byte 2 and the day of month at byte 4; 2025,
        // for example, is sent as 25.
        assertEquals(today.get(Calendar.YEAR) % 100, main[2]);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), main[4]);
        assertEquals("01 00 00", String.format("%02X %02X %02X", main[9], main[10], main[11]));
        assertEquals("01 00 01", String.format("%02X %02X %02X", world[9], world[10], world[11]));
        host.back();

        // world time, which auto sync frees: a city from the list
        host.await(() -> BandJobs.shown(host.screen(), R.id.swWatchTime) != null, 15000);
        BandJobs.click(host, R.id.swWatchTime);
        host.runReal(3000);
        open(host, R.id.rlWorldTime);
        ListView zones = host.top().findViewById(R.id.lvTimeZones);
        int tokyo = 0;
        while (!String.valueOf(zones.getItemAtPosition(tokyo)).startsWith("Tokyo")) tokyo++;
        zones.performItemClick(null, tokyo, tokyo);
        // Bytes 9 to 11 of world clock 1 must read 09 00 00, which matches the +09:00 the list
        // shows.
        assertTrue(host.await(() -> "09 00 00".equals(String.format("%02X %02X %02X", band.clock(1)[9], band.clock(1)[10], band.clock(1)[11])), 5000));
        host.runReal(1000);
        assertTrue(host.texts(), host.texts().contains("Tokyo (+09:00)"));
        host.back();

        // a press on the watch's music control
        band.press(0, 2, 3);
        assertTrue(host.await(() -> music() != null, 5000));
        Intent music = music();
        assertEquals("previous", music.getStringExtra("command"));
    }

    /** First payload byte of the last command of this id, 0 before any. */
    private static int flags(Band band, int id) {
        byte[] p = band.last(id);
        return p == null ? 0 : p[0] & 0xFF;
    }

    /**
     * Returns the last broadcast with the music-command action, or null if none was sent.
     */
    private static Intent music() {
        Intent music = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.music.musicservicecommand".equals(i.getAction())) music = i;
        }
        return music;
    }

    /**
     * Taps a hub row and lets real time pass so the opened screen can load from the band.
     */
    private static void open(AppHost host, int row) {
        BandJobs.click(host, row);
        host.runReal(1000);
    }

    /**
     * Clicks the given position in the latest dialog's list, then waits in real time for the write
     * to go out.
     */
    private static void pick(AppHost host, int item) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, item, item);
        host.runReal(1000);
    }

    /**
     * Returns the text null for a missing payload, so comparisons before any write fail instead of
     * throwing.
     */
    private static String hex(byte[] b) {
        return b == null ? "null" : HexUtils.getString(b);
    }
}
