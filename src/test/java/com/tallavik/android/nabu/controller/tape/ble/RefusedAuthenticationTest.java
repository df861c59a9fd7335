/*
 * Signs in and connects to a band that holds another user id's key, then checks that
 * authentication fails three ways: a wrong PIN, the right PIN with a key the band rejects, and
 * key-check replies posted straight onto the BLE event bus.
 */
package com.tallavik.android.nabu.controller.tape.ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGatt;

import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.events.CharacteristicReadEvent;
import com.tallavik.android.nabu.ble.utility.UUIDUtils;
import com.tallavik.android.nabu.controller.device.events.AuthenticationFailedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.VerifyCode;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.band.Band;

/**
 * Authentication refused: a wrong PIN drops the key exchange; a key the band does not hold is refused,
 * and so is a key check answered with another key or length.
 */
@RunWith(RobolectricTestRunner.class)
public class RefusedAuthenticationTest {
    @Test
    public void refusedPinAndRefusedKey() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        BandJobs.signIn(host, "auth@example.com");
        Application app = RuntimeEnvironment.getApplication();
        // a band that holds another account's key
        Band band = new Band("C0:FF:EE:00:00:47", "04", false).user("U0000009999");
        BandEvents events = BandEvents.connect(host, "C0:FF:EE:00:00:47");
        BLETaskUtils ble = BLETaskUtils.getInstance();

        // Choosing "2222" when the band's PIN is "1111", and "1111" otherwise, makes this PIN
        // always wrong.
        ble.authenticate(app, "C0:FF:EE:00:00:47", digits(band.pin().equals("1111") ? "2222" : "1111"), 0);
        assertTrue(host.await(() -> events.first(AuthenticationFailedEvent.class) != null, 10000));
        // Two more seconds let any later frame be written before the band's writes are checked for
        // ids VERIFY_KEY and 0x48.
        host.runReal(2000);
        assertFalse(sent(band, Band.VERIFY_KEY));
        assertFalse(sent(band, 0x48));

        // Clearing the list keeps first() from finding the earlier attempt's failure.
        events.events.clear();
        ble.authenticate(app, "C0:FF:EE:00:00:47", digits(band.pin()), 0);
        assertTrue(host.await(() -> events.first(AuthenticationFailedEvent.class) != null, 10000));
        host.runReal(2000);
        // With the right PIN the exchange reaches the key check, yet it still fails.
        assertTrue(sent(band, Band.VERIFY_KEY));
        assertNull(events.first(AuthenticationSuccessEvent.class));

        // a key check answered with the key of the band's own account, then one of another length
        byte[] k = VerifyCode.genCode(BLEEncryptionUtils.getInstance().getUserKey("U0000009999"));
        // Bytes 4 and 5 carry the code's second and first bytes. The first reply is six bytes long
        // with the code of the band's own user id; the second is five bytes long.
        for (byte[] reply : new byte[][]{{0x47, 6, 0, 1, k[1], k[0]}, {0x47, 5, 0, 1, k[1]}}) {
            events.events.clear();
            BleEventBus.getInstance().post(new CharacteristicReadEvent("C0:FF:EE:00:00:47", UUIDUtils.PIN_UUID, reply, BluetoothGatt.GATT_SUCCESS));
            assertTrue(host.await(() -> events.first(AuthenticationFailedEvent.class) != null, 10000));
        }
    }

    private static boolean sent(Band band, int id) {
        // Masking with 0xFF compares the first byte as unsigned, so ids above 0x7F still match.
        for (byte[] w : band.writes()) if ((w[0] & 0xFF) == id) return true;
        return false;
    }

    private static int[] digits(String pin) {
        // Takes the first four characters as digits by subtracting '0', so "1234" gives {1, 2, 3,
        // 4}.
        int[] d = new int[4];
        for (int i = 0; i < 4; i++) d[i] = pin.charAt(i) - '0';
        return d;
    }
}
