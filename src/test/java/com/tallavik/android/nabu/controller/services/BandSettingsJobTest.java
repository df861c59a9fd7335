/*
 * Checks which way band settings travel on a sync. A local save marked as changed is sent to the
 * server. A local value saved without that mark is replaced by the server's copy. The band id is
 * the address without colons throughout.
 */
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
    public void changedSettingsGoUpAndUnchangedOnesComeDown() throws Exception {
        AppHost host = new AppHost();
        BandJobs.paired("settings@example.com", "AA:BB:CC:DD:EE:02", "03", "1234");
        Account account = Servers.account("settings@example.com");
        BandJobs.signIn(host, account.email);
        Context app = RuntimeEnvironment.getApplication();
        BandSettingsFactory settings = BandSettingsFactory.getInstance();

        NabuSettings changed = settings.loadSettings(app, "AABBCCDDEE02");
        changed.Brightness = NabuSettings.High;
        // true marks the save as a local change, so the next sync uploads it.
        settings.saveSettings(app, "AABBCCDDEE02", changed, true);
        settings.syncSettingsWithServer(app);
        // Polls the server's stored XML for this band until its Brightness element holds High.
        assertTrue(host.await(() -> Servers.bandSettings("AABBCCDDEE02") != null
                && Servers.bandSettings("AABBCCDDEE02").contains("<Brightness>" + NabuSettings.High + "</Brightness>"), 10000));

        NabuSettings stale = settings.loadSettings(app, "AABBCCDDEE02");
        stale.Brightness = NabuSettings.Low;
        // false leaves the change unmarked, so the sync below brings the server's High back over
        // this Low.
        settings.saveSettings(app, "AABBCCDDEE02", stale, false);
        settings.syncSettingsWithServer(app);
        assertTrue(host.await(() -> settings.loadSettings(app, "AABBCCDDEE02").Brightness == NabuSettings.High, 10000));
    }
}
