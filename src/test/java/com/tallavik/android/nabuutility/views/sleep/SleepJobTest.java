package com.tallavik.android.nabuutility.views.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.BarChart;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.server.Account;
import standin.server.Servers;

/**
 * Sleep: a sleep logged by hand, or timed from bedtime to waking, reaches the server; the sleep screen
 * and its details chart show it.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepJobTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * AppHost.
     */
    private final AppHost host = new AppHost();

    /** A user with a band, and any night the server holds, signs in and opens the sleep screen from the dashboard. */
    private Account sleepScreen(String email, String... night) throws Exception {
        BandJobs.paired(email, "AA:BB:CC:DD:EE:08", "03", "1234");
        // The start (night[0]) becomes the key and the whole array the value. It is put in before
        // sign-in so that the sleep screen opened next can load it from the server.
        if (night.length > 0) Servers.account(email).sleeps.put(Long.valueOf(night[0]), night);
        Account account = BandJobs.signIn(host, email);
        host.top().findViewById(R.id.rlSleep).performClick();
        // Gives the dashboard click time to bring up ActivitySleep before the caller inspects
        // host.top().
        host.run(1000);
        return account;
    }

    @Test
    public void aSleepLoggedByHandReachesTheServerAndShowsOnTheSleepScreen() throws Exception {
        Account account = sleepScreen("sleep@example.com");
        assertTrue(host.top() instanceof ActivitySleep);
        // An account with no sleeps shows a zero duration.
        assertTrue(host.texts(), host.texts().contains("0h 0m"));

        // the screen offers yesterday 23:00 until now (at most 10:00) as the night
        host.top().findViewById(R.id.btnLogSleep).performClick();
        host.run(500);
        host.top().findViewById(R.id.btnSave).performClick();
        // Saving reaches the server asynchronously, so this polls for up to 15 s until the account
        // holds an entry.
        assertTrue(host.await(() -> !account.sleeps.isEmpty(), 15000));
        // Rebuilds the start the screen proposes, yesterday at 23:00:00.000 local time; the server
        // key is that instant in whole seconds.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(Long.valueOf(start.getTimeInMillis() / 1000), account.sleeps.firstKey());
        String[] sleep = account.sleeps.firstEntry().getValue();
        // Whole minutes between the stored start and end seconds. For example, 23:00 to 07:30 is
        // 30600 s, which is 510 min and shows as "8h 30m".
        long minutes = (Long.parseLong(sleep[1]) - Long.parseLong(sleep[0])) / 60;
        String shown = (minutes / 60) + "h " + (minutes % 60) + "m";
        // The screen must be back on ActivitySleep and show the same duration text that was
        // derived from the server's record.
        assertTrue(host.await(() -> host.top() instanceof ActivitySleep && host.texts().contains(shown), 10000));

        host.top().findViewById(R.id.btnSleepDetails).performClick();
        host.run(2000);
        assertTrue(host.top() instanceof ActivitySleepDetails);
        host.top().findViewById(R.id.rb1w).performClick();
        host.run(500);
        // The bar values are in minutes, so the saved night must appear as a bar of exactly that
        // many minutes.
        BarChart chart = (BarChart) BandJobs.shown(host.screen(), R.id.barchart);
        assertTrue(BandJobs.bars(chart).toString(), BandJobs.bars(chart).contains((float) minutes));
    }

    @Test
    public void aNightOnlyTheServerHoldsShowsInTheSleepDetails() throws Exception {
        // 95 minutes from just after midnight, logged on another phone
        Calendar midnight = Calendar.getInstance();
        // Today at 00:01:00.000 local time; the start is that instant in seconds.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 1);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis() / 1000;
        // The end is start + 5700 s. 95 minutes is 1 h (95 / 60) and 35 m (95 % 60), which is the
        // "1h 35m" awaited below.
        sleepScreen("sleepserver@example.com", String.valueOf(start), String.valueOf(start + 95 * 60), "0".repeat(95));

        host.top().findViewById(R.id.btnSleepDetails).performClick();
        host.run(1000);
        assertTrue(host.top() instanceof ActivitySleepDetails);
        // The details screen loads the night from the server, so the text is awaited rather than
        // read at once.
        assertTrue(host.texts(), host.await(() -> host.texts().contains("1h 35m"), 15000));
    }

    @Test
    public void aTimedSleepReachesTheServerWhenTheUserWakes() throws Exception {
        Account account = sleepScreen("sleeptimer@example.com");
        host.top().findViewById(R.id.btnBeginSleep).performClick();
        host.run(500);
        ActivityBeginSleep timer = (ActivityBeginSleep) host.top();
        // the screen keeps the real clock: the user went to bed 90 minutes ago
        timer.startCalendar.add(Calendar.MINUTE, -90);
        timer.findViewById(R.id.btnAwake).performClick();
        // The duration is on screen right after the Awake click, before the server has answered.
        assertTrue(host.texts(), host.texts().contains("90 min"));
        assertTrue(host.await(() -> !account.sleeps.isEmpty(), 15000));
        String[] sleep = account.sleeps.firstEntry().getValue();
        // The server must hold exactly 5400 s between the stored start and end.
        assertEquals(90 * 60, Long.parseLong(sleep[1]) - Long.parseLong(sleep[0]));
    }
}
