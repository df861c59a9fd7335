/*
 * Runs queued BLE tasks one at a time inside a foreground service and turns GATT results into
 * app-level events on BleEventBus. executeNext peeks at the head of the shared BLETaskQueue,
 * refreshes any time payload, starts the task and arms a timeout. The task stays in the queue
 * until processNext removes it and, 50 ms later on the main looper, starts the next one. GATT
 * results arrive as bus events: reads and writes are first routed by characteristic UUID and first
 * byte into specific success or failure events, then reported to mCallback, which ends the running
 * task. Notifications only post events and never advance the queue, while a disconnect or
 * Bluetooth switching off empties the queue. The mRunning flag is shared by executeNext,
 * processNext, the event handlers and the timeout, and keeps a second task from starting while one
 * is in flight.
 */
package com.tallavik.android.nabu.controller.tape.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.events.BLEErrorEvent;
import com.tallavik.android.nabu.ble.events.CharacteristicChangedEvent;
import com.tallavik.android.nabu.ble.events.CharacteristicEvent;
import com.tallavik.android.nabu.ble.events.CharacteristicReadEvent;
import com.tallavik.android.nabu.ble.events.CharacteristicWriteEvent;
import com.tallavik.android.nabu.ble.events.DescriptorWriteEvent;
import com.tallavik.android.nabu.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.nabu.ble.events.ServiceDiscoveredEvent;
import com.tallavik.android.nabu.ble.utility.NotificationCreator;
import com.tallavik.android.nabu.ble.utility.UUIDUtils;
import com.tallavik.android.nabu.controller.device.events.ActivateBootloaderFailedEvent;
import com.tallavik.android.nabu.controller.device.events.ActivateBootloaderSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.AlarmReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.AlarmWriteFailedEvent;
import com.tallavik.android.nabu.controller.device.events.AlarmWriteSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationFailedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionFailedEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.DataReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.DeviceIDReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.DisconnectionedEvent;
import com.tallavik.android.nabu.controller.device.events.DynamicIconWriteFailedEvent;
import com.tallavik.android.nabu.controller.device.events.DynamicIconWriteSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.FitnessSummaryReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.FitnessTimeStampReceievedEvent;
import com.tallavik.android.nabu.controller.device.events.GattFailedEvent;
import com.tallavik.android.nabu.controller.device.events.HandshakeReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.HidReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.LiveFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.MainTimeReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.PinGenerationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.PinReadFailedEvent;
import com.tallavik.android.nabu.controller.device.events.PinReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.SerialNumberReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.SettingsReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.SystemInfoReadFailedEvent;
import com.tallavik.android.nabu.controller.device.events.SystemInfoReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.TaskCancelledEvent;
import com.tallavik.android.nabu.controller.device.events.TimePreferenceReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.TodaySummaryReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.WorldTimeReceivedEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.system.events.BluetoothStateChangedEvent;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.VerifyCode;
import com.tallavik.synapsesdk.UserDataV7;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Implements BLETask.Callback so the running task can report its outcome back here, and Runnable
 * so the service itself is the timeout callback posted on mHandler.
 */
public class BLETaskService extends Service implements BLETask.Callback, Runnable {

    /**
     * Holds the task that executeNext peeked from the queue. It is still the queue head while it
     * runs, and it keeps its value after completion, so run reads its address.
     */
    BLETask mTask = null;
    BLETask.Callback mCallback = this;
    /**
     * True from the moment a task is started until processNext ends it. It is read and written
     * from main-looper callbacks and from the bus handlers, hence volatile.
     */
    private volatile boolean mRunning;

    /**
     * Bound to the main looper, so the timeout and every delayed executeNext run on the main
     * thread whichever thread posted them.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    boolean enableLog = false;
    /**
     * Milliseconds a task may run before run cancels it and moves the queue on.
     */
    long TASK_TIMEOUT = 10000;
    /**
     * yy and yyyy are used together in adjustNemoTime to widen a two-digit year into a four-digit
     * one with SimpleDateFormat's century rule.
     */
    final SimpleDateFormat yy = new SimpleDateFormat("yy", Locale.UK);
    final SimpleDateFormat yyyy = new SimpleDateFormat("yyyy", Locale.UK);

