package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tallavik.android.nabu.base.db.localhelper.LocalDynamicIconTableHelper;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.band.Band;

/**
 * Dynamic icons: after a sync in the background the app writes its pending notification icons to
 * the band (started here as the sync starts it), and marks each one written when the band confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicIconJobTest {
    @Test
    public void pendingIconIsWrittenToTheBandAndMarkedDone() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:B7", "03");
        assertTrue(paired.connect(host));
        // the built-in icon 256 is pending on a new install
        assertEquals(256, LocalDynamicIconTableHelper.getInstance(paired.app).getLatestNotificationIcon().iconIndex);

        paired.app.startService(new Intent(paired.app, DynamicIconProcessService.class));
        assertTrue(host.await(() -> LocalDynamicIconTableHelper.getInstance(paired.app).getLatestNotificationIcon() == null, 30000));
        // the band got the icon's four frames (index 256 in the first) and the check
        assertTrue(paired.band.writes().stream().anyMatch(w -> Arrays.equals(Arrays.copyOf(w, 6), new byte[]{Band.ICON, 0x14, (byte) 0x80, 1, 1, 0})));
        assertTrue(paired.band.last(Band.ICON_CHECK) != null);
        assertTrue(host.await(() -> host.service(DynamicIconProcessService.class) == null, 5000));
    }
}
