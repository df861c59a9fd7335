/*
 * Checks that a failed upload loses nothing. With the user's tokens expired on the server, a
 * connectivity broadcast starts the upload of one band fitness file. The file must stay in the
 * cache, and the account's uploads and fitness must stay empty.
 */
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
        BandJobs.paired("refused@example.com", "AA:BB:CC:DD:EE:09", "03", "1234");
        Account account = Servers.account("refused@example.com");
        BandJobs.signIn(host, account.email);
        // Expires the tokens after sign-in, so the server refuses the upload's requests.
        Servers.expireTokens(account.email);
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "nabu_data");
        dir.mkdirs();
        // Named after the band id without colons, in the cache folder the upload reads from.
        File fitness = new File(dir, "file_fitness_AABBCCDDEE09.bin");
        Files.write(fitness.toPath(), new byte[]{26, 12, 17, 8, 30, 0, 120, 0, 95, 0, 9, 0, 1, 0, 0, 0});

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the upload five seconds to delete the file; the result is ignored because the file
        // is expected to survive.
        host.await(() -> !fitness.exists(), 5000);
        assertTrue(fitness.exists());
        assertTrue(account.uploads.isEmpty() && account.fitness.isEmpty());
    }
}
