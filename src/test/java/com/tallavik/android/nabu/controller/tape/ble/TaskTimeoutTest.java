package com.tallavik.android.nabu.controller.tape.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.TaskCancelledEvent;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.band.Band;

/** A task the band never answers is cancelled after 10 s and the queue goes on with the next one. */
@RunWith(RobolectricTestRunner.class)
public class TaskTimeoutTest {
    static final List<Object> events = new CopyOnWriteArrayList<>();

    @Test
    public void unansweredTaskIsCancelledAndTheQueueMovesOn() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        Application app = RuntimeEnvironment.getApplication();
        new Band("C0:FF:EE:00:00:48", "04", false).battery(37, true);
        BleEventBus.getInstance().register(new Recorder());
        BLETaskUtils ble = BLETaskUtils.getInstance();
        ble.connectDevice(app, "C0:FF:EE:00:00:48", WearableDevice.NABU_REFRESH_SERVICE_UUID);
        assertTrue(host.await(() -> first(ConnectionSuccessEvent.class) != null, 10000));

        // the band has put nothing in its PIN characteristic yet: the read gets no answer
        ble.readPinCharacteristic(app, "C0:FF:EE:00:00:48");
        ble.getBattery(app, "C0:FF:EE:00:00:48");
        host.runReal(9000);
        assertEquals(null, first(TaskCancelledEvent.class));
        assertEquals(null, first(BatteryStatusReadSuccessEvent.class));
        assertTrue(host.await(() -> first(BatteryStatusReadSuccessEvent.class) != null, 3000));
        assertEquals("C0:FF:EE:00:00:48", ((TaskCancelledEvent) first(TaskCancelledEvent.class)).getAddress());
        BatteryStatusReadSuccessEvent battery = (BatteryStatusReadSuccessEvent) first(BatteryStatusReadSuccessEvent.class);
        assertEquals(37, battery.getBatteryLevel());
        assertTrue(battery.iCharging());
    }

    private static Object first(Class<?> type) {
        for (Object e : events) if (type.isInstance(e)) return e;
        return null;
    }

    public static class Recorder {
        public void onEvent(Object event) {
            events.add(event);
        }
    }
}
