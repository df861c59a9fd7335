package com.tallavik.android.nabuutility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.android.volley.RequestQueue;
import com.tallavik.android.nabu.api.volley.CustomVolley;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskQueue;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's host: does for the app what Android would do under Robolectric, and no more. It starts
 * the activities and services that the app starts, runs the JobIntentService work that it enqueues
 * (on a background thread, as Android does), fires its alarms when their time comes, delivers
 * activity results, and lets the main looper's time pass.
 */
public final class AppHost {
    /** Work that the app enqueued with JobIntentService.enqueueWork, with its component set. */
    static final List<Intent> enqueuedWork = new CopyOnWriteArrayList<>();
    /** The Volley queue of the app that the last host ran. */
    private static RequestQueue appQueue;
    private static final ThreadPoolExecutor bootloaderRadio = bootloaderRadio();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<Thread> workers = new ArrayList<>();

    public AppHost() {
        ShadowAlarmManager.setAutoSchedule(true);
        // Robolectric makes the manifest's receivers before the application's onCreate (Android
        // makes them when a broadcast comes), so CallReceiver's BLETaskUtils took no task queue.
        try {
            Field queue = BLETaskUtils.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            if (queue.get(BLETaskUtils.getInstance()) == null) queue.set(BLETaskUtils.getInstance(), BLETaskQueue.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A former test's app keeps its Volley queue running, and its replies come on the main
        // looper that every test shares: a new process has none of its requests, so they are
        // cancelled (a cancelled request's reply is dropped) and that queue stopped.
        RequestQueue queue = CustomVolley.getInstance().getRequestQueue();
        if (appQueue != null && appQueue != queue) {
            appQueue.cancelAll(request -> true);
            appQueue.stop();
        }
        appQueue = queue;
    }

    /** Starts the activity as the launcher would, then lets the app run for the given time. */
    public Activity launch(Intent intent, long millis) {
        start(intent, null);
        run(millis);
        return top();
    }

    /** The launcher's intent for the app. */
    public Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Lets the app's time pass in steps of 100 ms, doing Android's part after each step. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            awaitThreads();
            while (androidsPart()) {
                ShadowLooper.idleMainLooper();
                awaitThreads();
            }
        }
    }

