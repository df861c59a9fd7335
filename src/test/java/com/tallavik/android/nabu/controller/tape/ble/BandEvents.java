package com.tallavik.android.nabu.controller.tape.ble;

import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.events.ConnectionSuccessEvent;
import com.tallavik.android.nabuutility.AppHost;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The events the app's BLE code posts for a band it was told to connect to, as its own subscribers get them. */
public class BandEvents {
    final List<Object> events = new CopyOnWriteArrayList<>();

    /** Listens on the app's BLE event bus and connects to the band at the address through the task queue; fails unless connected. */
    static BandEvents connect(AppHost host, String address) {
        BandEvents recorder = new BandEvents();
        BleEventBus.getInstance().register(recorder);
        BLETaskUtils.getInstance().connectDevice(RuntimeEnvironment.getApplication(), address, WearableDevice.NABU_REFRESH_SERVICE_UUID);
        if (!host.await(() -> recorder.first(ConnectionSuccessEvent.class) != null, 10000)) throw new AssertionError("not connected to " + address);
        return recorder;
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /** The first event of the type so far, or null. */
    public <T> T first(Class<T> type) {
        for (Object e : events) if (type.isInstance(e)) return type.cast(e);
        return null;
    }
}
