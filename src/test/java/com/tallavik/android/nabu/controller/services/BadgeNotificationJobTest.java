/*
 * Drives the badge notification end to end. A paired band advertises, and the server holds one
 * stored minute large enough to pass the 50-mile mark. Signing in then starts the sync that ends
 * with the badge check. The first test follows tray notification 1036 into the badges screen,
 * forces a second sync and checks that no second notification appears. The second test runs the
 * badge job directly for an account with no distance.
 */
package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.views.badges.ActivityBadges;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

import standin.band.Band;
import standin.server.Account;
import standin.server.Servers;

/** A band sync whose lifetime distance passes 50 miles puts the badge on the tray once; the notification opens the badge. Under 50 miles, none. */
@RunWith(RobolectricTestRunner.class)
public class BadgeNotificationJobTest {
    @Test
    public void aSyncPast50MilesNotifiesTheBadgeOnce() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        Band band = new Band("C0:FF:EE:00:00:50", "03", false);
        band.user(BandJobs.paired("badgetray@example.com", "C0:FF:EE:00:00:50", "03", band.pin())).advertise();
        Account account = Servers.account("badgetray@example.com");
        // Turns push notifications on in the account's stored fitness info, as both tests do
        // before the badge check.
        account.userData.put("fitnessInfo", "<fitnessInfo><push-notifications>1</push-notifications></fitnessInfo>");
        // 100 km walked an hour ago: 62 miles
        long now = System.currentTimeMillis() / 1000;
        TreeMap<Long, int[]> minutes = new TreeMap<>();
        // The last field carries the 100000 m behind that figure; the key is the start of the
        // minute an hour back, e.g. now = 7230 gives 7200 - 3600 = 3600.
        minutes.put(now - now % 60 - 3600, new int[]{5000, 60, 300, 100000});
        account.fitness.put("C0FFEE000050", minutes);
        account.fitnessModels.put("C0FFEE000050", "03");
        // Milliseconds truncated to a whole minute: now = 1000 s gives 1000000 / 60000 = 16, times
        // 60000 = 960000, so the band has a fresh minute to sync.
        band.addFitness(now * 1000 / 60000 * 60000, 10, 8, 1, 0);

        BandJobs.signIn(host, "badgetray@example.com");
        NotificationManager tray = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sign-in, sync and badge check all have to finish within this 60-second wait for
        // notification 1036.
        assertTrue(host.await(() -> shadowOf(tray).getNotification(1036) != null, 60000));
        Notification badge = shadowOf(tray).getNotification(1036);
        // Fires the notification's pending intent as a tap would; the short run lets the badges
        // activity start before the checks.
        badge.contentIntent.send();
        host.run(500);
        assertTrue(host.top() instanceof ActivityBadges);
        assertTrue(host.texts(), host.texts().contains("You have earned the 50 miles badge!"));
        host.back();

        // the user dismisses it; the band drops the link and the app reconnects and syncs again: the badge is not notified twice
        tray.cancelAll();
        Context app = RuntimeEnvironment.getApplication();
        // The last sync time before the reconnect; the wait below passes only once a newer sync
        // has finished.
        long firstSync = AppSingleton.getInstance().getCurrentDevice(app).mLastSyncDate;
        band.disconnect();
        assertTrue(host.await(() -> AppSingleton.getInstance().getCurrentDevice(app).mLastSyncDate > firstSync, 60000));
        // Lets real time pass so that any late second notification would already be posted when
        // the tray is checked.
        host.runReal(1000);
        assertNull(shadowOf(tray).getNotification(1036));
    }

    @Test
    public void aSyncShortOf50MilesNotifiesNoBadge() throws Exception {
        AppHost host = new AppHost();
        Servers.start();
        Servers.register("nobadge@example.com", BandJobs.PASSWORD, true).userData.put("fitnessInfo", "<fitnessInfo><push-notifications>1</push-notifications></fitnessInfo>");
        BandJobs.signIn(host, "nobadge@example.com");
        // the badge check that ends each sync, with no distance walked yet
        Context app = RuntimeEnvironment.getApplication();
        // Starts the badge job directly with job id 66 instead of waiting for a band sync.
        JobIntentService.enqueueWork(app, BadgeIntentService.class, 66, new Intent(app, BadgeIntentService.class));
        host.run(1000);
        NotificationManager tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(tray).getNotification(1036));
    }
}