    /**
     * The event bus hands background events to real threads, the DFU library runs on one of its
     * own and the bootloader stand-in answers on another: time on the main looper waits until they
     * have done what was handed to them (the poster's queue is empty and each of its threads parks
     * in it, the DFU thread isn't running, the radio has no answer queued or under way), as they
     * would keep up on a phone. The queue's lock is held while looking, so that no thread is
     * between taking an event and handling it.
     */
    private static void awaitThreads() {
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.yield()) {
            Object queue = backgroundQueue();
            if (queue == null) return; // no bus yet, so none of its threads
            synchronized (queue) {
                boolean busy = read(queue.getClass(), "head", queue) != null
                        || !bootloaderRadio.getQueue().isEmpty() || bootloaderRadio.getActiveCount() > 0;
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    String frames = java.util.Arrays.toString(t.getValue());
                    busy |= frames.contains("de.greenrobot.event.BackgroundPoster.run")
                            && !frames.contains("de.greenrobot.event.PendingPostQueue.poll");
                    busy |= t.getKey().getName().equals("IntentService[DfuBaseService]") && t.getKey().getState() == Thread.State.RUNNABLE;
                }
                if (!busy) return;
            }
        }
    }

    /** The executor of the bootloader stand-in's radio thread. */
    private static ThreadPoolExecutor bootloaderRadio() {
        try {
            return (ThreadPoolExecutor) read(Class.forName("standin.band.Bootloader"), "RADIO", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The background queue of the bus that BleEventBus holds; null until BleEventBus has installed its first bus. */
    private static Object backgroundQueue() {
        if (read(EventBus.class, "defaultInstance", null) == null) return null;
        Object bus = read(BleEventBus.class, "eventBus", BleEventBus.getInstance());
        Object poster = read(EventBus.class, "backgroundPoster", bus);
        return poster == null ? null : read(poster.getClass(), "queue", poster);
    }

    private static Object read(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs until the condition holds or the time is up, letting real time pass beside the app's (the
     * stand-ins, the event bus's threads and AsyncTasks run on real threads); true when it holds.
     */
    public boolean await(java.util.function.BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            runReal(100);
        }
        return condition.getAsBoolean();
    }

    /** Lets the app's time pass for this long, with real time beside it as in await. */
    public void runReal(long millis) {
        for (long t = 0; t < millis; t += 100) {
            run(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(new ComponentName(app, cls));
        return c == null ? null : (T) c.get();
    }

    /** Another app binds the service: Android creates it if it is not running and hands over its binder. */
    @SuppressWarnings("unchecked")
    public android.os.IBinder bind(Intent intent) throws ClassNotFoundException {
        ServiceController<? extends Service> c = services.get(intent.getComponent());
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
            services.put(intent.getComponent(), c);
        }
        return c.get().onBind(intent);
    }

    /** The user presses Back. */
    public void back() {
        top().onBackPressed();
        run(300);
    }

    private boolean androidsPart() {
        boolean did = false;
        ShadowApplication shadowApp = shadowOf(app);
        Map<Intent, Integer> forResult = new HashMap<>();
        for (ShadowActivity.IntentForResult r; top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            forResult.put(r.intent, r.requestCode);
        }
        for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; did = true) {
            start(i, forResult.containsKey(i) ? top() : null);
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            Activity a = stack.get(k).get();
            if (a.isFinishing() || a.isDestroyed()) {
                finish(k);
                did = true;
            }
        }
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; did = true) {
            startService(i);
        }
        for (Intent i; (i = shadowApp.getNextStoppedService()) != null; did = true) {
            ServiceController<? extends Service> c = services.remove(i.getComponent());
            if (c != null) c.destroy();
        }
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                // Android destroys it in a later message of the main thread, after what its thread
                // posted there before it stopped (DfuService's last progress broadcast).
                new android.os.Handler(Looper.getMainLooper()).post(e.getValue()::destroy);
                did = true;
            }
        }
        while (!enqueuedWork.isEmpty()) {
            runWork(enqueuedWork.remove(0));
            did = true;
        }
        workers.removeIf(w -> !w.isAlive());
        return did;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            if (intent.getComponent() == null) return; // no app of this machine handles it
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return; // another app's screen
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int k = stack.size() - 1; k >= 0 && stack.get(k).get().getClass() == cls; k--) {
                stack.remove(k).pause().stop().destroy();
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        if (caller != null) resultTo.put(c.get(), caller);
    }

    private void finish(int k) {
        ActivityController<? extends Activity> c = stack.remove(k);
        Activity a = c.get();
        boolean wasTop = k == stack.size();
        if (!a.isDestroyed()) c.pause().stop().destroy();
        Activity caller = resultTo.remove(a);
        if (caller != null && !caller.isDestroyed()) {
            ShadowActivity s = shadowOf(a);
            shadowOf(caller).receiveResult(a.getIntent(), s.getResultCode(), s.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null || !app.getPackageName().equals(name.getPackageName())) return;
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
                services.put(name, c);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        c.withIntent(intent).startCommand(0, 1);
    }

    private void runWork(Intent work) {
        try {
            Class<?> cls = Class.forName(work.getComponent().getClassName());
            ServiceController<? extends Service> c = Robolectric.buildService(cls.asSubclass(Service.class)).create();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            Thread t = new Thread(() -> {
                try {
                    onHandleWork.invoke(c.get(), work);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }, "work " + cls.getSimpleName());
            workers.add(t);
            t.start();
            // Android runs the work on a background thread; the main looper keeps running meanwhile.
            long end = System.currentTimeMillis() + Duration.ofSeconds(30).toMillis();
            while (t.isAlive() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                t.join(20);
            }
            new android.os.Handler(Looper.getMainLooper()).post(c::destroy);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows: the top dialog if one is showing, else the top activity's window. */
    public View screen() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** The texts of the screen's shown views, one a line. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        collect(screen(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Writes the screen as a PNG and its texts beside it. */
    public void capture(File dir) throws IOException {
        View v = screen();
        dir.mkdirs();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, "screen.txt").toPath(), texts().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the phone, once per test and before its app starts, the whole-hour zone in which the test
     * runs around midday, as a phone in that zone would have: what a test places relative to the clock
     * then falls on the day it expects. A JUnit listener, named in the pom.
     */
    public static class PhoneZone extends org.junit.runner.notification.RunListener {
        @Override
        public void testStarted(org.junit.runner.Description test) {
            int hoursToMidday = 12 - java.time.OffsetTime.now(java.time.ZoneOffset.UTC).getHour();
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(hoursToMidday)));
        }
    }

    /** Records JobIntentService work for the host to run, as the job scheduler would. */
    @Implements(JobIntentService.class)
    public static class ShadowJobIntentService extends org.robolectric.shadows.ShadowService {
        @Implementation
        protected static void enqueueWork(android.content.Context context, ComponentName component, int jobId, Intent work) {
            enqueuedWork.add(new Intent(work).setComponent(component));
        }
    }

    /** Android's Xml.parse runs on a native parser that Robolectric lacks: the JDK's SAX parser does its work. */
    @Implements(android.util.Xml.class)
    public static class ShadowXml {
        @Implementation
        protected static void parse(String xml, org.xml.sax.ContentHandler handler) throws org.xml.sax.SAXException {
            try {
                javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(handler);
                reader.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
            } catch (javax.xml.parsers.ParserConfigurationException | IOException e) {
                throw new org.xml.sax.SAXException(e);
            }
        }
    }
}
