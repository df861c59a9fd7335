/*
 * Signs an account in and waits, up to 10000 ms of app time, for the server account's time zone to
 * equal the ID of the JVM's default zone.
 */
package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertTrue;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import standin.server.Account;
import standin.server.Servers;

/** The time-zone report that sign-in sends reaches the server with the phone's zone. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneReportJobTest {
    @Before
    public void servers() throws Exception {
        // Started before each test so that the sign-in's report has a server to reach.
        Servers.start();
    }

    @Test
    public void signInReportsThePhonesTimeZone() {
        AppHost host = new AppHost();
        Account account = BandJobs.signIn(host, "zone@example.com");
        assertTrue(host.await(() -> TimeZone.getDefault().getID().equals(account.timeZone), 10000));
    }
}
