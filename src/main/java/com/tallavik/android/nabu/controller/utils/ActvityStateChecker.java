/*
 * Lifecycle callbacks, registered once on the Application, keep a count of started activities and
 * a foreground flag, and tell the listeners when the flag flips. AppUtils reads the flag through
 * isForeground. addListener returns a Binding whose unbind removes that listener again.
 */
package com.tallavik.android.nabu.controller.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started. The app is in the foreground from the first
 * started activity until the last one stops; a stop for a configuration change does not count.
 */
public class ActvityStateChecker implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public interface Binding {
        void unbind();
    }

    private static ActvityStateChecker instance;

    /**
     * Copy-on-write, so a listener may unbind itself during a callback without breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    /**
     * Volatile so that threads other than the main thread see the latest value.
     */
    private volatile boolean foreground;

    public static void init(Application application) {
        if (instance == null) {
            instance = new ActvityStateChecker();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static ActvityStateChecker get(Application application) {
        init(application);
        return instance;
    }

    boolean isForeground() {
        return foreground;
    }

    public Binding addListener(final Listener listener) {
        listeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                listeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the first start after the app went to the background notifies listeners; later
        // starts just raise the count.
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // On rotation the old activity stops with isChangingConfigurations true, so the count
        // drops from 1 to 0 but foreground stays true. The new activity's start then brings the
        // count back to 1 without notifying anyone.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
