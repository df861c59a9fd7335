/*
 * Runs queued server download jobs one at a time as a foreground service and writes the results to
 * local tables. onStartCommand and each finished job call executeNext. It peeks the head of the
 * shared ServerTaskQueue, starts that task's request with the callback chosen by its type, and
 * arms a 15-second timeout on a background Handler. A callback, or the timeout through run(),
 * calls processNext, which removes the head and starts the next task. Results are stored by
 * AsyncTasks that post BleEventBus events. Verify jobs also compare stored details with downloaded
 * totals and queue a fresh download for the first day that disagrees.
 */
package com.tallavik.android.nabu.controller.tape.server;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.base.db.SessionStore;
import com.tallavik.android.nabu.base.db.models.NabuFitness;
import com.tallavik.android.nabu.base.db.models.NabuFitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuSleep;
import com.tallavik.android.nabu.base.db.models.NabuSleepHistory;
import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepHistoryTableHelper;
import com.tallavik.android.nabu.base.utils.DateUtil;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.utility.NotificationCreator;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessDetailsFailedEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessDetailsSuccessEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistoryFailedEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistorySuccessEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadSleepDetailsFailedEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadSleepDetailsSuccessEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadSleepHistoryFailedEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadSleepHistorySuccessEvent;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServerTaskService extends Service implements Runnable {

    private static final int MAX_DAYS_PER_REQ = 365;
    private static final int REQUIRED_DAYS_TO_SYNC = 14;
    private static final int DAYS_PER_SLEEP_DETAILS_REQ = 7;
    /**
     * A ServerTask carries two of these numbers: mTaskType, which picks the response callback in
     * executeNext, and mTag, which picks post-processing in the callbacks. The same value can mean
     * different things in the two roles: as a type, 4 selects the sleep-history callback.
     */
    public static final int JOB_TYPE_FITNESS_DETAILS = 1;
    public static final int JOB_TYPE_FITNESS_HISTORY = 2;
    public static final int JOB_TYPE_ALL_FITNESS_HISTORY = 3;
    public static final int JOB_TYPE_SLEEP_DETAILS = 4;
    public static final int JOB_TYPE_SLEEP_HISTORY = 5;
    public static final int JOB_TYPE_VERIFY_SLEEP_DATA = 6;
    public static final int JOB_TYPE_VERIFY_FITNESS_DATA = 7;
    /**
     * Used only to format the day in the exception messages thrown by getSleepData and
     * getFitnessData.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

    /**
     * True from the moment executeNext starts a request until processNext runs. It keeps one
     * request in flight and lets a late timeout recognise that nothing is running.
     */
    private boolean mRunning;
    boolean enableLog = false;
    /**
     * Head task of the queue, reassigned by every executeNext. Anything that must outlive
     * processNext has to capture it first.
     */
    ServerTask mTask = null;

    RemoteFitnessDetailsTableHelper remoteFitnessDetailsTableHelper;
    RemoteFitnessHistoryTableHelper remoteFitnessHistoryTableHelper;
    RemoteSleepDetailsTableHelper remoteSleepDetailsTableHelper;
    RemoteSleepHistoryTableHelper remoteSleepHistoryTableHelper;

    RequestCallback<NabuFitness[]> mNabuFitnessCallback = new RequestCallback<NabuFitness[]>() {
        @Override
        public void onRequestSuccess(NabuFitness[] result) {
            // The AsyncTask keeps its own reference to the task, because processNext on the next
            // line peeks the following queued task into mTask.
            new AsyncPostDownloadedFitnessData(mTask).execute(result);
            processNext();
        }

        @Override
        public void onRequestFailed(String message) {
            // The failure event is built before processNext replaces mTask, so it names the task
            // that failed.
            mBleEventBus.post(new DownloadFitnessDetailsFailedEvent(mTask));
            processNext();
        }
    };

    RequestCallback<NabuFitnessHistory[]> mNabuFitnessHistoryCallback = new RequestCallback<NabuFitnessHistory[]>() {
        @Override
        public void onRequestSuccess(NabuFitnessHistory[] result) {
            // The table is emptied on the callback's thread before the insert task is started, so
            // an all-history job replaces the stored history instead of merging into it.
            if (mTask.mTag == ServerTaskService.JOB_TYPE_ALL_FITNESS_HISTORY) {
                remoteFitnessHistoryTableHelper.deleteAllData();
            }
            new AsyncPostDownloadedFitnessHistory(mTask).execute(result);
            // The tag, not the type, decides verification: the downloaded totals are checked
            // against stored fitness details.
            if (mTask.mTag == ServerTaskService.JOB_TYPE_VERIFY_FITNESS_DATA)
                new AsyncVerifyFitnessData().execute(result);
            processNext();
        }

        @Override
        public void onRequestFailed(String message) {
            // A failed history, sleep or sleep-history request posts no event; the queue simply
            // advances.
            processNext();
        }
    };

    RequestCallback<NabuSleep[]> mNabuSleepCallback = new RequestCallback<NabuSleep[]>() {

        @Override
        public void onRequestSuccess(NabuSleep[] result) {
            new AsyncPostDownloadedSleepData(mTask).execute(result);
            processNext();
        }

        @Override
        public void onRequestFailed(String message) {
            processNext();
        }
    };

    RequestCallback<NabuSleepHistory[]> mNabuSleepHistoryCallback = new RequestCallback<NabuSleepHistory[]>() {

        @Override
        public void onRequestSuccess(NabuSleepHistory[] result) {
            new AsyncPostDownloadedSleepHistory(mTask).execute(result);
            // Only a sleep-history request tagged for verification compares the totals with stored
            // sleep details.
            if (mTask.mTag == ServerTaskService.JOB_TYPE_VERIFY_SLEEP_DATA)
                new AsyncVerifySleepData().execute(result);
            processNext();
        }

        @Override
        public void onRequestFailed(String message) {
            processNext();
        }
    };

    public ServerTaskService() {

        // The timeout handler runs on this thread's looper, so run() executes off the main thread;
        // onDestroy quits this looper.
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCreator.createNotificationChannel(getApplication());
        // The service runs in the foreground with the notification from NotificationCreator while
        // jobs are processed.
        startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        // Dropping every callback and message cancels a pending timeout, so run() cannot advance
        // the queue after the task is removed.
        mHandler.removeCallbacksAndMessages(null);
        mBleEventBus.unregister(this);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each helper is fetched once per service instance; later start commands reuse it.
        if (remoteFitnessDetailsTableHelper == null)
            remoteFitnessDetailsTableHelper = DbModule.getInstance().provideFitnessDetailsTableHelper(this);
        if (remoteFitnessHistoryTableHelper == null)
            remoteFitnessHistoryTableHelper = DbModule.getInstance().provideFitnessHistoryTableHelper(this);
        if (remoteSleepDetailsTableHelper == null)
            remoteSleepDetailsTableHelper = DbModule.getInstance().provideSleepDetailsTableHelper(this);
        if (remoteSleepHistoryTableHelper == null)
            remoteSleepHistoryTableHelper = DbModule.getInstance().provideSleepHistoryTableHelper(this);
        // A start command arriving while a request is in flight changes nothing, because
        // executeNext returns early.
        executeNext();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    private void executeNext() {
        if (mRunning) {
            return;
        }

        // The task is peeked, not removed, so it stays at the head while its request runs, and
        // processNext removes exactly this task.
        mTask = (ServerTask) mQueue.peek();

        if (mTask != null) {
            if (enableLog) Logger.d("Task = " + mTask);

            mRunning = true;
            // Types 3 and 4 match the numbers ServerTaskUtils passes as a type (sleep details and
            // sleep history), not the JOB_TYPE_ names of the same value. Any other type starts no
            // request, and the task stays at the head until the timeout removes it.
            switch (mTask.mTaskType) {
                case JOB_TYPE_FITNESS_DETAILS:
                    mTask.execute(mNabuFitnessCallback);
                    break;

                case JOB_TYPE_FITNESS_HISTORY:
                    mTask.execute(mNabuFitnessHistoryCallback);
                    break;

                // sleep details request
                case 3:
                    mTask.execute(mNabuSleepCallback);
                    break;

                // sleep history request
                case 4:
                    mTask.execute(mNabuSleepHistoryCallback);
                    break;
            }

            // The timer is armed after the request has started, so even a request that never calls
            // back is dropped after TASK_TIMEOUT.
            setTimeBomb(TASK_TIMEOUT);
        } else {
            if (enableLog) Logger.i("Queue is Empty. No Action Required");
        }
    }

    /**
     * 15 × 1,000 = 15,000 ms allowed per task before run() moves on.
     */
    long TASK_TIMEOUT = 15 * DateUtils.SECOND_IN_MILLIS;
    Handler mHandler;

    /**
     * @param timeInterval
     *            After this time the Current Task will be Considered as Failed
     */
    private void setTimeBomb(long timeInterval) {
        try {
            // Removing before posting keeps at most one pending timeout, so each new task restarts
            // the 15-second countdown.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, timeInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processNext() {
        mRunning = false;
        // This assumes the head is the task that just finished, which holds because executeNext
        // only peeks.
        mQueue.remove();
        executeNext();
    }

    @Override
    public void run() {
        // Task timed out; move on to the next one
        if (mRunning) {
            // A timeout left over after the queue drained finds mRunning false and does nothing.
            processNext();
        }
    }

    BleEventBus mBleEventBus = BleEventBus.getInstance();
    ServerTaskQueue mQueue = ServerTaskQueue.getInstance();

    /**
     * Stores downloaded fitness details off the main thread, then posts success on the main
     * thread.
     */
    private class AsyncPostDownloadedFitnessData extends AsyncTask<NabuFitness[], Void, Void> {
        ServerTask mTask;
        public AsyncPostDownloadedFitnessData(ServerTask task) {
            mTask = task;
        }

        @Override
        protected Void doInBackground(NabuFitness[]... nabuSensorDatas) {
            // This checks the varargs array, which execute(result) always fills with exactly one
            // element, so a null or empty result still reaches putData.
            if (nabuSensorDatas != null && nabuSensorDatas.length >= 1) {
                remoteFitnessDetailsTableHelper.putData(nabuSensorDatas[0]);
            } else {
                mBleEventBus.post(new DownloadFitnessDetailsFailedEvent(mTask));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mBleEventBus.post(new DownloadFitnessDetailsSuccessEvent(mTask));
        }
    }

    private class AsyncPostDownloadedFitnessHistory extends AsyncTask<NabuFitnessHistory[], Void, Void> {
        ServerTask mTask;
        /**
         * Set in doInBackground when storing fails and read in onPostExecute to suppress the
         * success event.
         */
        boolean mFailed;
        public AsyncPostDownloadedFitnessHistory(ServerTask task) {
            mTask = task;
        }

        @Override
        protected Void doInBackground(NabuFitnessHistory[]... nabuSensorDatas) {
            if (nabuSensorDatas != null && nabuSensorDatas.length >= 1) {
                try{
                    remoteFitnessHistoryTableHelper.putData(nabuSensorDatas[0]);
                }catch (Exception e){
                    e.printStackTrace();
                    mFailed = true;
                    // Unlike the sleep failure events, this one carries no task.
                    mBleEventBus.post(new DownloadFitnessHistoryFailedEvent());
                }
            } else {
                mBleEventBus.post(new DownloadFitnessHistoryFailedEvent());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!mFailed)
                mBleEventBus.post(new DownloadFitnessHistorySuccessEvent(mTask));
        }
    }

    private class AsyncPostDownloadedSleepData extends AsyncTask<NabuSleep[], Void, Void> {
        ServerTask mTask;
        boolean mFailed;
        public AsyncPostDownloadedSleepData(ServerTask task) {
            mTask = task;
        }

        @Override
        protected Void doInBackground(NabuSleep[]... nabuSensorDatas) {
            // This checks the array inside the varargs. An empty or null sleep result is reported
            // as failed, and no success event follows.
            if (nabuSensorDatas[0] != null && nabuSensorDatas[0].length >= 1) {
                try {
                    remoteSleepDetailsTableHelper.putData(nabuSensorDatas[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    mFailed = true;
                    mBleEventBus.post(new DownloadSleepDetailsFailedEvent(mTask));
                }
            } else {
                mFailed = true;
                mBleEventBus.post(new DownloadSleepDetailsFailedEvent(mTask));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!mFailed)
                mBleEventBus.post(new DownloadSleepDetailsSuccessEvent(mTask));
        }
    }

    private class AsyncPostDownloadedSleepHistory extends AsyncTask<NabuSleepHistory[], Void, Void> {
        ServerTask mTask;
        boolean mFailed;
        public AsyncPostDownloadedSleepHistory(ServerTask task) {
            mTask = task;
        }

        @Override
        protected Void doInBackground(NabuSleepHistory[]... nabuSleep) {
            // An empty or null history counts as failed. Exceptions from putData are not caught
            // here.
            if (nabuSleep[0] != null && nabuSleep[0].length >= 1) {
                remoteSleepHistoryTableHelper.putData(nabuSleep[0]);
            } else {
                mFailed = true;
                mBleEventBus.post(new DownloadSleepHistoryFailedEvent(mTask));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!mFailed)
                mBleEventBus.post(new DownloadSleepHistorySuccessEvent(mTask));
        }
    }

    /**
     * Recounts stored per-sample sleep states for each downloaded history day and forces a sleep
     * re-download for the first day whose totals disagree.
     */
    private class AsyncVerifySleepData extends AsyncTask<NabuSleepHistory[], Void, Void> {
        @Override
        protected Void doInBackground(NabuSleepHistory[]... histories) {
            // Days are checked in order and the loop returns at the first mismatch, so one verify
            // run queues at most one re-download.
            for (NabuSleepHistory history : histories[0]) {
                List<SleepDetails> list;
                // With an empty band id there is no lookup, and the else-if below is also false,
                // so such a day is skipped.
                if (!TextUtils.isEmpty(history.bandId))
                    list = remoteSleepDetailsTableHelper.getSleepDetails(history);
                else
                    list = null;

                if (list != null && list.size() > 0) {
                    int goodSleep = 0, badSleep = 0, awake = 0;
                    int length;
                    for (SleepDetails details : list) {
                        length = details.getData().size();
                        // Each sample counts as 0 good sleep, 1 bad sleep or 2 awake, and other
                        // values are ignored. For example, samples 0,0,1,2,2 give goodSleep 2,
                        // badSleep 1 and awake 2; a stored goodSleep of 3 triggers a re-download.
                        for (int state : details.getData()) {
                            switch (state) {
                                case 2:
                                    awake++;
                                    break;
                                case 1:
                                    badSleep++;
                                    break;
                                case 0:
                                    goodSleep++;
                                    break;
                            }
                        }
                    }
                    if (history.goodSleep != goodSleep ||
                            history.badSleep != badSleep ||
                            history.awake != awake) {
                        if (enableLog) Logger.e("!!!!!!!!!!!InValidSleepData!!!!!!!!!!!!!!!!");
                        // startDate is in seconds and is multiplied by 1000 for millisecond dates.
                        // force is true, so getSleepData does not throw.
                        getSleepData(history.startDate * 1000L, true);
                        return null;
                    } else {
                        if (enableLog) Logger.e("^^^^^^^^^^^ValidSleepData^^^^^^^^^^^^^^^^");
                    }
                } else if (!TextUtils.isEmpty(history.bandId) && (history.goodSleep != 0 ||
                        history.badSleep != 0 ||
                        history.awake != 0)) {
                    if (enableLog) Logger.e("!!!!!!!!!!!InValidSleepData!!!!!!!!!!!!!!!!>>>>");
                    getSleepData(history.startDate * 1000L, true);
                    return null;
                }
            }
            return null;
        }

        /**
         * Queues a sleep-details download ending at the close of startDate's day.
         */
        public void getSleepData(long startDate, boolean force) {
            if (startDate != DateUtil.getStartOfToday()) { //Shouldn't get for today
                List<SleepDetails> list = remoteSleepDetailsTableHelper.getSleepDetails(TimeUtils.getStartOfDay(ServerTaskService.this, startDate),
                        TimeUtils.getEndOfDay(ServerTaskService.this, startDate));
                SleepDetails latest = remoteSleepDetailsTableHelper.getLatestSleepDetails();
                // The throw happens only when details already exist for a day other than the
                // latest stored one and force is false. Both callers pass true.
                if (list != null && list.size() > 0 && startDate != DateUtil.getStartOfDay(latest.timestamp)) {
                    if (force == false)
                        throw new RuntimeException("SleepDetails is available for " + sdf.format(new Date(startDate)));
                }
                long lastFetchedDate = SessionStore.getSleepServerCallNeededTimeStamp(ServerTaskService.this);
                // Inside the outer check startDate is never today, so this condition holds and the
                // else branch below sets prevDate.
                if (startDate != DateUtil.getStartOfToday() || (startDate != lastFetchedDate && Utility.isNetworkConnected(ServerTaskService.this))) {
                    //Query for Previous Days data
                    long prevDate;
                    if (startDate == DateUtil.getStartOfToday()) {
                        SessionStore.setSleepServerCallNeededTimeStamp(ServerTaskService.this, startDate);
                        prevDate = startDate;
                    } else {
                        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms fits in int. The request spans
                        // the seven days before startDate through the end of startDate's day.
                        prevDate = startDate - 7 * 24 * 60 * 60 * 1000;
                    }
                    ServerTaskUtils.getInstance().downloadSleepData(ServerTaskService.this, DateUtil.convertToNabuTime(prevDate),
                            DateUtil.convertToNabuTime(DateUtil.getEndOfDay(startDate)));
                }
            }
        }
    }

    /**
     * Compares each downloaded fitness history day with sums over stored fitness details and
     * forces a re-download for the first day that differs.
     */
    private class AsyncVerifyFitnessData extends AsyncTask<NabuFitnessHistory[], Void, Void> {
        @Override
        protected Void doInBackground(NabuFitnessHistory[]... histories) {
            for (NabuFitnessHistory history : histories[0]) {
                if (history.startDate != DateUtil.getStartOfToday()) {
                    // The window starts at startDate in milliseconds and ends 86,400,000 − 300,000
                    // = 86,100,000 ms later, five minutes short of a full day.
                    Cursor cursor = remoteFitnessDetailsTableHelper.getFitnessDetailsNumbers(history.bandId, history.startDate * 1000L,
                            history.startDate * 1000L + DateUtils.DAY_IN_MILLIS - 5 * DateUtils.MINUTE_IN_MILLIS);
                    if (cursor.moveToFirst()) {
                        // The float sums are truncated before comparing, so 1234.9 steps counts as
                        // 1234.
                        int steps = (int) cursor.getFloat(0);
                        int distance = (int) cursor.getFloat(1);
                        int calories = (int) cursor.getFloat(2);
                        if (history.fitness.steps != steps ||
                                history.fitness.distanceWalked != distance ||
                                history.fitness.calories != calories) {
                            if (enableLog) Logger.e("!!!!!!!!!!!InValidFitnessData!!!!!!!!!!!!!!!!");
                            // The cursor is closed before the early return, because the close
                            // below is skipped on that path.
                            cursor.close();
                            getFitnessData(history.startDate * 1000L, true);
                            return null;
                        } else {
                            if (enableLog) Logger.e("^^^^^^^^^^^ValidFitnessData^^^^^^^^^^^^^^^^");
                        }
                    }
                    cursor.close();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        private void getFitnessData(long startDate, boolean force) {
            // This window ends DAY_IN_MILLIS − 5, i.e. 86,399,995 ms after startDate. The three
            // column sums are added into one number that tells whether any data exists.
            Cursor cursor = remoteFitnessDetailsTableHelper.getFitnessDetailsNumbers(startDate, startDate + DateUtils.DAY_IN_MILLIS - 5);
            long numbers = 0;
            if (cursor.moveToFirst()) {
                numbers = (long) (cursor.getFloat(0) + cursor.getFloat(1) + cursor.getFloat(2));
            }
            cursor.close();
            // The throw happens only when data exists for a past day and force is false. The
            // caller passes true.
            if (numbers > 0 && startDate != DateUtil.getStartOfToday()) {
                if (force == false)
                    throw new RuntimeException("Data is available for " + sdf.format(new Date(startDate)));
            }
            long lastFetchedDate = SessionStore.getFitnessServerCallNeededTimeStamp(ServerTaskService.this);
            // A past day is always requested. Today is requested only when its start differs from
            // the recorded timestamp and the network is up. Recording today before queuing stops
            // repeat requests for the same day.
            if (startDate != DateUtil.getStartOfToday() || (startDate != lastFetchedDate && Utility.isNetworkConnected(ServerTaskService.this))) {
                if (startDate == DateUtil.getStartOfToday())
                    SessionStore.setFitnessServerCallNeededTimeStamp(ServerTaskService.this, startDate);
                // The end bound 0 becomes 0 seconds in the queued ServerTask.
                ServerTaskUtils.getInstance().downloadFitnessData(ServerTaskService.this, DateUtil.convertToNabuTime(startDate),
                        0);
            }
        }
    }

    /**
     * Creates a Handler whose handleMessage ignores every message, once the looper is prepared.
     */
    private class MyHandlerThread extends HandlerThread {

        Handler handler;

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                }
            };
        }
    }
}
