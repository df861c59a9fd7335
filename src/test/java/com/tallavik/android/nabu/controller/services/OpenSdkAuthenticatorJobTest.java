/*
 * Exercises the authenticator service the way an outside app does. The tests bind it through the
 * host and send Messenger messages carrying a Bundle of client id, scope and other fields. Token
 * requests use code 199 and notifications code 200. Replies come back to a main-looper Messenger
 * and are copied into a list the tests read. The cases cover authorising and cancelling, signing
 * in first when no one is signed in, refusing while offline, routing a notification by the
 * caller's package, and listing paired bands in answer to a broadcast.
 */
package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.SignedIn;
import com.tallavik.android.nabuutility.views.main.ActivityAuthorize;
import com.tallavik.android.nabuutility.views.signin.ActivitySignIn;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

import standin.band.Band;
import standin.server.Servers;

/** Another app binds the authenticator and sends it messages, as the open SDK does. */
@RunWith(RobolectricTestRunner.class)
public class OpenSdkAuthenticatorJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    /**
     * Android recycles a Message once handleMessage returns, so each reply is copied before it is
     * kept.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    });
    private AppHost host;

    @Before
    public void start() throws Exception {
        Servers.start();
        host = new AppHost();
    }

    /**
     * Binds the service by class name through the host and wraps the returned binder; each send
     * binds afresh.
     */
    private Messenger bind() throws Exception {
        return new Messenger(host.bind(new Intent().setClassName(app, NabuAuthenticatorService.class.getName())));
    }

    /**
     * A token request, code 199, with session token s1 that the reply must echo; replyTo is the
     * client so the service can answer.
     */
    private void askForToken() throws Exception {
        Message m = Message.obtain(null, 199);
        Bundle b = new Bundle();
        b.putString("clientId", "fitness-app");
        b.putString("scope", "fitness");
        b.putString("sessionToken", "s1");
        m.setData(b);
        m.replyTo = client;
        bind().send(m);
    }

    @Test
    public void tokenRequestIsAuthorizedByTheUser() throws Exception {
        SignedIn.user(host, "sdk@example.com");
        askForToken();
        host.await(() -> host.top() instanceof ActivityAuthorize, 10000);
        host.top().findViewById(R.id.btnAuthorize).performClick();
        // The await result is ignored; the asserts below fail on their own if no reply came.
        host.await(() -> !replies.isEmpty(), 10000);

        // Code 299 is the authorised reply, with a token in RESP1 and the granted scope in RESP4.
        assertEquals(299, replies.get(0).what);
        assertEquals("s1", replies.get(0).getData().getString("sessionToken"));
        assertNotNull(replies.get(0).getData().getString("RESP1"));
        assertEquals("fitness", replies.get(0).getData().getString("RESP4"));
        // The server also recorded the app as authorised for this account.
        assertTrue(Servers.account("sdk@example.com").authorizedApps.containsKey("fitness-app"));
    }

    @Test
    public void cancelRepliesUserCancelled() throws Exception {
        SignedIn.user(host, "sdkcancel@example.com");
        askForToken();
        host.await(() -> host.top() instanceof ActivityAuthorize, 10000);
        host.top().findViewById(R.id.btnCancel).performClick();
        host.run(300);

        // Code 300 is the refusal reply; RESP5 carries the reason.
        assertEquals(300, replies.get(0).what);
        assertEquals("s1", replies.get(0).getData().getString("sessionToken"));
        assertEquals("User Cancelled", replies.get(0).getData().getString("RESP5"));
        assertTrue(Servers.account("sdkcancel@example.com").authorizedApps.isEmpty());
    }

    @Test
    public void notSignedInSignsInFirstThenAuthorizes() throws Exception {
        // Starts as if no one is signed in, so the request must go through the agreement, welcome
        // and sign-in screens.
        SignedIn.freshProcess();
        Servers.register("sdknew@example.com", BandJobs.PASSWORD, true);
        // the user gave the app notification access before
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(app, AndroidNotificationService.class).flattenToString());
        askForToken();
        // Waits for a screen offering Agree, the first step when no one is signed in.
        host.await(() -> host.top() != null && host.texts().contains("Agree"), 10000);
        SignedIn.tap(host, "Agree");
        host.await(() -> host.top() instanceof ActivityWelcome, 10000);
        host.top().findViewById(R.id.btnSignIn).performClick();
        host.run(500);
        assertTrue(host.top() instanceof ActivitySignIn);
        ((EditText) host.top().findViewById(R.id.etEmail)).setText("sdknew@example.com");
        ((EditText) host.top().findViewById(R.id.etPassword)).setText(BandJobs.PASSWORD);
        host.top().findViewById(R.id.btnSignIn).performClick();
        host.await(() -> host.top() instanceof ActivityAuthorize, 20000);

        assertTrue(host.top() instanceof ActivityAuthorize);
        // The client id from the original request reaches the authorise screen after sign-in.
        assertEquals("fitness-app", host.top().getIntent().getStringExtra("CLIENT_ID"));
    }

    @Test
    public void tokenRequestOfflineIsAnsweredNotConnected() throws Exception {
        SignedIn.user(host, "sdkoffline@example.com");
        // No active network, so the request is answered without showing the authorise screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        askForToken();
        host.await(() -> !replies.isEmpty(), 10000);

        assertEquals(300, replies.get(0).what);
        assertEquals("NOT CONNECTED TO INTERNET", replies.get(0).getData().getString("RESP5"));
        assertFalse(host.top() instanceof ActivityAuthorize);
    }

    /**
     * Sends a notification message, code 200, with a JSON payload. The payload holds a title,
     * text, a base64 band icon of 32 zero bytes, tray display on and a url content. packageName
     * names the app the notification claims to come from, and no replyTo is set.
     */
    private void sendNotification(String packageName, String title) throws Exception {
        Message m = Message.obtain(null, 200);
        Bundle b = new Bundle();
        b.putString("clientId", "fitness-app");
        b.putString("scope", "fitness");
        b.putString("packageName", packageName);
        b.putString("notification", new JSONObject().put("title", title).put("message", "5 km done")
                .put("encoded_nabu_icon", android.util.Base64.encodeToString(new byte[32], 0)).put("show_in_tray", true).put("encoded_small_icon", "")
                .put("encoded_large_icon", "").put("content_type", "url").put("content", "https://fitness.example/run")
                .toString());
        m.setData(b);
        bind().send(m);
        // One second lets the service handle the message before the next send or the checks.
        host.run(1000);
    }

    @Test
    public void notificationGoesToTheTrayAndTheBand() throws Exception {
        SignedIn.user(host, "sdknote@example.com");
        Band band = SignedIn.band("C4:11:22:33:46:01");
        assertTrue(SignedIn.connect(host, "C4:11:22:33:46:01"));
        // the sending app is com.example.fitness; a notification in another app's name is dropped
        ShadowBinder.setCallingUid(10123);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.example.fitness");
        // Claims another app's package, so it must reach neither the tray nor the band.
        sendNotification("com.example.other", "Not mine");
        sendNotification("com.example.fitness", "Run");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> inTray = new ArrayList<>();
        // Collects the titles of every notification now in the tray.
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            inTray.add(String.valueOf(shadowOf(n).getContentTitle()));
        }
        assertTrue(inTray.contains("Run"));
        assertFalse(inTray.contains("Not mine"));
        // the custom notification's header frames (0x31) carry the app's 16x16 icon
        host.await(() -> band.last(0x31) != null, 20000);
        assertNotNull(band.last(0x31));
    }

    @Test
    public void pairedBandsAreListedToTheAskingApp() throws Exception {
        SignedIn.user(host, "sdklist@example.com");
        SignedIn.band("C4:11:22:33:46:02");
        // The device-list request broadcast; the app answers with a broadcast of its own.
        app.sendBroadcast(new Intent("com.tallavik.android.nabu.devicelist.broadcast"));
        host.run(200);

        Intent answer = null;
        // Keeps the last sent broadcast that carries ADDRESSES, which is the app's answer.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.hasExtra("ADDRESSES")) answer = i;
        }
        assertNotNull(answer);
        // ADDRESSES is a JSON array whose first entry is the paired band; its band_id is the
        // address without colons.
        JSONObject band = new org.json.JSONArray(answer.getStringExtra("ADDRESSES")).getJSONObject(0);
        assertEquals("C41122334602", band.getString("band_id"));
        assertEquals("04", band.getString("model"));
    }
}
