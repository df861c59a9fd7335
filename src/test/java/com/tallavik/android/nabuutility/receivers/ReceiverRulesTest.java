/*
 * Checks the cases where the receivers must not act. With the band wiped by a sign-out, the
 * wake-up alarm cancels itself, starts no sync, and is not set again at boot. The pulse alarm,
 * with the pulse setting left as it is, cancels itself and starts no scan. A zone change with
 * automatic zone turned off leaves the profile's zone alone and reports none. A non-revoke Baidu
 * push and a failed bind leave the session in place and register no token.
 */
package com.tallavik.android.nabuutility.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.controller.asynctasks.AsyncLogout;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.PulseService;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.SignedIn;
import com.tallavik.android.nabuutility.utils.ReceiverUtils;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.synapsesdk.UserDataV7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.server.Servers;

/** What the receivers leave alone: no band to sync, the pulse switched off, a zone set by hand, a push that is no revoke. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverRulesTest extends JobTestBase {
    @Test
    public void withoutABandTheWakeUpAlarmCancelsItselfAndBootSetsNone() throws Exception {
        SignedIn.user(host, "signedout@example.com");
        SignedIn.band("C4:11:22:33:4A:01");
        Utilities.setAlarmManager(app);
        // the sign-out's own task wipes the band; the screen that would cancel the alarm is gone
        new AsyncLogout(new WeakReference<>(app), null).execute();
        // The test waits until the sign-out has cleared the current device before letting the
        // alarm fire.
        host.await(() -> AppSingleton.getInstance().getCurrentDevice(app) == null, 10000);

        // Advancing the clock 16 minutes lets the scheduled wake-up alarm fire with no band
        // present.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        host.run(500);
        // alarmFor comes from SystemBroadcastJobsTest in the same package and checks whether any
        // scheduled alarm targets the given receiver.
        assertFalse(SystemBroadcastJobsTest.alarmFor(AlarmReceiver.class));
        assertNull(host.service(SyncService.class));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(200);
        assertFalse(SystemBroadcastJobsTest.alarmFor(AlarmReceiver.class));
    }

    @Test
    public void pulseAlarmWithThePulseOffCancelsItselfWithoutAScan() throws Exception {
        SignedIn.user(host, "pulseoff@example.com");
        SignedIn.band("C4:11:22:33:4A:02");
        // The pulse setting is not turned on here, so the alarm finds the pulse off when it fires.
        ReceiverUtils.configurePulseAlarmManager(app, true);

        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        host.run(500);
        assertFalse(SystemBroadcastJobsTest.alarmFor(PulseAlarmReceiver.class));
        assertNull(host.service(PulseService.class));
    }

    @Test
    public void zoneChangeWithAutoZoneOffKeepsTheProfileZone() throws Exception {
        SignedIn.user(host, "manualzone@example.com");
        UserDataV7 user = AppSingleton.getInstance().getSDKUserData(app);
        // Automatic zone is turned off and saved before the change, and the zone held before the
        // change is kept for the check.
        user.SetAutoTimezone(false);
        AppSingleton.getInstance().setSDKUserData(app, user);
        String zone = user.GetTimezone();
        // The default is reset to null in the finally block so that later tests get the system
        // zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            host.runReal(3000);
            assertEquals(zone, AppSingleton.getInstance().getSDKUserData(app).GetTimezone());
            // A null zone on the server account means no zone report was sent.
            assertNull(Servers.account("manualzone@example.com").timeZone);
        } finally {
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void baiduPushOtherThanRevokeKeepsTheSessionAndAFailedBindRegistersNoToken() throws Exception {
        SignedIn.user(host, "baidukeep@example.com");
        host.launch(host.launcherIntent(), 3000);
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message", "{\"action\":\"third_party_notification\"}"));
        // A bind result with a nonzero error code must not register its user id and channel id as
        // a token.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE")
                .putExtra("error_code", 30607).putExtra("user_id", "u1").putExtra("channel_id", "c1"));
        host.runReal(2000);

        assertTrue(APIModule.getInstance().provideSynapseService().isLoggedin(app));
        assertNotNull(AppSingleton.getInstance().getSDKUserData(app));
        // A token would be stored under the user id and channel id joined by a comma.
        assertFalse(Servers.account("baidukeep@example.com").deviceTokens.containsKey("u1,c1"));
    }
}
