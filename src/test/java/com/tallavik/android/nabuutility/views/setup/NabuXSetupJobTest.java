package com.tallavik.android.nabuutility.views.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.nabux_migration.ActivityNabuXMigration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Model 02 setup with its migration. Nothing in the app reaches this setup (the model picker takes
 * model 04 at once), so it starts as the picker's model-02 branch starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class NabuXSetupJobTest {
    @Test
    public void unmigratedBandIsMigratedThenPaired() throws Exception {
        AppHost host = new AppHost();
        PairedBand legacy = new PairedBand("C0:11:22:33:44:97", "02", true);
        legacy.band.firmware("2.1.0.0");
        shadowOf(legacy.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityNabuXSetup setup = (ActivityNabuXSetup) host.launch(new Intent(legacy.app, ActivityNabuXSetup.class), 500);
        setup.findViewById(R.id.btnNext).performClick();
        host.run(500);
        setup.findViewById(R.id.btnNext).performClick();
        // the old band is found and connected; the migration screen takes over
        assertTrue(host.texts(), host.await(() -> host.top() instanceof ActivityNabuXMigration, 30000));
        ActivityNabuXMigration migration = (ActivityNabuXMigration) host.top();
        host.run(500);
        migration.findViewById(R.id.btnNext).performClick();
        // battery, bootloader, then the DFU library on threads of its own: the looper keeps pace with real time
        for (long end = System.currentTimeMillis() + 150000; System.currentTimeMillis() < end
                && migration.getSupportFragmentManager().findFragmentByTag("F_Migrate_Data") == null; Thread.sleep(100)) {
            host.run(100);
        }
        assertTrue(host.texts(), migration.getSupportFragmentManager().findFragmentByTag("F_Migrate_Data") != null);
        assertFalse(legacy.band.legacy());
        assertEquals(1024, legacy.band.firmwareReceived());

        migration.findViewById(R.id.btnNext).performClick();
        // Bluetooth is switched off and on again, then Next shows
        assertTrue(host.await(() -> migration.getSupportFragmentManager().findFragmentByTag("F_Restart_BT") != null
                && migration.findViewById(R.id.btnNext).isShown(), 30000));
        migration.findViewById(R.id.btnNext).performClick();
        // back in setup: the band now answers on the new service, shows a PIN, and is paired
        assertTrue(host.texts(), host.await(() -> AppSingleton.getInstance().getCurrentDevice(legacy.app) != null, 60000));
        WearableDevice paired = AppSingleton.getInstance().getCurrentDevice(legacy.app);
        assertEquals("02", paired.mModel);
        assertEquals(legacy.band.pin(), paired.mPinCode);
    }
}
