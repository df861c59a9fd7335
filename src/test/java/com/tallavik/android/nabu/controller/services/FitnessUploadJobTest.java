package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.SharedPrefUtility;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import standin.server.Account;
import standin.server.Servers;

/** Upload: when the network comes back, the band's fitness file and the pulse file go up (ticket, upload, notify) and are deleted. */
@RunWith(RobolectricTestRunner.class)
public class FitnessUploadJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void networkBackUploadsTheFitnessAndPulseFilesAndDeletesThem() throws Exception {
        AppHost host = new AppHost();
        BandJobs.paired("upload@example.com", "AA:BB:CC:DD:EE:03", "03", "1234");
        Account account = Servers.account("upload@example.com");
        BandJobs.signIn(host, account.email);
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "nabu_data");
        dir.mkdirs();
        // one minute record as the band gives it: 2026-12-17 08:30, 120 steps, 1 active minute, 9 calories, 95 m
        File fitness = new File(dir, "file_fitness_AABBCCDDEE03.bin");
        Files.write(fitness.toPath(), new byte[]{26, 12, 17, 8, 30, 0, 120, 0, 95, 0, 9, 0, 1, 0, 0, 0});
        File pulse = new File(dir, "file_pulse.bin");
        byte[] pulseData = {1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(pulse.toPath(), pulseData);

        // with the server down the upload fails: the files stay, and the band's new minutes go to the fitness file again
        Servers.stop();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runReal(3000);
        assertTrue(fitness.exists() && pulse.exists());
        assertFalse(SharedPrefUtility.isFileUploadingInProgress(app));
        Servers.start();
        // a minute later, as the receiver uploads at most once a minute
        SharedPrefHelper.saveData(app, "LAST_CONNECTION_STATUS", 0L);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.await(() -> !fitness.exists() && !pulse.exists(), 15000));

        Calendar minute = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        minute.clear();
        minute.set(2026, Calendar.DECEMBER, 17, 8, 30);
        assertArrayEquals(new int[]{120, 1, 9, 95}, account.fitness.get("AABBCCDDEE03").get(minute.getTimeInMillis() / 1000));
        assertEquals("03", account.fitnessModels.get("AABBCCDDEE03"));
        assertTrue(account.uploads.values().stream().anyMatch(b -> java.util.Arrays.equals(b, pulseData)));
    }
}
