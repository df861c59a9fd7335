/*
 * Queues a PIN read that the band leaves unanswered, with a battery read behind it. It then checks
 * that nothing arrives within 9 s, but that within 3 s more the read is cancelled with the band's
 * address and the battery read answers.
 */
package com.tallavik.android.nabu.controller.tape.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.TaskCancelledEvent;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.band.Band;

/** A task the band never answers is cancelled after 10 s and the queue goes on with the next one. */
@RunWith(RobolectricTestRunner.class)
public class TaskTimeoutTest {
    @Test
    public void unansweredTaskIsCancelledAndTheQueueMovesOn() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        Application app = RuntimeEnvironment.getApplication();
        // Sets level 37 with charging on, which the battery event must report.
        new Band("C0:FF:EE:00:00:48", "04", false).battery(37, true);
        BandEvents events = BandEvents.connect(host, "C0:FF:EE:00:00:48");
        BLETaskUtils ble = BLETaskUtils.getInstance();

        // the band has put nothing in its PIN characteristic yet: the read gets no answer
        ble.readPinCharacteristic(app, "C0:FF:EE:00:00:48");
        ble.getBattery(app, "C0:FF:EE:00:00:48");
        // After nine seconds neither event has arrived yet, because the battery read waits behind
        // the unanswered one.
        host.runReal(9000);
        assertEquals(null, events.first(TaskCancelledEvent.class));
        assertEquals(null, events.first(BatteryStatusReadSuccessEvent.class));
        // The battery event arriving is taken as a sign that the queue has cancelled the first
        // task.
        assertTrue(host.await(() -> events.first(BatteryStatusReadSuccessEvent.class) != null, 3000));
        // The cancellation event names the address of the band whose task timed out.
        assertEquals("C0:FF:EE:00:00:48", events.first(TaskCancelledEvent.class).getAddress());
        BatteryStatusReadSuccessEvent battery = events.first(BatteryStatusReadSuccessEvent.class);
        assertEquals(37, battery.getBatteryLevel());
        assertTrue(battery.iCharging());
    }
}
