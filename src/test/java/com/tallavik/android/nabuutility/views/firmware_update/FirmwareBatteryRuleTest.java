/*
 * Checks the 50 % battery rule on the firmware update screen of a connected model 03 band. At 49 %
 * and not charging, Next must show the battery requirement text, and no write starting with the
 * BOOTLOADER byte may reach the band. After the dialog is dismissed, the band reports 49 % while
 * charging. Once a battery event has arrived, Next must lead to a bootloader write.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.tape.ble.BandEvents;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;
import com.tallavik.android.nabuutility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.band.Band;

/** The update needs the band at 50 % or charging: below that it is refused before the bootloader; charging lets it on. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareBatteryRuleTest {
    @Test
    public void lowBatteryIsRefusedUnlessCharging() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:C7", "03");
        shadowOf(paired.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(paired.connect(host));
        // 49 sits one below the 50 % threshold, and false marks the band as not charging.
        paired.band.battery(49, false);

        ActivityFirmwareUpdate update = (ActivityFirmwareUpdate) host.launch(new Intent(paired.app, ActivityFirmwareUpdate.class), 500);
        update.findViewById(R.id.btnNext).performClick();
        String refused = paired.app.getString(R.string.fw_battey_requirement_);
        assertTrue(host.await(() -> host.texts().contains(refused), 30000));
        // Each write's first byte is its command, so this proves no bootloader command was sent
        // before the refusal.
        assertFalse(paired.band.writes().stream().anyMatch(w -> w[0] == Band.BOOTLOADER));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener is registered before the charging report so its battery event cannot be
        // missed.
        BandEvents readings = new BandEvents();
        BleEventBus.getInstance().register(readings);
        paired.band.battery(49, true);
        // the band also notifies the level alone (no charging flag): the screen gets it before the tap
        assertTrue(host.await(() -> readings.first(BatteryStatusReadSuccessEvent.class) != null, 10000));
        // The extra 300 ms lets the screen handle the event before Next is tapped again.
        host.run(300);
        update.findViewById(R.id.btnNext).performClick();
        assertTrue(host.await(() -> paired.band.writes().stream().anyMatch(w -> w[0] == Band.BOOTLOADER), 30000));
    }
}
