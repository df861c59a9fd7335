package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.Servers;

/** Band settings go up to the server when changed here, and come down from it otherwise. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void changedSettingsGoUpAndUnchangedOnesComeDown() {
        AppHost host = new AppHost();
        Account account = Servers.register("settings@example.com", BandJobs.PASSWORD, true);
        account.bands.put("B0002", "{\"band_id\":\"B0002\",\"model\":\"03\",\"serial_number\":\"SN2\",\"hardware_version\":\"1.0\","
                + "\"firmware_version\":\"2.1\",\"passcode\":\"1234\",\"mac_address\":\"AA:BB:CC:DD:EE:02\"}");
        BandJobs.signIn(host, account.email);
        Context app = RuntimeEnvironment.getApplication();
        BandSettingsFactory settings = BandSettingsFactory.getInstance();

        NabuSettings changed = settings.loadSettings(app, "B0002");
        changed.Brightness = NabuSettings.High;
        settings.saveSettings(app, "B0002", changed, true);
        settings.syncSettingsWithServer(app);
        assertTrue(host.await(() -> Servers.bandSettings("B0002") != null
                && Servers.bandSettings("B0002").contains("<Brightness>" + NabuSettings.High + "</Brightness>"), 10000));

        NabuSettings stale = settings.loadSettings(app, "B0002");
        stale.Brightness = NabuSettings.Low;
        settings.saveSettings(app, "B0002", stale, false);
        settings.syncSettingsWithServer(app);
        assertTrue(host.await(() -> settings.loadSettings(app, "B0002").Brightness == NabuSettings.High, 10000));
    }
}
