package com.tallavik.android.nabuutility.views.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

import standin.server.Account;
import standin.server.Servers;

/** Badges: the grid earns the 50-mile badge from the synced distance; the badge opens and is shared. */
@RunWith(RobolectricTestRunner.class)
public class BadgesJobTest {
    @Test
    public void aLifetimeDistancePast50MilesEarnsTheBadgeWhichIsShared() throws Exception {
        AppHost host = new AppHost();
        BandJobs.paired("badges@example.com", "AA:BB:CC:DD:EE:09", "03", "1234");
        Account account = Servers.account("badges@example.com");
        // 100 km walked an hour ago: 62 miles
        long now = System.currentTimeMillis() / 1000;
        TreeMap<Long, int[]> minutes = new TreeMap<>();
        // now - now % 60 drops the seconds to the start of the current minute, and 3600 more moves
        // back one hour; for now = 7265 the key is 7260 - 3600 = 3660.
        minutes.put(now - now % 60 - 3600, new int[]{5000, 60, 300, 100000});
        account.fitness.put("AABBCCDDEE09", minutes);
        account.fitnessModels.put("AABBCCDDEE09", "03");
        BandJobs.signIn(host, "badges@example.com");
        // Waiting for the grouped 5,000 ensures the sign-in sync has loaded the server's minute
        // before the badges are read.
        assertTrue(host.await(() -> host.texts().contains("5,000"), 10000));

        host.top().findViewById(R.id.tvBadges).performClick();
        host.run(1000);
        RecyclerView grid = host.top().findViewById(R.id.rvBadges);
        assertEquals(9, grid.getAdapter().getItemCount());
        grid.getChildAt(1).findViewById(R.id.csbBadge).performClick();
        host.run(500);
        // the 250-mile badge is not earned yet: it opens nothing
        assertTrue(host.top() instanceof ActivityMain);
        grid.getChildAt(0).findViewById(R.id.csbBadge).performClick();
        host.run(500);
        assertTrue(host.top() instanceof ActivityBadges);
        assertTrue(host.texts(), host.texts().contains("You have earned the 50 miles badge!"));

        host.top().findViewById(R.id.btnShareOthers).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("You have earned the 50 miles badge! http"));
    }
}
