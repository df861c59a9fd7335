package com.tallavik.android.nabuutility.views.marketplace;

import static org.junit.Assert.assertTrue;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Servers;

/** The marketplace lists the apps of the server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MarketPlaceJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void marketplaceListsTheServersApps() {
        // The second app has no store field, which keeps the virtual-store case limited to the
        // first entry.
        Servers.setAppList("[{\"id\":\"1\",\"client_id\":\"run\",\"store\":\"virtual\",\"name\":\"Run Tracker\",\"description\":\"Tracks runs\"},"
                + "{\"id\":\"2\",\"client_id\":\"diet\",\"name\":\"Diet Log\",\"description\":\"Logs meals\"}]");
        AppHost host = new AppHost();
        BandJobs.signIn(host, "market@example.com");
        host.top().findViewById(R.id.tvMarketplace).performClick();
        host.run(500);
        assertTrue(host.top() instanceof ActivityMarketPlace);
        // The catalogue loads asynchronously, so the names are awaited instead of checked at once.
        assertTrue(host.await(() -> host.texts().contains("Run Tracker") && host.texts().contains("Diet Log"), 10000));
        // an app of the virtual store gets its login address
        assertTrue(((ActivityMarketPlace) host.top()).apps.get(0).snsLoginUrl.endsWith("/auth/run"));
    }
}
