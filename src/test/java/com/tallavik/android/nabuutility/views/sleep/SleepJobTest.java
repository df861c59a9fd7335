package com.tallavik.android.nabuutility.views.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.server.Account;
import standin.server.Servers;

/** Sleep: a sleep logged by hand on the sleep screen reaches the server and the sleep screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class SleepJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void aSleepLoggedByHandReachesTheServerAndShowsOnTheSleepScreen() {
        AppHost host = new AppHost();
        Account account = Servers.register("sleep@example.com", BandJobs.PASSWORD, true);
        account.bands.put("B0008", "{\"band_id\":\"B0008\",\"model\":\"03\",\"serial_number\":\"SN8\",\"hardware_version\":\"1.0\","
                + "\"firmware_version\":\"2.1\",\"passcode\":\"1234\",\"mac_address\":\"AA:BB:CC:DD:EE:08\"}");
        BandJobs.signIn(host, account.email);
        host.top().findViewById(R.id.rlSleep).performClick();
        host.run(1000);
        assertTrue(host.top() instanceof ActivitySleep);
        assertTrue(host.texts(), host.texts().contains("0h 0m"));

        // the screen offers yesterday 23:00 until now (at most 10:00) as the night
        host.top().findViewById(R.id.btnLogSleep).performClick();
        host.run(500);
        host.top().findViewById(R.id.btnSave).performClick();
        assertTrue(host.await(() -> !account.sleeps.isEmpty(), 15000));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(Long.valueOf(start.getTimeInMillis() / 1000), account.sleeps.firstKey());
        String[] sleep = account.sleeps.firstEntry().getValue();
        long minutes = (Long.parseLong(sleep[1]) - Long.parseLong(sleep[0])) / 60;
        String shown = (minutes / 60) + "h " + (minutes % 60) + "m";
        assertTrue(host.await(() -> host.top() instanceof ActivitySleep && host.texts().contains(shown), 10000));

        host.top().findViewById(R.id.btnSleepDetails).performClick();
        host.run(2000);
        assertTrue(host.top() instanceof ActivitySleepDetails);
    }
}
