package com.tallavik.android.nabuutility;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.widget.EditText;

import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.signin.ActivitySignIn;

import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.Servers;

/** A user signed in through the app's own sign-in screen, as the data jobs need one. */
public final class SignedInUser {
    public static final String PASSWORD = "secret12";

    private SignedInUser() {
    }

    /**
     * Registers a verified account on the account stand-in, then signs it in on the sign-in screen
     * with the permissions granted and notification access on, and waits for the main screen.
     */
    public static Account signIn(AppHost host, String email) {
        return signIn(host, Servers.register(email, PASSWORD, true));
    }

    /** Signs in an account registered before (with PASSWORD), e.g. one given bands first. */
    public static Account signIn(AppHost host, Account account) {
        String email = account.email;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.tallavik.android.nabu.controller.services.AndroidNotificationService");
        Activity signIn = host.launch(new android.content.Intent(app, ActivitySignIn.class), 300);
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(PASSWORD);
        signIn.findViewById(R.id.btnSignIn).performClick();
        if (!await(host, () -> host.top() instanceof ActivityMain, 20)) {
            throw new AssertionError("sign-in did not reach the main screen: " + host.texts());
        }
        return account;
    }

    /**
     * Lets the app run until the condition holds, for at most the given real seconds: the servers
     * answer in real time, so the app's time passes no faster than about ten times real time.
     */
    public static boolean await(AppHost host, java.util.function.BooleanSupplier condition, int seconds) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            host.run(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }
}
