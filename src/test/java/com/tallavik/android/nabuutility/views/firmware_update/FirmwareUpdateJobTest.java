package com.tallavik.android.nabuutility.views.firmware_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.settings.ActivityDeviceDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.band.Band;

/** Firmware update of a watch on older firmware from device detail: the warning, battery check, bootloader, DFU of the bundled image, done screen. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateJobTest {
    @Test
    public void firmwareIsUpdatedFromDeviceDetail() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:87", "04");
        shadowOf(paired.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(paired.connect(host));

        ActivityDeviceDetail detail = (ActivityDeviceDetail) host.launch(new Intent(paired.app, ActivityDeviceDetail.class), 500);
        assertTrue(detail.findViewById(R.id.imgWarning).isShown());
        detail.findViewById(R.id.rlUpdateFirmware).performClick();
        host.run(500);
        ActivityFirmwareUpdate update = (ActivityFirmwareUpdate) host.top();
        update.findViewById(R.id.btnNext).performClick();

        // the DFU library and the bootloader run on threads of their own: the looper's time keeps
        // pace with real time, as far as they keep up
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end
                && update.getSupportFragmentManager().findFragmentByTag(F_Update_Done.class.getSimpleName()) == null; Thread.sleep(100)) {
            host.run(100);
        }
        assertTrue(host.texts(), update.getSupportFragmentManager().findFragmentByTag(F_Update_Done.class.getSimpleName()) != null);
        // the band was asked for its battery, sent to its bootloader, and took the bundled image (1 KiB)
        assertTrue(paired.band.last(Band.BATTERY) != null);
        assertTrue(paired.band.writes().stream().anyMatch(w -> w[0] == Band.BOOTLOADER));
        assertEquals(1024, paired.band.firmwareReceived());
    }
}
