package com.tallavik.android.nabuutility.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.tallavik.android.nabu.controller.models.NabuNotification;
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

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.band.Band;

/**
 * Notifications to a paired band: the test notification from the notification settings through the
 * tray and the app's notification listener, an incoming and a missed call, and DND switched on in
 * the settings and off again from the tray.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    @Test
    public void notificationsCallsAndDndReachTheBand() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:77", "03");
        assertTrue(paired.connect(host));
        NotificationManager tray = paired.app.getSystemService(NotificationManager.class);
        AndroidNotificationService listener = Robolectric.setupService(AndroidNotificationService.class);

        // the test notification: into the tray, and from there (the system hands it to the app's listener) to the band
        ActivityNotificationSettings settings = (ActivityNotificationSettings) host.launch(
                new Intent(paired.app, ActivityNotificationSettings.class), 500);
        settings.findViewById(R.id.rlSendTestNotification).performClick();
        host.run(100);
        assertTrue(host.texts(), host.texts().contains(paired.app.getString(R.string.a_test_notification_has_been_sent_to_your_nabu)));
        for (StatusBarNotification posted : tray.getActiveNotifications()) {
            listener.onNotificationPosted(posted);
        }
        assertTrue(host.await(() -> paired.band.last(0x32) != null, 30000));
        assertEquals(paired.app.getString(R.string.app_name), title(paired));

        // DND on in the settings: the band blocks notifications, and the tray offers to turn it off
        host.back();
        settings = (ActivityNotificationSettings) host.launch(new Intent(paired.app, ActivityNotificationSettings.class), 500);
        settings.findViewById(R.id.swDND).performClick();
        assertTrue(host.await(() -> paired.band.last(Band.USER_PREFERENCES) != null
                && (paired.band.last(Band.USER_PREFERENCES)[0] & 0x20) != 0, 30000));
        Notification dnd = Arrays.stream(tray.getActiveNotifications()).map(StatusBarNotification::getNotification)
                .filter(n -> n.actions != null).findFirst().orElse(null);
        assertNotNull(dnd);
        dnd.actions[0].actionIntent.send();
        assertTrue(host.await(() -> (paired.band.last(Band.USER_PREFERENCES)[0] & 0x20) == 0, 30000));

        // a call rings (the phone has its dialer): the band shows it; unanswered, it stops ringing and shows a missed call
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.applicationInfo = new ApplicationInfo();
        dialer.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(paired.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialer);
        shadowOf(paired.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) paired.app.getSystemService(Context.TELEPHONY_SERVICE);
        paired.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        host.run(100);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        int incoming = NabuNotification.IconSet.getIconMap().get("INCOMING_CALL");
        assertTrue(host.await(() -> paired.band.last(Band.NOTIFICATION)[5] == incoming, 30000));
        assertTrue(host.await(() -> paired.app.getString(R.string.incoming_call).equals(title(paired)), 30000));

        paired.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        host.run(100);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "5551234");
        assertTrue(host.await(() -> paired.band.last(Band.STOP_RINGING) != null, 30000));
        assertTrue(host.await(() -> paired.app.getString(R.string.missed_call).equals(title(paired)), 30000));
    }

    /** The title of the last notification on the band, decrypted with the user's key. */
    private static String title(PairedBand paired) {
        byte[] plain = XXTEA.decrypt(paired.band.last(0x32), BLEEncryptionUtils.getInstance().getUserKey(paired.userId));
        return new String(plain, StandardCharsets.UTF_8).trim();
    }
}
