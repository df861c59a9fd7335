// Stand-in for the Facebook SDK (no registry serves the version the app is written for): every
// login is granted with a random token, handed to the callback through its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0x7B01;
    private static final String EXTRA_TOKEN = "login_token";
    private static final String EXTRA_USER_ID = "login_user_id";
    private static final String EXTRA_EXPIRES = "login_expires";
    /** How long a granted token lasts. */
    private static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(60);

    private static LoginManager instance;

    /** Where the login result goes: the manager of the last registered callback. */
    private CallbackManager mCallbackManager;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    private LoginManager() {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID), new Date(data.getLongExtra(EXTRA_EXPIRES, 0)));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /**
     * Grants the login: the result reaches the callback on the main thread, after the caller
     * returns, as a login screen's result would.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        data.putExtra(EXTRA_USER_ID, String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE)));
        data.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME);
        final CallbackManager callbackManager = mCallbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbackManager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }
}
