/*
 * Sets up app-wide services once per process start. It stores a user agent, initializes the Volley
 * wrapper, crash reporting and logging, and creates the BLE, server and notification task queues.
 * It then registers itself with the activity state checker to hear foreground and background
 * changes. The binding returned by that registration is kept so it can be released on termination.
 */
package com.tallavik.android.nabuutility.application;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.volley.CustomVolley;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskQueue;
import com.tallavik.android.nabu.controller.tape.notification.NotificationTaskQueue;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskQueue;
import com.tallavik.android.nabu.controller.utils.ActvityStateChecker;
import com.tallavik.android.nabuutility.utils.UserAgentUtil;

import io.fabric.sdk.android.Fabric;

public class CustomApplication extends MultiDexApplication implements
        ActvityStateChecker.Listener {

    /**
     * Gates the foreground and background log lines; while false, both callbacks do nothing.
     */
    boolean enableLog = false;
    private ActvityStateChecker.Binding listenerBinding;

    @Override
    public void onCreate() {
        super.onCreate();
        UserAgentUtil.saveUserAgent(this);
        CustomVolley.getInstance().init(this);

        Fabric.with(this, new Crashlytics());
        Logger.addLogAdapter(new AndroidLogAdapter());
        BLETaskQueue.create(this);
        ServerTaskQueue.create(this);
        NotificationTaskQueue.create(this);
        // The checker is initialized here, before the listener is added to it on the next line.
        ActvityStateChecker.init(this);
        listenerBinding = ActvityStateChecker.get(this).addListener(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the listener registration made at the end of onCreate.
        listenerBinding.unbind();
    }

    @Override
    public void onBecameForeground() {
        if (enableLog) Logger.i("App launched in foreground");
    }

    @Override
    public void onBecameBackground() {
        if (enableLog) Logger.i("App went to background");
    }
}
