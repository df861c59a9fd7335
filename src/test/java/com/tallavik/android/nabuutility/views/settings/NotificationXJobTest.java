/*
 * Robolectric test for model 02's per-app notification settings. A launcher app labelled Chat is
 * registered in the package manager and added through the settings screen's dialog, then its test
 * notification goes to the band and the entry is saved. Notifications are then fed straight to the
 * app's listener service through post, one from a package never added and one from Chat, and the
 * band's records show which got through. The title check decrypts the band's record with the
 * user's key.
 */
package com.tallavik.android.nabuutility.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.controller.services.AndroidNotificationService;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.XXTEA;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;
import com.tallavik.android.nabuutility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import standin.band.Band;

/** Model 02: an app's own notification settings, its test notification, then its notifications on the band (and no others). */
@RunWith(RobolectricTestRunner.class)
public class NotificationXJobTest {
    @Test
    public void perAppSettingsDecideWhatReachesTheBand() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:A7", "02");
        // Registers one launcher activity, labelled Chat, under the MAIN/LAUNCHER query the
        // add-app dialog is expected to list.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Main";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.activityInfo.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(paired.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat);
        assertTrue(paired.connect(host));
        // The listener is built directly, and the test calls onNotificationPosted on it instead of
        // posting through the tray.
        AndroidNotificationService listener = Robolectric.setupService(AndroidNotificationService.class);

        // add the chat app, send its test notification (LED and vibration as set), save it
        ActivityNotificationSettingsX settings = (ActivityNotificationSettingsX) host.launch(
                new Intent(paired.app, ActivityNotificationSettingsX.class), 500);
        settings.findViewById(R.id.btnAddApp).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        host.run(300);
        ActivityNotificationDetailsX details = (ActivityNotificationDetailsX) host.top();
        details.findViewById(R.id.rlSendTestNotification).performClick();
        assertTrue(host.await(() -> paired.band.last(Band.NOTIFICATION) != null, 30000));
        host.run(200);
        details.findViewById(R.id.btnSave).performClick();
        host.run(500);
        // Save returns to the same settings instance, not a new one.
        assertEquals(settings, host.top());

        // a message from another app stays off the band; one from the chat app reaches it
        post(listener, "com.example.other", 7, "Other", "not for the band");
        // Three seconds pass before the null check, so a notification from the package never added
        // would have had time to reach the band.
        host.run(3000);
        assertNull(paired.band.last(0x32));
        post(listener, "com.example.chat", 8, "Alice", "see you at eight");
        assertTrue(host.await(() -> paired.band.last(0x32) != null, 30000));
        // trim drops trailing characters at or below a space, such as zero bytes, that the
        // decrypted buffer can carry past the title.
        byte[] title = XXTEA.decrypt(paired.band.last(0x32), BLEEncryptionUtils.getInstance().getUserKey(paired.userId));
        assertEquals("Alice", new String(title, StandardCharsets.UTF_8).trim());
    }

    /** The system hands a posted notification of another app to the app's listener. */
    private static void post(AndroidNotificationService listener, String pkg, int id, String title, String text) {
        Notification n = new Notification.Builder(listener, "chat").setContentTitle(title).setContentText(text)
                .setTicker(title + ": " + text).build();
        // The uid is 10000 plus the id, in the range of app uids: id 7 gives 10007 and id 8 gives
        // 10008. The tag and the override group key are null, and the post time is now.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
    }
}
