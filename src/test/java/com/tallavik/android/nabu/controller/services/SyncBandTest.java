package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import standin.band.Band;
import standin.server.Account;
import standin.server.Servers;

/** Sync: opening the app with a paired band authenticates with the stored PIN, stores and uploads the band's records, shows the day's totals and then live data. */
@RunWith(RobolectricTestRunner.class)
public class SyncBandTest {
    @Test
    public void openingTheAppSyncsTheBand() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        Band band = new Band("C0:FF:EE:00:00:43", "04", false);
        band.user(BandJobs.paired("sync@example.com", "C0:FF:EE:00:00:43", "04", band.pin())).advertise();
        long now = System.currentTimeMillis() / 60000 * 60000;
        band.addFitness(now - 600000, 1000, 800, 50, 1);
        band.addFitness(now - 300000, 2000, 1600, 90, 1);
        band.addFitness(now, 345, 280, 20, 1);
        band.addSleep(now - 8 * 3600000L, "0011111111111111110000111111111100");
        // a nap in yesterday's noon hour, band time
        long noon = now - now % 86400000L - 86400000L + 12 * 3600000L;
        band.addSleep(noon + 30 * 60000L, "0111111111111111111110");
        band.addSleep(noon + 57 * 60000L, "10111");

        BandJobs.signIn(host, "sync@example.com");
        Account account = Servers.account("sync@example.com");
        assertTrue(host.await(() -> !account.fitness.isEmpty(), 60000));
        TreeMap<Long, int[]> minutes = account.fitness.get("C0FFEE000043");
        assertEquals(1000, minutes.get((now - 600000) / 1000)[0]);
        assertTrue(host.await(() -> host.texts().contains("3,345"), 10000));

        band.addFitness(now + 60000, 655, 500, 30, 1);
        assertTrue(host.await(() -> host.texts().contains("4,000"), 10000));
        assertTrue(host.await(() -> !account.sleeps.isEmpty(), 10000));
        assertTrue(account.sleeps.keySet().toString(), host.await(() -> !account.sleeps.subMap(noon / 1000, (noon + 3600000L) / 1000).isEmpty(), 10000));
        // and the sleep five minutes after it joins it, the gap's minutes filled
        assertEquals("0111111111111111111110" + "22222" + "10111", account.sleeps.get((noon + 30 * 60000L) / 1000)[2]);
    }
}
