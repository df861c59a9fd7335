package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.server.Account;
import standin.server.Servers;

/** A refused upload keeps the band's file for the next try and leaves nothing on the server. */
@RunWith(RobolectricTestRunner.class)
public class FitnessUploadRulesTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void aRefusedUploadTicketKeepsTheFile() throws Exception {
        AppHost host = new AppHost();
        Account account = Servers.register("refused@example.com", BandJobs.PASSWORD, true);
        account.bands.put("B0009", "{\"band_id\":\"B0009\",\"model\":\"03\",\"serial_number\":\"SN9\",\"hardware_version\":\"1.0\","
                + "\"firmware_version\":\"2.1\",\"passcode\":\"1234\",\"mac_address\":\"AA:BB:CC:DD:EE:09\"}");
        BandJobs.signIn(host, account.email);
        Servers.expireTokens(account.email);
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "nabu_data");
        dir.mkdirs();
        File fitness = new File(dir, "file_fitness_B0009.bin");
        Files.write(fitness.toPath(), new byte[]{26, 12, 17, 8, 30, 0, 120, 0, 95, 0, 9, 0, 1, 0, 0, 0});

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.await(() -> !fitness.exists(), 5000);
        assertTrue(fitness.exists());
        assertTrue(account.uploads.isEmpty() && account.fitness.isEmpty());
    }
}
