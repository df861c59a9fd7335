package com.tallavik.android.nabu.controller.tape.ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.device.events.AuthenticationFailedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionSuccessEvent;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.band.Band;

/** Authentication refused: a wrong PIN drops the key exchange; a key the band does not hold is refused. */
@RunWith(RobolectricTestRunner.class)
public class RefusedAuthenticationTest {
    static final List<Object> events = new CopyOnWriteArrayList<>();

    @Test
    public void refusedPinAndRefusedKey() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        BandJobs.signIn(host, "auth@example.com");
        Application app = RuntimeEnvironment.getApplication();
        // a band that holds another account's key
        Band band = new Band("C0:FF:EE:00:00:47", "04", false).user("U0000009999");
        BleEventBus.getInstance().register(new Recorder());
        BLETaskUtils ble = BLETaskUtils.getInstance();
        ble.connectDevice(app, "C0:FF:EE:00:00:47", WearableDevice.NABU_REFRESH_SERVICE_UUID);
        assertTrue(host.await(() -> has(ConnectionSuccessEvent.class), 10000));

        ble.authenticate(app, "C0:FF:EE:00:00:47", digits(band.pin().equals("1111") ? "2222" : "1111"), 0);
        assertTrue(host.await(() -> has(AuthenticationFailedEvent.class), 10000));
        host.runReal(2000);
        assertFalse(sent(band, Band.VERIFY_KEY));
        assertFalse(sent(band, 0x48));

        events.clear();
        ble.authenticate(app, "C0:FF:EE:00:00:47", digits(band.pin()), 0);
        assertTrue(host.await(() -> has(AuthenticationFailedEvent.class), 10000));
        host.runReal(2000);
        assertTrue(sent(band, Band.VERIFY_KEY));
        assertFalse(has(AuthenticationSuccessEvent.class));
    }

    private static boolean has(Class<?> type) {
        for (Object e : events) if (type.isInstance(e)) return true;
        return false;
    }

    private static boolean sent(Band band, int id) {
        for (byte[] w : band.writes()) if ((w[0] & 0xFF) == id) return true;
        return false;
    }

    private static int[] digits(String pin) {
        int[] d = new int[4];
        for (int i = 0; i < 4; i++) d[i] = pin.charAt(i) - '0';
        return d;
    }

    public static class Recorder {
        public void onEvent(Object event) {
            events.add(event);
        }
    }
}
