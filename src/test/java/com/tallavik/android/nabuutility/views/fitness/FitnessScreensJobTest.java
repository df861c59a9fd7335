package com.tallavik.android.nabuutility.views.fitness;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeMap;

import standin.server.Account;
import standin.server.Servers;

/** The dashboard's daily summary and the fitness screens show the data the server holds. */
@RunWith(RobolectricTestRunner.class)
public class FitnessScreensJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void dashboardAndFitnessScreensShowTheServersMinutes() throws Exception {
        AppHost host = new AppHost();
        BandJobs.paired("fitness@example.com", "AA:BB:CC:DD:EE:04", "03", "1234");
        Account account = Servers.account("fitness@example.com");
        // two minutes an hour ago, as an upload leaves them on the server
        long now = System.currentTimeMillis() / 1000;
        // The key is the start of the current minute one hour back; for now = 7265 it is 7260 -
        // 3600 = 3660, and the second minute follows at 3720.
        long hourAgo = now - now % 60 - 3600;
        TreeMap<Long, int[]> minutes = new TreeMap<>();
        minutes.put(hourAgo, new int[]{1234, 5, 67, 890});
        minutes.put(hourAgo + 60, new int[]{1000, 1, 33, 110});
        account.fitness.put("AABBCCDDEE04", minutes);
        account.fitnessModels.put("AABBCCDDEE04", "03");
        BandJobs.signIn(host, account.email);
        // 1234 + 1000 = 2234, so 2,234 appears only when both minutes have been summed from the
        // server.
        assertTrue(host.await(() -> host.texts().contains("2,234"), 10000));

        host.top().findViewById(R.id.rlSteps).performClick();
        host.run(1000);
        ActivityFitnessSummary summary = (ActivityFitnessSummary) host.top();
        assertTrue(host.texts(), host.texts().contains("2,234 Steps"));

        ListView days = summary.findViewById(R.id.listview);
        // The list row at position 1 opens the day chart; waiting on the bars covers its
        // asynchronous load.
        days.performItemClick(days.getChildAt(1), 1, 1);
        host.run(500);
        BarChart chart = host.top().findViewById(R.id.barchart);
        assertTrue(host.await(() -> BandJobs.bars(chart).containsAll(Arrays.asList(1234f, 1000f)), 10000));

        host.back();
        summary.findViewById(R.id.barchart).performClick();
        host.run(1000);
        assertTrue(host.top() instanceof ActivityFitnessDetails);
        // An hour-old pair lies inside every range, so each tab must still total 2,234.
        for (String tab : new String[]{"1 Week", "1 Month", "3 Months", "1 Year"}) {
            SignedIn.tap(host, tab);
            assertTrue(tab + ": " + host.texts(), host.texts().contains("2,234 Steps"));
        }

        // the active minutes' day chart shows each minute's active minutes
        host.back();
        // Two backs leave the chart and then the summary, returning to the dashboard.
        host.back();
        host.top().findViewById(R.id.rlActiveMins).performClick();
        host.run(1000);
        ListView activeDays = host.top().findViewById(R.id.listview);
        activeDays.performItemClick(activeDays.getChildAt(1), 1, 1);
        host.run(500);
        BarChart activeChart = host.top().findViewById(R.id.barchart);
        assertTrue(host.await(() -> BandJobs.bars(activeChart).containsAll(Arrays.asList(5f, 1f)), 10000));
    }
}
