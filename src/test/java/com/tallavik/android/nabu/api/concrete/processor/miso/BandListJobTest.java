/*
 * Checks that signing in pulls the band list from the server into the app's paired devices.
 * Servers.start runs before each test. The test registers a verified account, stores one band as
 * JSON under its band ID and signs in through BandJobs. It then reads the paired list and the
 * current device from AppSingleton.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import static org.junit.Assert.assertEquals;

import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.Account;
import standin.server.Servers;

/** The band list after sign-in fills the paired devices with the bands the server holds. */
@RunWith(RobolectricTestRunner.class)

public class BandListJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void signInFillsThePairedDevicesFromTheServersBandList() {
        AppHost host = new AppHost();
        Account account = Servers.register("bands@example.com", BandJobs.PASSWORD, true);
        // Only band_id and mac_address are asserted below, as mDeviceId and mAddress; the other
        // fields are stored but not checked here.
        account.bands.put("B0001", "{\"band_id\":\"B0001\",\"model\":\"03\",\"name\":\"band\",\"serial_number\":\"SN1\","
                + "\"hardware_version\":\"1.0\",\"firmware_version\":\"2.1\",\"passcode\":\"1234\","
                + "\"mac_address\":\"AA:BB:CC:DD:EE:01\",\"last_data_time\":0,\"last_merge_time\":0}");
        BandJobs.signIn(host, account.email);

        List<WearableDevice> paired = AppSingleton.getInstance().getPairedDeviceList(RuntimeEnvironment.getApplication());
        assertEquals(1, paired.size());
        assertEquals("B0001", paired.get(0).mDeviceId);
        assertEquals("AA:BB:CC:DD:EE:01", paired.get(0).mAddress);
        // With a single band on the server, that band also becomes the current device.
        assertEquals("B0001", AppSingleton.getInstance().getCurrentDevice(RuntimeEnvironment.getApplication()).mDeviceId);
    }
}