    BleEventBus mBleEventBus = BleEventBus.getInstance();
    BLETaskQueue mQueue = BLETaskQueue.getInstance();

    SynapseService mSynapseService = APIModule.getInstance().provideSynapseService();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService and
        // onStartCommand.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");

        super.onTaskRemoved(rootIntent);
        // Drops the pending timeout and any scheduled executeNext so no task starts after the
        // app's task is removed.
        mHandler.removeCallbacksAndMessages(null);
        mBleEventBus.unregister(this);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCreator.createNotificationChannel(getApplication());
        // The service runs in the foreground with a notification from NotificationCreator; the
        // channel must exist first, hence the call order.
        startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        // After registering, the onEventBackgroundThread methods below receive the GATT and
        // Bluetooth state events posted on the bus.
        mBleEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        // Queued tasks are discarded when the service is destroyed; they are not carried over to a
        // later instance.
        BLETaskQueue.getInstance().removeAll();
        mBleEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command only nudges the queue; if a task is already running, executeNext
        // returns at once, so repeated starts are harmless.
        executeNext();
        return START_STICKY;
    }

    private void executeNext() {
        // Only one task runs at a time; the next one is started by processNext once this one
        // completes, fails or times out.
        if (mRunning) return;
        // peek rather than poll: the task stays at the head so processNext can remove it after
        // completion and other code still sees it queued.
        mTask = mQueue.peek();
        if (mTask != null) {
            if (enableLog) {
                Logger.d("Task = " + mTask);
            }
            // The flag is set before execute so a callback that fires during execute still finds
            // the task running and advances the queue.
            mRunning = true;
            mCallback = this;
            // Both time rewrites run right before execution so the bytes sent reflect the moment
            // of sending, not the moment the task was queued.
            adjustTime();
            adjustNemoTime();
            mTask.execute(this);
            // The timeout is armed after execute; if no result arrives within TASK_TIMEOUT, run
            // cancels the task.
            setTimeBomb(TASK_TIMEOUT);
        } else {
            if (enableLog) {
                Logger.i("No mTask in queue. Waiting for next mTask. No action required.");
            }
        }
    }

    private void adjustTime() {
        // Only tasks whose payload starts with 0x67 are rebuilt; any other task, or one with no
        // data, is left untouched.
        if (mTask == null || mTask.mData == null || (mTask.mData[0] != 0x67))
            return;

        // The user's saved timezone ID is preferred; an empty or missing one falls back to the
        // phone's default zone.
        UserDataV7 currentUserData = AppSingleton.getInstance().getSDKUserData(this);

        // The clock fields are taken in GMT; the zone only supplies the offset bytes appended at
        // the end.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        TimeZone timeZone;

        if (currentUserData == null || TextUtils.isEmpty(currentUserData.GetTimezone()))
            timeZone = TimeZone.getDefault();
        else {
            try {
                timeZone = TimeZone.getTimeZone(currentUserData.GetTimezone());
            } catch (Exception e) {
                timeZone = TimeZone.getDefault();
            }
        }

        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        // The offset is raw plus DST savings when the zone is in daylight time now. Example: a
        // zone at +5:30 with no DST gives 19800000 ms, which is 330 minutes, sign byte 0 and
        // offset bytes 0x01 0x4A.
        long offset = timeZone.getRawOffset();
        long dstOffset = timeZone.inDaylightTime(calendar.getTime()) ? timeZone.getDSTSavings() : 0;
        byte timeZoneSign = offset >= 0L ? (byte) 0 : (byte) 1;
        short utc = (short) TimeUnit.MILLISECONDS.toMinutes(Math.abs(offset + dstOffset));

        // ByteBuffer writes big-endian by default, so result[0] is the high byte of the minute
        // count.
        ByteBuffer b = ByteBuffer.allocate(2);
        b.putShort(utc);
        byte[] result = b.array();

        // The payload is replaced by a fresh 14-byte array, whatever length the queued data had.
        mTask.mData = new byte[]{0x67, 0x0E, 0x00, 0x01, (byte) year, (byte) month, (byte) date, (byte) day,
                (byte) hour, (byte) min, (byte) sec, timeZoneSign, result[0], result[1]};
    }

    // Shifts the queued time by the delay the task spent waiting in the queue
    private void adjustNemoTime() {
        if (mTask == null || mTask.mData == null || (mTask.mData[0] != 0x79))
            return;

        // Bytes 15, 13 and 14 give the sign, hours and minutes of the zone, built into an ID such
        // as GMT+05:30 when byte 15 is 0, 13 is 5 and 14 is 30; any nonzero sign byte yields a
        // minus sign.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                mTask.mData[15] == 0 ? "+" : "-", mTask.mData[13], mTask.mData[14])));

        try {
            // Byte 6 holds a two-digit year; parsing it with the yy pattern and formatting with
            // yyyy expands it to a full year so Calendar can roll across year ends.
            Date nemoDate = yy.parse(String.format(Locale.UK, "%02d", mTask.mData[6]));
            int nemoYear = Integer.valueOf(yyyy.format(nemoDate));
            int nemoMonth = mTask.mData[7];
            int nemoDay = mTask.mData[8];
            int nemoHour = mTask.mData[9];
            int nemoMin = mTask.mData[10];
            int nemoSec = mTask.mData[11];
            // Calendar months are zero-based, so byte 7, stored as 1 to 12, is lowered here and
            // raised again when written back.
            calendar.set(nemoYear, nemoMonth - 1, nemoDay, nemoHour, nemoMin, nemoSec);
            // Adds the time the task waited since timeCreated plus 300 ms. Example: a stored
            // 23:59:59 with 1500 ms of waiting gets 1800 ms added and becomes 00:00:00 of the next
            // day, so the date and weekday bytes change too.
            calendar.add(Calendar.MILLISECOND, (int) (System.currentTimeMillis() - mTask.timeCreated) + 300);
            // Every field is written back from the calendar, because the added milliseconds can
            // carry into seconds, minutes, hours, the day, the month or the year.
            mTask.mData[6] = (byte) (calendar.get(Calendar.YEAR) % 100);
            mTask.mData[7] = (byte) (calendar.get(Calendar.MONTH) + 1);
            mTask.mData[8] = (byte) (calendar.get(Calendar.DATE));
            mTask.mData[9] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
            mTask.mData[10] = (byte) (calendar.get(Calendar.MINUTE));
            mTask.mData[11] = (byte) (calendar.get(Calendar.SECOND));
            // Byte 12 takes the weekday as 0 for Sunday to 6 for Saturday, recomputed because a
            // day rollover changes it.
            mTask.mData[12] = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setTimeBomb(long delay) {
        try {
            // Removing first keeps at most one timeout pending, so an earlier task's timeout
            // cannot fire during the current one.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuccess() {
        // Success and error callbacks all end the running task the same way; the outcome itself
        // reaches listeners through the bus events posted by the handlers below.
        processNext();
    }

    @Override
    public void onReadSuccess(byte[] value) {
        processNext();
    }

    @Override
    public void onWriteSuccess() {
        processNext();
    }

    @Override
    public void onError(BLEError error) {
        processNext();
    }

    private synchronized void processNext() {
        // Guards against a double finish: when a GATT result and the timeout both arrive for one
        // task, only the first removes it from the queue.
        if (!mRunning) return;
        mRunning = false;
        try {
            // Removes the head, which is the task executeNext peeked. The removal is wrapped so
            // that a failure, such as when the queue was just emptied by a disconnect, does not
            // stop the next scheduling step.
            mQueue.remove();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The next task starts 50 ms later on the main looper, not directly on the thread that
        // delivered the GATT result.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeNext();
            }
        }, 50);
    }

    public void onEventBackgroundThread(GattConnectionStateChangedEvent event) {
        // Only disconnect and connect are named; intermediate states reach the default branch and
        // count only when their status is not GATT_SUCCESS.
        switch (event.getNewState()) {
            case BluetoothProfile.STATE_DISCONNECTED:
                if (enableLog)
                    Logger.d("BLE disconnected");
                try {
                    // All pending work is dropped on disconnect; the running task still ends
                    // through onError below, so mRunning is cleared and the loop idles.
                    mQueue.removeAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mBleEventBus.post(new DisconnectionedEvent(event.getAddress()));
                // mCallback starts as this service and is assigned again in executeNext.
                mCallback.onError(new BLEError(event.getStatus(), "Disconnected"));
                break;

            case BluetoothProfile.STATE_CONNECTED:
                if (enableLog)
                    Logger.d("BLE connected");
                break;

            default:
                // A non-success status on any other state is treated as a failed connection and
                // ends the running task.
                if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
                    mBleEventBus.post(new ConnectionFailedEvent(event.getAddress()));
                    mCallback.onError(new BLEError(event.getStatus(), "BLEError in Connection"));
                }
        }
    }

    public void onEventBackgroundThread(ServiceDiscoveredEvent event) {
        // A connection task ends only after service discovery; a successful state change alone
        // leaves it running.
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            if (enableLog)
                Logger.d("BLE service discovery - " + event.toString() + " gatt failure reason =" + event.getStatus());
            mBleEventBus.post(new ConnectionFailedEvent(event.getAddress()));
            mCallback.onError(new BLEError(event.getStatus(), "Service Discovery Failed"));
        } else {
            if (enableLog)
                Logger.d("BLE service discovery - " + event.toString() + " gatt success");
            mBleEventBus.post(new ConnectionSuccessEvent(event.getAddress()));
            mCallback.onConnectionSuccess();
        }
    }

    public void onEventBackgroundThread(CharacteristicReadEvent event) {
        // The UUID and first-byte routing runs before the task is ended, whatever the status, so
        // each specific handler checks the status itself.
        processReadEvents(event);

        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            if (enableLog)
                Logger.d("BLE read characteristics - " + event.toString() + " gatt failure reason =" + event.getStatus());
            mBleEventBus.post(new GattFailedEvent(event.getAddress()));
            // The failure message carries the characteristic UUID so the error identifies which
            // read failed.
            mCallback.onError(new BLEError(event.getStatus(), event.getUuid().toString()));
        } else {
            mCallback.onReadSuccess(event.getValue());
        }
    }

    public void onEventBackgroundThread(CharacteristicWriteEvent event) {
        processWriteEvents(event);

        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            if (enableLog)
                Logger.d("BLE write characteristics - " + event.toString() + " gatt failure reason =" + event.getStatus());
            mBleEventBus.post(new GattFailedEvent(event.getAddress()));
            mCallback.onError(new BLEError(event.getStatus(), event.getUuid().toString()));
        } else {
            mCallback.onWriteSuccess();
        }
    }

    public void onEventBackgroundThread(CharacteristicChangedEvent event) {
        UUID uuid = event.getUuid();
        byte[] value = event.getValue();
        if (uuid.equals(UUIDUtils.DATA_UUID)) {
            // Notifications are routed by characteristic and first byte only; they never call
            // mCallback, so they do not end the running task.
            if (value[0] == 0x10 || value[0] == 0x12 || value[0] == 0x13) {
                if (enableLog)
                    Logger.e(HexUtils.getString(event.getValue()));
                mBleEventBus.post(new DataReceivedEvent(
                        event.getAddress(), event.getValue()));
            } else if (value[0] == 0x14) {
                mBleEventBus.post(new LiveFitnessDataReceivedEvent(this,
                        event.getAddress(), event.getValue()));
            }
        } else if (uuid.equals(UUIDUtils.AUTH_UUID)) {
            // On the AUTH characteristic, bytes above 0x7F such as 0xc1 need the byte cast, since
            // Java bytes are signed and comparing with the int 0xc1 would never match.
            if (value[0] == 0x2F) {
                mBleEventBus.post(new HandshakeReceivedEvent(
                        event.getAddress(), event.getValue()));
            } else if (value[0] == 0x2E) {
                mBleEventBus.post(new HidReceivedEvent(
                        event.getAddress(), event.getValue()));
            } else if (value[0] == (byte) 0xc1) {
                mBleEventBus
                        .post(new PinGenerationSuccessEvent(event.getAddress(),
                                event.getValue()));
            } else if (value[0] == 0x7A) {
                mBleEventBus.post(new TimePreferenceReceivedEvent(
                        event.getAddress(), event.getValue()));
            } else if (value[0] == 0x7B) {
                watchTimeRead(event, value);
            } else if (value[0] == 0x7C) {
                mBleEventBus.post(new AlarmReadSuccessEvent(
                        event.getAddress(), event.getValue()));
            }
        } else if (uuid.equals(UUIDUtils.BATTERY_UUID)) {
            // Any notification on the battery characteristic is posted, whatever its first byte.
            mBleEventBus.post(new BatteryStatusReadSuccessEvent(event
                    .getAddress(), event.getUuid(), event.getValue()));
        }
    }

    public void onEventBackgroundThread(DescriptorWriteEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            if (enableLog)
                Logger.d("BLE descriptor write characteristics - " + event.toString() + " gatt failure reason =" + event.getStatus());
            mBleEventBus.post(new GattFailedEvent(event.getAddress()));
            mCallback.onError(new BLEError(event.getStatus(), "Descriptor write failed"));
        } else {
            // A successful descriptor write ends the task directly, as it produces no read or
            // write result of its own.
            processNext();
        }
    }

    private void processReadEvents(CharacteristicReadEvent event) {
        // Battery reads are posted here by UUID alone; a PIN read whose first byte is 0x71 posts
        // the same event type through processBatteryStatus.
        if (event.getUuid().equals(UUIDUtils.BATTERY_UUID)) {
            mBleEventBus.post(new BatteryStatusReadSuccessEvent(
                    event.getAddress(), event.getUuid(), event.getValue()));
        }

        if (event.getUuid().equals(UUIDUtils.PIN_UUID)) {
            processPinEvents(event);
        }
    }

    private void processPinEvents(CharacteristicReadEvent event) {
        byte[] value = event.getValue();
        // Dispatch on the reply's first byte; a byte matching no branch posts nothing, though the
        // caller still ends the task.
        if (value[0] == 0x41) {
            processPinRead(event);
        } else if (value[0] == 0x43) {
            processAuthentication(event);
        } else if (value[0] == 0x47) {
            processKeyVerification(event);
        } else if (value[0] == 0x71) {
            processBatteryStatus(event);
        } else if (value[0] == 0x72) {
            processSystemInfo(event);
        } else if (value[0] == 0x73) {
            processDeviceID(event);
        } else if (value[0] == 0x74) {
            processSerialNumber(event);
        } else if (value[0] == 0x58) {
            mBleEventBus.post(new DataReceivedEvent(
                    event.getAddress(), event.getValue()));
        } else if (value[0] == 0x59) {
            mBleEventBus.post(
                    new FitnessTimeStampReceievedEvent(event.getAddress(), event.getValue()));
        } else if (value[0] == 0x6F) {
            mBleEventBus.post(new SettingsReceivedEvent(
                    event.getAddress(), event.getValue()));
        } else if (value[0] == 0x5A) {
            mBleEventBus.post(
                    new FitnessSummaryReceivedEvent(this, event.getAddress(), event.getValue()));
        } else if (value[0] == 0x5B) {
            mBleEventBus.post(
                    new TodaySummaryReceivedEvent(this, event.getAddress(), event.getValue()));
        } else if (value[0] == (byte) 0xc1) {
            mBleEventBus
                    .post(new PinGenerationSuccessEvent(event.getAddress(),
                            event.getValue()));
        } else if (value[0] == (byte) 0xc7) {
            mBleEventBus
                    .post(new AuthenticationFailedEvent(event.getAddress()));
        } else if (value[0] == (byte) 0xf2) {
            // 0xf2, 0xf3 and 0xf4 all map to SystemInfoReadFailedEvent, each carrying the raw
            // value.
            mBleEventBus.post(new SystemInfoReadFailedEvent(
                    event.getAddress(), event.getValue()));
        } else if (value[0] == (byte) 0xf3) {
            mBleEventBus.post(new SystemInfoReadFailedEvent(
                    event.getAddress(), event.getValue()));
        } else if (value[0] == (byte) 0xf4) {
            mBleEventBus.post(new SystemInfoReadFailedEvent(
                    event.getAddress(), event.getValue()));
        } else if (value[0] == 0x7A) {
            mBleEventBus.post(new TimePreferenceReceivedEvent(
                    event.getAddress(), event.getValue()));
        } else if (value[0] == 0x7B) {
            watchTimeRead(event, value);
        } else if (value[0] == 0x7C) {
            mBleEventBus.post(new AlarmReadSuccessEvent(
                    event.getAddress(), event.getValue()));
        } else if (value[0] == 0x28) {
            processDynamicIcons(event);
        }
    }

    private void watchTimeRead(CharacteristicEvent event, byte[] value) {
        if (value != null) {
            // Byte 4 selects the kind of time reply: 0 posts MainTimeReceivedEvent, 1 posts
            // WorldTimeReceivedEvent, and any other value posts nothing. Taking the base
            // CharacteristicEvent lets reads and notifications share this method.
            if (value[4] == 0) {
                mBleEventBus
                        .post(new MainTimeReceivedEvent(event.getAddress()
                                , event.getValue()));
            } else if (value[4] == 1) {
                mBleEventBus.post(new WorldTimeReceivedEvent(
                        event.getAddress(), event.getValue()));
            }
        }
    }

    private void processPinRead(CharacteristicReadEvent event) {
        // The status decides the event; the reply bytes are not checked.
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus.post(new PinReadFailedEvent(event.getAddress()));
        } else {
            mBleEventBus.post(new PinReadSuccessEvent(event.getAddress()));
        }
    }

    private void processDynamicIcons(CharacteristicReadEvent event) {
        // Reports from the status alone; on success the raw value is passed on.
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus
                    .post(new DynamicIconWriteFailedEvent(event.getAddress()));
        } else {
            mBleEventBus
                    .post(new DynamicIconWriteSuccessEvent(event.getAddress(), event.getValue()));
        }
    }

    private void processAuthentication(CharacteristicReadEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus.post(new BLEErrorEvent(event.getStatus()));
        } else {
            byte[] value = event.getValue();
            String address = event.getAddress();

            // Success is signalled by a last byte of 1 and posts nothing here. Otherwise three
            // queue entries are removed before the caller's processNext removes one more, so the
            // running task and the next three queued tasks are dropped.
            if (value[value.length - 1] != 0x1) {
                mQueue.remove();
                mQueue.remove();
                mQueue.remove();
                mBleEventBus.post(new AuthenticationFailedEvent(address));
            }
        }
    }

    private void processBatteryStatus(CharacteristicReadEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            // Battery, system info, device ID and serial number reads share one shape: a failed
            // status posts BLEErrorEvent with that status, and success posts the raw value with
            // the address.
            mBleEventBus.post(new BLEErrorEvent(event.getStatus()));
        } else {
            byte[] value = event.getValue();
            String address = event.getAddress();

            mBleEventBus.post(new BatteryStatusReadSuccessEvent(address,
                    event.getUuid(), value));
        }
    }

    private void processSystemInfo(CharacteristicReadEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus.post(new BLEErrorEvent(event.getStatus()));
        } else {
            byte[] value = event.getValue();
            String address = event.getAddress();

            mBleEventBus.post(new SystemInfoReadSuccessEvent(address, value));
        }
    }

    private void processDeviceID(CharacteristicReadEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus.post(new BLEErrorEvent(event.getStatus()));
        } else {
            byte[] value = event.getValue();
            String address = event.getAddress();

            mBleEventBus.post(new DeviceIDReadSuccessEvent(address, value));
        }
    }

    private void processSerialNumber(CharacteristicReadEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus.post(new BLEErrorEvent(event.getStatus()));
        } else {
            byte[] value = event.getValue();
            String address = event.getAddress();

            mBleEventBus.post(new SerialNumberReadSuccessEvent(address, value));
        }
    }

    private void processWriteEvents(CharacteristicWriteEvent event) {
        // Write results are routed only for the SYSTEM and PIN characteristics; other writes just
        // end the task.
        if (event.getUuid().equals(UUIDUtils.SYSTEM_UUID)) {
            processSystemEvents(event);
        } else if (event.getUuid().equals(UUIDUtils.PIN_UUID)) {
            processPinEvents(event);
        }
    }

    private void processPinEvents(CharacteristicWriteEvent event) {
        byte[] value = event.getValue();
        event.getAddress();
        if (value[0] == 0x64) {
            processAlarm(event);
        }
    }

    private void processAlarm(CharacteristicWriteEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus.post(new AlarmWriteFailedEvent(event.getAddress()));
        } else {
            byte[] value = event.getValue();
            String address = event.getAddress();

            // Only an 11-byte echo counts as a successful alarm write, and byte 4 is passed on;
            // any other length posts nothing.
            if (value.length == 11) {
                mBleEventBus.post(new AlarmWriteSuccessEvent(address, value[4]));
            }
        }
    }

    private void processSystemEvents(CharacteristicWriteEvent event) {
        byte[] value = event.getValue();
        event.getAddress();
        if (value[0] == (byte) 0x55) {
            processAcvitateBootloader(event);
        }
    }

    private void processAcvitateBootloader(CharacteristicWriteEvent event) {
        if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            mBleEventBus.post(new ActivateBootloaderFailedEvent(event
                    .getAddress()));
        } else {
            byte[] value = event.getValue();
            String address = event.getAddress();

            // Success needs exactly three bytes with the third equal to 1; any other reply posts
            // nothing.
            if (value.length == 3 && value[2] == (byte) 0x1) {
                mBleEventBus.post(new ActivateBootloaderSuccessEvent(address));
            }
        }
    }

    private void processKeyVerification(CharacteristicReadEvent event) {
        try {
            if (event.getStatus() != BluetoothGatt.GATT_SUCCESS) {
                mBleEventBus.post(new AuthenticationFailedEvent(event
                        .getAddress()));
            } else {
                byte[] value = event.getValue();

                // Only a 6-byte reply is checked. Bytes 4 and 5 are compared against the generated
                // key in reverse order. A mismatch, another length or any exception, such as a
                // missing current user, posts AuthenticationFailedEvent.
                if (value.length == 6) {
                    // The expected bytes come from the current user's ID, through
                    // BLEEncryptionUtils' user key and VerifyCode.genCode; only key[0] and key[1]
                    // are compared.
                    byte[] key = VerifyCode.genCode(
                            BLEEncryptionUtils.getInstance().getUserKey(
                                    mSynapseService.getCurrentUser(this).GetId()));
                    if (value[4] == key[1] && value[5] == key[0]) {
                        mBleEventBus
                                .post(new AuthenticationSuccessEvent(event
                                        .getAddress()));
                    } else {
                        mBleEventBus.post(new AuthenticationFailedEvent(event.getAddress()));
                    }
                } else {
                    mBleEventBus.post(new AuthenticationFailedEvent(event.getAddress()));
                }
            }
        } catch (Exception e) {
            mBleEventBus.post(new AuthenticationFailedEvent(event.getAddress()));
            e.printStackTrace();
        }
    }

    // Called when the running task has timed out
    @Override
    public void run() {
        // A task that already finished has cleared mRunning, so a late timeout does nothing.
        if (mRunning) {
            mBleEventBus.post(new TaskCancelledEvent(mTask.mAddress));
            processNext();
        }
    }

    public void onEventBackgroundThread(BluetoothStateChangedEvent event) {
        try {
            // Only STATE_OFF clears the queue; a task that is already running still ends through
            // its GATT event or the timeout.
            if (event.getState() == BluetoothAdapter.STATE_OFF) {
                mQueue.removeAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
