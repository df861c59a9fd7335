/*
 * Posts notifications straight into the listener service while a model 03 band is connected. It
 * counts the encrypted title frames, first byte 0x32, that the band receives. The firmware-update
 * flag in shared preferences is toggled around the posts. Repeated posts of one notification check
 * that it reaches the band once.
 */
package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.XXTEA;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * What the listener keeps off a model 03 band: apps outside the whitelist, and everything while a
 * firmware update runs; a whitelisted app gets through once the update is over, and a repost only once.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFilterRulesTest {
    @Test
    public void onlyWhitelistedAppsOutsideAnUpdateReachTheBand() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:D7", "03");
        assertTrue(paired.connect(host));
        AndroidNotificationService listener = Robolectric.setupService(AndroidNotificationService.class);
        String own = paired.app.getPackageName();

        // Posted from a package outside the whitelist, so it must not reach the band.
        post(listener, "com.example.other", 1, "Other");
        SharedPrefHelper.saveData(paired.app, "IS_FIRMWARE_UPDATE_IN_PROGRESS", true);
        post(listener, own, 2, "During update");
        host.run(3000);
        // Neither post produced a title frame, after three seconds for any to arrive.
        assertNull(paired.band.last(0x32));

        SharedPrefHelper.saveData(paired.app, "IS_FIRMWARE_UPDATE_IN_PROGRESS", false);
        post(listener, own, 3, "After update");
        assertTrue(host.await(() -> paired.band.last(0x32) != null, 30000));
        // The frame is XXTEA-encrypted with the user's key; trim drops padding characters around
        // the decrypted title.
        byte[] title = XXTEA.decrypt(paired.band.last(0x32), BLEEncryptionUtils.getInstance().getUserKey(paired.userId));
        assertEquals("After update", new String(title, StandardCharsets.UTF_8).trim());

        // the same notification posted again goes to the band once, whatever its id
        long sent = titles(paired);
        post(listener, own, 1000, "Repeat");
        assertTrue(host.await(() -> titles(paired) > sent, 30000));
        System.gc();
        post(listener, own, 1000, "Repeat");
        host.run(3000);
        // The second post with the same id added no frame.
        assertEquals(sent + 1, titles(paired));
    }

    /**
     * Counts every write to the band whose first byte is 0x32.
     */
    private static long titles(PairedBand paired) {
        return paired.band.writes().stream().filter(w -> w[0] == 0x32).count();
    }

    /**
     * Wraps a notification on channel c into a StatusBarNotification with uid 10000 plus the id,
     * no tag and the current time. It then calls the listener as the system would.
     */
    private static void post(AndroidNotificationService listener, String pkg, int id, String title) {
        Notification n = new Notification.Builder(listener, "c").setContentTitle(title).setContentText("text").build();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
    }
}
