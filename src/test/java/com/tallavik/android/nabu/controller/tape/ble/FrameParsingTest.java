/*
 * Connects to a band, writes both clocks and reads them back, and checks the events the BLE code
 * posts; then enables battery notifications and checks the level the band pushes.
 */
package com.tallavik.android.nabu.controller.tape.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.MainTimeReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.WorldTimeReceivedEvent;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import standin.band.Band;

/** Frames from the band become events: the watch's two clocks read back with their zones, and a battery notification. */
@RunWith(RobolectricTestRunner.class)
public class FrameParsingTest {
    @Test
    public void clockReadsAndBatteryNotificationAreParsed() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        Application app = RuntimeEnvironment.getApplication();
        String address = "C0:FF:EE:00:00:49";
        Band band = new Band(address, "04", false);
        BandEvents events = BandEvents.connect(host, address);
        BLETaskUtils ble = BLETaskUtils.getInstance();

        // Written as year 26 and month 3, the main clock reads back as year 2026 and month 2, so
        // the event's month is one below the value written.
        ble.setMainClockTime(app, address, false, 26, 3, 9, 22, 45, 10, 1, TimeZone.getTimeZone("GMT-05:30"));
        ble.setWorldClockTime(app, address, false, 26, 3, 10, 12, 15, 10, 2, TimeZone.getTimeZone("GMT+09:00"));
        ble.readMainClock(app, address);
        ble.readWorldClock(app, address);
        // Only the world-clock event is awaited: the main clock was read first on the same queue,
        // so its event is expected to be there already.
        assertTrue(host.await(() -> events.first(WorldTimeReceivedEvent.class) != null, 10000));
        MainTimeReceivedEvent main = events.first(MainTimeReceivedEvent.class);
        assertEquals(2026, main.getYear());
        assertEquals(2, main.getMonth());
        assertEquals(9, main.getDate());
        assertEquals(22, main.getHour());
        // Compared by raw offset, which is -19800000 ms for GMT-05:30, and not by zone ID.
        assertEquals(TimeZone.getTimeZone("GMT-05:30").getRawOffset(), main.getTimeZone().getRawOffset());
        WorldTimeReceivedEvent world = events.first(WorldTimeReceivedEvent.class);
        // 9 h is 32400000 ms.
        assertEquals(9 * 3600000, world.getTimeZone().getRawOffset());

        ble.enableBatteryNotification(app, address);
        // One second of real and app time lets the notification be enabled before the band sends
        // its level.
        host.runReal(1000);
        band.battery(12, false);
        assertTrue(host.await(() -> events.first(BatteryStatusReadSuccessEvent.class) != null, 3000));
        assertEquals(12, events.first(BatteryStatusReadSuccessEvent.class).getBatteryLevel());
    }
}
