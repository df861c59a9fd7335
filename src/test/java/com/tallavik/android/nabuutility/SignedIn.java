package com.tallavik.android.nabuutility;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSignIn;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskQueue;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.tape.notification.NotificationTaskQueue;
import com.tallavik.android.nabu.controller.tape.notification.NotificationTaskUtils;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskQueue;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskUtils;
import com.tallavik.android.nabu.controller.utils.ActvityStateChecker;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.band.Band;
import standin.server.Servers;

/**
 * Leaves the app as its own sign-in and pairing leave it: an account signed in through AsyncSignIn,
 * and a band (the stand-in) in the paired list with its PIN, id and settings.
 */
public final class SignedIn {
    private SignedIn() {
    }

    /** A phone with Bluetooth on, and the app's singletons as a new process would have them after the application started. */
    public static void freshProcess() throws ReflectiveOperationException {
        // A new process has none of the former one's threads: what the former test's app still
        // runs (its AsyncTasks, event and service threads) ends first, so that it can't sign the
        // new user out.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            boolean busy = pool.getActiveCount() > 0;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                busy |= t.getKey() != Thread.currentThread() && Arrays.toString(t.getValue()).contains("com.tallavik.");
            }
            if (!busy) break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each test has a new Application in the same class loader, and the task queues keep the
        // first one's context: they and the helpers holding them are made again for this one, as
        // the application's onCreate makes them in a new process. (Robolectric also makes the
        // manifest's receivers before that onCreate, so CallReceiver's field made BLETaskUtils
        // before its queue existed.)
        Application application = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{BLETaskQueue.class, ServerTaskQueue.class, NotificationTaskQueue.class,
                BLETaskUtils.class, ServerTaskUtils.class, NotificationTaskUtils.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BLETaskQueue.create(application);
        ServerTaskQueue.create(application);
        NotificationTaskQueue.create(application);
        // the services of a former test stay registered with the app's event bus: a new process
        // starts with an empty one
        Field bus = BleEventBus.class.getDeclaredField("eventBus");
        bus.setAccessible(true);
        bus.set(BleEventBus.getInstance(), EventBus.builder().build());
        // the foreground tracker a former one registered with, likewise
        Field checker = ActvityStateChecker.class.getDeclaredField("instance");
        checker.setAccessible(true);
        checker.set(null, null);
        ActvityStateChecker.init((Application) RuntimeEnvironment.getApplication());
        // and the account SDK keeps its session in memory as well as in the (new) data directory
        Field api = APIModule.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
        Field sdk = SynapseSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        BandJobs.phone();
    }

    /** Registers the account on the stand-in and signs in through the app's AsyncSignIn. */
    public static void user(AppHost host, String email) throws ReflectiveOperationException {
        freshProcess();
        Servers.register(email, BandJobs.PASSWORD, true);
        Context app = RuntimeEnvironment.getApplication();
        AtomicBoolean done = new AtomicBoolean();
        new AsyncSignIn(new WeakReference<>(app), email, BandJobs.PASSWORD, new AsyncTaskListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError("sign-in failed: " + message);
            }
        }).execute();
        if (!host.await(done::get, 30000)) throw new AssertionError("sign-in did not finish");
    }

    /** Starts the sync as the main screen does and lets it run until the band is connected and authenticated. */
    public static boolean connect(AppHost host, String address) {
        Context app = RuntimeEnvironment.getApplication();
        ContextCompat.startForegroundService(app, new Intent(app, SyncService.class));
        return host.await(() -> AppSingleton.getInstance().getConnectedDevice().contains(address), 30000);
    }

    /** A model 04 band at the address, paired to the signed-in user as ActivitySetup leaves it. */
    public static Band band(String address) {
        Context app = RuntimeEnvironment.getApplication();
        Band band = new Band(address, "04", false).user(APIModule.getInstance().provideSynapseService().getId(app));
        band.advertise();
        PairedBand.store(new WearableDevice(WearableDevice.NABU_REFRESH_SERVICE_UUID), band, address, "04");
        return band;
    }

    /** The user taps the shown view with this text on the screen; false when there is none. */
    public static boolean tap(AppHost host, String text) {
        return tap(host, host.screen(), text);
    }

    private static boolean tap(AppHost host, android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) {
            v.performClick();
            host.run(500);
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (tap(host, ((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
