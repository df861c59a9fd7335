/*
 * Builds byte commands for a paired wearable over Bluetooth Low Energy and turns each one into a
 * BLETask on the shared BLETaskQueue, so callers pass only a context, a device address and plain
 * values. Most commands are a packet written to PIN_UUID that starts with a four-byte header: a
 * message type, the total packet length, a flag byte and 0x01. Fixed-layout fields follow the
 * header in a ByteBuffer sized by that length byte. Read-style methods queue the command and then
 * a code-3 task with no payload on the same characteristic. Icons and notification text are split
 * into numbered segments, and notification text is encrypted with the current user's key. Nothing
 * is sent here directly; each method only adds tasks to the queue, in the order its code lists
 * them.
 */
package com.tallavik.android.nabu.controller.tape.ble;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.models.Alarm;
import com.tallavik.android.nabu.base.db.models.DynamicIcon;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.utility.UUIDUtils;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.models.NabuNotification;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.tape.exception.InvalidPinException;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabu.controller.utils.XXTEA;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that holds the packet builders. Apart from the queue reference it keeps no state, so
 * the packets a method queues depend only on its arguments and on the settings or keys it looks up
 * while building them.
 */
public class BLETaskUtils {
    /**
     * Set lazily by getInstance and then shared by every caller.
     */
    private static BLETaskUtils instance;

    /**
     * The outer null test skips the lock once the instance exists. The inner test, made under the
     * class lock, stops two first callers from each building their own instance.
     */
    public static BLETaskUtils getInstance() {
        if (instance == null) {
            synchronized (BLETaskUtils.class) {
                if (instance == null) {
                    instance = new BLETaskUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Every method appends to this one queue. It is assigned once in the constructor and never
     * replaced, so tasks from different methods interleave only in the order the calls are made.
     */
    BLETaskQueue mQueue;

    /**
     * Private, so getInstance is the only way to obtain the object. It binds to the queue's own
     * singleton rather than creating a new queue.
     */
    private BLETaskUtils() {
        mQueue = BLETaskQueue.getInstance();
    }

    /**
     * Queues a code-1 task that carries the service UUID and no payload. Tasks added later for the
     * same address sit behind it in the queue.
     */
    public void connectDevice(Context context, String address, UUID serviceUUID) {
        mQueue.add(new BLETask(context, 1, address, serviceUUID, null));
    }

    /**
     * Code-2 task with neither a UUID nor a payload; only the address identifies the target.
     */
    public void disconnectDevice(Context context, String address) {
        mQueue.add(new BLETask(context, 2, address, null, null ));
    }

    /**
     * A header-only command: type 0x40 with length 4, so the packet is exactly the four header
     * bytes. Unlike getVerifyKey, no code-3 task follows it here.
     */
    public void requestPin(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x40, 0x04, 0x00, 0x01}));
    }

    /**
     * Queues the whole pairing sequence in a fixed order: the PIN packet, the 0x44 command
     * followed by a code-3 task, the encrypted user key, the verify-key pair from getVerifyKey,
     * and finally setTime. Reordering these calls changes the order in which the tasks are queued.
     */
    public void authenticate(Context context, String address, int[] pin, int pinChoice) throws InvalidPinException {
        // Rejects the PIN before anything is queued, so a bad PIN never leaves a partial sequence
        // in the queue.
        if (pin == null || pin.length != 4) {
            throw new InvalidPinException();
        }

        // The current user's id selects the key that BLEEncryptionUtils encrypts for the write
        // below.
        SynapseService synapseService = APIModule.getInstance().provideSynapseService();
        String currentUserId = synapseService.getId(context);

        // Nine-byte packet: a header with length 0x09, the four PIN values, each narrowed to one
        // byte, then pinChoice. For example, PIN {1,2,3,4} with choice 1 gives 42 09 00 01 01 02
        // 03 04 01.
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[] {
                (byte) 0x42,
                0x09,
                0x00,
                0x01,
                (byte) pin[0], (byte) pin[1], (byte) pin[2], (byte) pin[3],
                (byte) pinChoice
        }));
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x44, 0x04, 0x00, 0x01}));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
        // The encrypted key is written exactly as BLEEncryptionUtils returns it, with no four-byte
        // header added in front.
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, BLEEncryptionUtils.getInstance().getEncryptedUserKey(context, currentUserId)));
        getVerifyKey(context, address);
        setTime(context, address);
    }

    /**
     * Turns a stored four-character PIN string into digits and delegates to the int[] overload
     * with pinChoice 1. A null device, or a PIN that is empty or not four characters long, throws
     * before anything is queued.
     */
    public void authenticate(Context context, String address, WearableDevice device) throws InvalidPinException {
        if (device == null || TextUtils.isEmpty(device.mPinCode) || device.mPinCode.length() != 4) {
            throw new InvalidPinException();
        }

        WearableDevice nabuDevice = device;
        if (device != null) {
            // isDigitsOnly rejects strings such as "12a4", which would otherwise make parseInt
            // throw a NumberFormatException inside the loop.
            if (!TextUtils.isDigitsOnly(nabuDevice.mPinCode) || nabuDevice.mPinCode.length() != 4) {
                throw new InvalidPinException();
            }

            // Converts each character separately, so "0427" becomes {0,4,2,7}. A leading zero is
            // kept because no whole-number parse takes place.
            int[] intPinCode = new int[4];
            for (int i = 0; i < intPinCode.length; i++) {
                intPinCode[i] = Integer.parseInt(String.valueOf(nabuDevice.mPinCode.charAt(i)));
            }

            // The length check in the delegated call already holds here, so this catch only logs.
            // An exception from that call does not reach the caller.
            try {
                authenticate(context, address, intPinCode, 1);
            } catch (InvalidPinException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("The device is not in the paired list " + device.mAddress);
        }

    }

    /**
     * Sends the header-only 0x46 command and then a code-3 task. The same command-then-read pair
     * is the pattern used by getBattery, getSystemInfo, getDeviceId, getSerialNumber and
     * readSettings, which differ only in the type byte.
     */
    public void getVerifyKey(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x46, 0x04, 0x00, 0x01}));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    public void getBattery(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x70, 0x04, 0x00, 0x01}));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    public void getSystemInfo(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x75, 0x04, 0x00, 0x01}));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    public void readPinCharacteristic(Context context, String address) {
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    /**
     * Reads BATTERY_UUID directly, with no command written first, unlike getBattery, which goes
     * through PIN_UUID.
     */
    public void readBatteryLevel(Context context, String address) {
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.BATTERY_UUID, null));
    }

    public void getDeviceId(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x76, 0x04, 0x00, 0x01}));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    public void getSerialNumber(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x77, 0x04, 0x00, 0x01}));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    /**
     * Picks a characteristic UUID from the device's advertised service UUID and queues a
     * three-byte packet whose length byte, 0x03, matches its real size. A null device queues
     * nothing.
     */
    public void activateBootloader(Context c, WearableDevice device) {

        if (device != null) {
            try {
                UUID serviceUUID = null;
                // A service UUID that matches neither constant leaves serviceUUID null, and the
                // task is still queued with that null UUID.
                if (TextUtils.equals(device.mServiceUUID, WearableDevice.NABU_REFRESH_SERVICE_UUID.toString()))
                    serviceUUID = UUIDUtils.SYSTEM_UUID;
                else if (TextUtils.equals(device.mServiceUUID, WearableDevice.NABU_X_SERVICE_UUID.toString()))
                    serviceUUID = UUIDUtils.OLD_DFU_UUID;

                // Uses the six-argument BLETask constructor with 2 placed before the code 4. Any
                // exception while building or adding the task is printed and swallowed, so the
                // caller gets no sign of failure.
                mQueue.add(new BLETask(c, 2, 4
                        , device.mAddress, serviceUUID, new byte[]{0x55, 0x03, 0x01}));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes 6 and 8 differ only in the code passed, and both act on DATA_UUID.
     * enableAuthIndication uses code 6 on AUTH_UUID, and enableBatteryNotification uses code 5 on
     * BATTERY_UUID.
     */
    public void enableDataIndication(Context context, String address) {
        mQueue.add(new BLETask(context, 6, address, UUIDUtils.DATA_UUID, null));
    }

    public void disableDataIndication(Context context, String address) {
        mQueue.add(new BLETask(context, 8, address, UUIDUtils.DATA_UUID, null));
    }

    public void enableAuthIndication(Context context, String address) {
        mQueue.add(new BLETask(context, 6, address, UUIDUtils.AUTH_UUID, null));
    }

    public void enableBatteryNotification(Context context, String address) {
        mQueue.add(new BLETask(context, 5, address, UUIDUtils.BATTERY_UUID, null));
    }

    /**
     * Five-byte 0x50 packet whose last byte is 0x01 here and 0x00 in disableLiveFitnessData;
     * nothing else differs between the two methods.
     */
    public void enableLiveFitnessData(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x50, 0x05, 0x00, 0x01, 0x01}));
    }



    public void disableLiveFitnessData(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x50, 0x05, 0x00, 0x01, 0x00}));
    }

    /**
     * Nothing is queued if either height or weight is zero. Otherwise the packet is the header
     * plus two 2-byte values, which gives the declared length 8 (4 + 2 + 2).
     */
    public void setBiodata(Context context, String address, int height, int weight) {
        if (height != 0 && weight != 0) {
            byte[] header = new byte[]{0x61, 0x08, 0x00, 0x01};

            byte[] bHeight = HexUtils.get2ByteInteger(height);
            byte[] bWeight = HexUtils.get2ByteInteger(weight);

            // allocate(header[1]) sizes the buffer from the header's own length byte. Putting more
            // bytes than that throws BufferOverflowException; putting fewer leaves zero bytes at
            // the end, because array() returns the whole backing array.
            ByteBuffer dlc = ByteBuffer.allocate(header[1]);
            dlc.put(header).put(bHeight).put(bWeight);

            mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        }
    }

    /**
     * Length 0x13 = 19 = 4 header bytes plus five 3-byte fields. Distance is rounded before
     * encoding, and the fifth field is always zero.
     */
    public void setDailyGoal(Context context, String address, Goals goals) {
        byte[] header = new byte[]{0x5E, 0x13, 0x00, 0x01};

        byte[] steps = HexUtils.get3ByteInteger(goals.steps);
        byte[] distances = HexUtils.get3ByteInteger(Math.round(goals.distance));
        byte[] calories = HexUtils.get3ByteInteger(goals.calories);
        byte[] activeMinutes = HexUtils.get3ByteInteger(goals.activeMinutes);
        byte[] sedentaryMinutes = HexUtils.get3ByteInteger(0);

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(steps).put(distances).put(calories).put(activeMinutes).put(sedentaryMinutes);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));


    }

    /**
     * Same five-field, 19-byte layout as setDailyGoal under type 0x54, but every value, including
     * sedentary minutes, comes from the caller.
     */
    public void setDailySummary(Context context, String address, int step, int distance, int calories, int activeMM, int sedentary) {
        byte[] header = new byte[]{0x54, 0x13, 0x00, 0x01};

        byte[] bStep = HexUtils.get3ByteInteger(step);
        byte[] bDistance = HexUtils.get3ByteInteger(distance);
        byte[] bCalories = HexUtils.get3ByteInteger(calories);
        byte[] bActiveMM = HexUtils.get3ByteInteger(activeMM);
        byte[] bSedentary = HexUtils.get3ByteInteger(sedentary);

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bStep).put(bDistance).put(bCalories).put(bActiveMM).put(bSedentary);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Takes time in seconds, not milliseconds, and reads the fields in GMT. Passing milliseconds
     * here would land the date far in the future.
     */
    public void readFitnessData(Context context, String address, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(time*1000);

        // Calendar months are zero-based, hence the +1, and the year keeps only its last two
        // digits. For example, 2024-03-05 14:07 GMT gives the bytes 24, 3, 5, 14, 7.
        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        byte[] header = new byte[]{0x57, 0x09, 0x00, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(new byte[]{
                (byte) year,
                (byte) month,
                (byte) day,
                (byte) hour,
                (byte) minute
        });

        // Both tasks use the constructor that takes an extra 1 before the code, so this request
        // and its read differ from the plain four-argument form used elsewhere.
        mQueue.add(new BLETask(context, 1, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        mQueue.add(new BLETask(context, 1, 3, address, UUIDUtils.PIN_UUID, null));
    }

    /**
     * Unlike readFitnessData, time here is in milliseconds and is read in the calendar TimeUtils
     * supplies, not in GMT. Only the date is sent: a fixed 0x01, then year % 100, month and day,
     * eight bytes in total.
     */
    public void readDailySummary(Context context, String address, long time) {
        Calendar calendar = TimeUtils.getCalendar(context);
        calendar.setTimeInMillis(time);

        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        byte[] header = new byte[]{0x5C, 0x08, 0x00, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put((byte) 0x01).put(new byte[] {
                (byte) year,
                (byte) month,
                (byte) day
        });

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    /**
     * Five bytes: the header and a fixed 1, followed by a code-3 task.
     */
    public void readCurrentDaySummary(Context context, String address) {
        byte[] header = new byte[]{0x5D, 0x05, 0x00, 0x01};
        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put((byte) 1);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }



    /**
     * Header plus one 2-byte interval, six bytes in total. setPulseInterval below uses the same
     * encoding for two values, eight bytes in total.
     */
    public void setFitnessInterval(Context context, String address, int interval) {
        byte[] header = new byte[]{0x51, 0x06, 0x00, 0x01};

        byte[] bInterval = HexUtils.get2ByteInteger(interval);

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bInterval);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    public void setPulseInterval(Context context, String address, int inactive, int active) {
        byte[] header = new byte[]{0x53, 0x08, 0x00, 0x01};

        byte[] bInactive = HexUtils.get2ByteInteger(inactive);
        byte[] bActive = HexUtils.get2ByteInteger(active);

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bInactive).put(bActive);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Five-byte 0x34 packet whose last byte toggles the setting: 0x01 here, 0x00 in
     * disableNotificationSetup.
     */
    public void enableNotificationSetup(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x34, 0x05, 0x00, 0x01, 0x01}));

    }

    public void disableNotificationSetup(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x34, 0x05, 0x00, 0x01, 0x00}));
    }

    /**
     * startTime is in milliseconds and is read in GMT. The ten-byte packet is the header, a fixed
     * 0x01, then year % 100, month, day, hour and minute; receivedSleepData builds the same layout
     * under type 0x56.
     */
    public void resendSleepData(Context context, String address, long startTime) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(startTime);

        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID,
                new byte[]{
                        (byte) 0x52,
                        (byte) 0x0A,
                        (byte) 0x00,
                        (byte) 0x01,
                        (byte) 0x01,
                        (byte) year,
                        (byte) month,
                        (byte) day,
                        (byte) hour,
                        (byte) minute
                }
        ));

    }

    public void receivedSleepData(Context context, String address, long startTime) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(startTime);

        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID,
                new byte[]{
                        (byte) 0x56,
                        (byte) 0x0A,
                        (byte) 0x00,
                        (byte) 0x01,
                        (byte) 0x01,
                        (byte) year,
                        (byte) month,
                        (byte) day,
                        (byte) hour,
                        (byte) minute
                }
        ));
    }

    /**
     * Nine bytes: the header, the three-byte bitmask from getSettings, a fixed 0x01, then a
     * localization code taken from the resource locale.
     */
    public void setUserPreferenceSettings(Context context, String address, NabuSettings settings) {
        byte[] header = new byte[]{0x60, 0x09, 0x00, 0x01};

        Resources mContextResources = context.getResources();
        Locale locale = mContextResources.getConfiguration().locale;
        byte[] bPreference = getSettings(context, settings);
        byte bLocalization;
        // Each test uses exact Locale equality, so a language with a different region, such as
        // zh_HK or fr_CA, matches none of the branches and falls through to code 0.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            bLocalization = 1;
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            bLocalization = 2;
        } else if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
            bLocalization = 3;
        } else if (locale.equals(Locale.KOREAN) || locale.equals(Locale.KOREA)) {
            bLocalization = 4;
        } else if (locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)) {
            bLocalization = 5;
        } else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)) {
            bLocalization = 6;
        } else if (locale.equals(new Locale(""))||locale.equals(new Locale("",""))) {
            bLocalization = 7;
        } else if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)) {
             bLocalization = 8;
        } else {
            bLocalization = 0;
        }

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bPreference).put((byte) 0x01).put(bLocalization);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Only Vibration values 1 to 3 set a pattern byte: 0x80, 0xE0 or 0xF8, that is one, three or
     * five high bits. Any other non-zero value still sets the length byte to 1 but sends pattern
     * 0, and zero sends both as 0.
     */
    public void setNabuVibrationSettings(Context context, String address, NabuSettings settings) {
        byte[] header = new byte[]{0x63, 0x09, 0x00, 0x01};

        int bVibrationOnOff = 0;
        int bVibrationOnOffLength = 0;
        if (settings.Vibration != 0) {
            bVibrationOnOffLength = 1;
            if (settings.Vibration == 1) {
                bVibrationOnOff = 128;
            }
            if (settings.Vibration == 2) {
                bVibrationOnOff = 224;
            }
            if (settings.Vibration == 3) {
                bVibrationOnOff = 248;
            }
        }

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        // Layout after the header: 0x00, length, pattern, 0x00, 0x00, which fills the declared
        // nine bytes.
        dlc.put(header).put((byte) 0x00).put((byte) bVibrationOnOffLength).put((byte) bVibrationOnOff).put((byte) 0x00).put((byte) 0x00);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }


    /**
     * Sends the item's vibration pattern with message type 0 and the on byte forced to 1, whatever
     * the item's own enable state.
     */
    public void sendNabuXTestVibrationSettings(Context context, String address, NotificationItemConfig item) {
        byte[] bIsVibrationOn = getVibration(item);
        setVibrationSettings(context, address, (byte) 0, (byte) 1, bIsVibrationOn);
    }

    /**
     * packageName must be non-null, because equals is called on it. The ".alarm" item maps to
     * message type 12; every other item maps to 0.
     */
    public void setNabuXVibrationSettings(Context context, String address, boolean isEnable, NotificationItemConfig item) {
        byte bMsgType;
        if (item.packageName.equals(".alarm")) {
            bMsgType = 12;
        } else {
            bMsgType = 0;
        }

        byte bVibrationOnOff;
        if (isEnable) {
            bVibrationOnOff = 1;
        } else {
            bVibrationOnOff = 0;
        }

        byte[] bIsVibrationOn = getVibration(item);
        setVibrationSettings(context, address, bMsgType, bVibrationOnOff, bIsVibrationOn);
    }

    /**
     * Nine bytes: the header, the message type, the on/off byte, the two pattern bytes from
     * getVibration, and a trailing 0x00.
     */
    private void setVibrationSettings(Context context, String address, byte bMsgType, byte bVibrationOnOff, byte[] bIsVibrationOn) {
        byte[] header = new byte[]{0x37, 0x09, 0x00, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bMsgType).put(bVibrationOnOff).put(bIsVibrationOn).put((byte) 0x00);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Colour and mode come from the item, but the colour level comes from the device's stored
     * settings, which are loaded by the device id for this address. A change in Brightness
     * therefore affects LED packets too.
     */
    public void setNabuXLEDSettings(Context context, String address, boolean isEnable, NotificationItemConfig item) {
        byte bMsgType;
        if (item.packageName.equals(".alarm")) {
            bMsgType = 12;
        } else {
            bMsgType = 0;
        }

        byte[] color = getLEDColor(item);
        byte[] colorMode = getLEDColorMode(item);
        NabuSettings nabuSettings = BandSettingsFactory.getInstance().loadSettings(context, AppSingleton.getInstance().getDeviceId(context, address));

        byte[] colorLevel = getLEDColorLevel(nabuSettings);
        setLEDSettings(context, address, isEnable, bMsgType, color, colorMode, colorLevel);
    }


    /**
     * Length 0x0F = 15 = 4 + on/off + type + three 3-byte arrays. Each array must be exactly three
     * bytes, or the buffer overflows or ends in zeros.
     */
    private void setLEDSettings(Context context, String address, boolean isOn, byte bMsgType, byte[] bColor, byte[] bColorMode, byte[] bColorLevel) {
        byte[] header = new byte[]{0x38, 0x0F, 0x00, 0x01};

        byte bLedOnOff;
        if (isOn) {
            bLedOnOff = 0x01;
        } else {
            bLedOnOff = 0x00;
        }

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bLedOnOff).put(bMsgType).put(bColor).put(bColorMode).put(bColorLevel);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }


    /**
     * Maps Brightness 1, 2 and 3 to 63, 111 and 191, or to 255 on model "04". Any other value
     * sends 95. Model must be non-null when Brightness is 3, because equals is called on it.
     */
    public void setOledBrightnessSettings(Context context, String address, NabuSettings nabuSettings) {
        byte[] header = new byte[]{0x6A, 0x05, 0x00, 0x01};

        int bTemp = 0;
        switch (nabuSettings.Brightness) {
            case 1: {
                bTemp = 63;
                break;
            }
            case 2: {
                bTemp = 111;
                break;
            }
            case 3: {
                if (nabuSettings.Model.equals("04")) {
                    bTemp = 255;
                } else {
                    bTemp = 191;
                }
                break;
            }
            default:
                int defaultOledLevel = 95;
                bTemp = defaultOledLevel; // All other levels will be default level
                break;
        }

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put((byte) bTemp);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Speeds 0, 1 and 2 map to level/delay pairs 5/150, 3/100 and 1/50. Any other value keeps the
     * initial 3/100, the same as speed 1.
     */
    public void setHorizontalScrollSpeedSettings(Context context, String address, NabuSettings nabuSettings) {
        byte[] header = new byte[]{0x6B, 0x06, 0x00, 0x01};

        int bLevel = 3;
        int bDelay = 100;
        switch (nabuSettings.ScrollingSpeed) {
            case 0: {
                bLevel = 5;
                bDelay = 150;
                break;
            }
            case 1: {
                bLevel = 3;
                bDelay = 100;
                break;
            }
            case 2: {
                bLevel = 1;
                bDelay = 50;
                break;
            }
        }

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put((byte) bLevel).put((byte) bDelay);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Queues one eleven-byte packet per slot, eight slots or eleven on model "04". Every slot is
     * written even if it is empty, so no alarm left on the device survives from an earlier call.
     */
    public void setAlarmSettings(Context context, String address, NabuSettings nabuSettings) {
        byte[] header = new byte[]{0x64, 0x0B, 0x00, 0x01};

        if (nabuSettings == null || nabuSettings.Alarms == null) {
            return;
        }

        int defaultNumberOfAlarms = 8;
        // List entries beyond the slot count are never sent, and a null List throws even though
        // Alarms itself was checked.
        int numberOfAlarms = nabuSettings.Alarms.List.size();
        if(TextUtils.equals(nabuSettings.Model, "04"))
        {
            defaultNumberOfAlarms = 11;
        }
        for (int i = 0; i < defaultNumberOfAlarms; i++) {
            if (i < numberOfAlarms) {
                Alarm alarm = nabuSettings.Alarms.List.get(i);
                // Real alarms send their own Index field, not the loop position i. Only empty
                // slots use i as their index.
                byte bIndex = (byte) alarm.Index;
                byte bStatus = (byte) alarm.Status;
                byte bHour = (byte) alarm.Hour;
                byte bMin = (byte) alarm.Minute;

                // Repeat[k] set to 1 sets bit k of the repeat byte. For example, Repeat
                // {1,0,1,0,0,0,0} gives 0x05. Repeat must have at least seven entries.
                byte bRepeat = 0;
                if (alarm.Repeat[0] == 1) {
                    bRepeat = setBit(bRepeat, 0);

                }
                if (alarm.Repeat[1] == 1) {
                    bRepeat = setBit(bRepeat, 1);

                }
                if (alarm.Repeat[2] == 1) {
                    bRepeat = setBit(bRepeat, 2);
                }
                if (alarm.Repeat[3] == 1) {
                    bRepeat = setBit(bRepeat, 3);
                }
                if (alarm.Repeat[4] == 1) {
                    bRepeat = setBit(bRepeat, 4);
                }
                if (alarm.Repeat[5] == 1) {
                    bRepeat = setBit(bRepeat, 5);
                }
                if (alarm.Repeat[6] == 1) {
                    bRepeat = setBit(bRepeat, 6);
                }
                // An alarm with no repeat day selected is sent with all seven low bits set.
                if (bRepeat == 0) {
                    bRepeat = 0x7F;
                }

                ByteBuffer dlc = ByteBuffer.allocate(header[1]);
                dlc.put(header).put(bIndex).put(bStatus).put(bHour).put(bMin).put(bRepeat).put((byte) 0x00).put((byte) 0x00);

                mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
            } else {
                ByteBuffer dlc = ByteBuffer.allocate(header[1]);
                dlc.put(header).put((byte) i).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00);

                mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
            }
        }
    }

    /**
     * A timeout of zero is sent as 0xFF. Other values are narrowed to one byte, so for example 300
     * becomes 44.
     */
    public void setScreenTimeoutSettings(Context context, String address, NabuSettings nabuSettings) {
        byte[] header = new byte[]{0x69, 0x05, 0x00, 0x01};

        byte bTimeout = nabuSettings.ScreenTimeOut != 0 ? (byte) nabuSettings.ScreenTimeOut : (byte) 0xFF;

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bTimeout);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Length 0x0C means the menu order must be exactly eight bytes. More bytes throw
     * BufferOverflowException, and fewer leave zero bytes at the end.
     */
    public void setUISequenceSettings(Context context, String address, NabuSettings nabuSettings) {
        byte[] header = new byte[]{0x6C, 0x0C, 0x00, 0x01};

        byte[] bMenuOrder = nabuSettings.getMenu().getMenuOrder();

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bMenuOrder);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * DoubleTapAction is sent as a single byte without any mapping.
     */
    public void setDoubleTapSettings(Context context, String address, NabuSettings nabuSettings) {
        byte[] header = new byte[]{0x6D, 0x05, 0x00, 0x01};

        byte bAction = (byte) nabuSettings.DoubleTapAction;

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bAction);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Six bytes: the header, the on/off byte, and a level that is inverted from Brightness (1
     * gives 3, 3 gives 1). Brightness 2 and any unknown value both send 2.
     */
    public void setLEDBrightnessSettings(Context context, String address, boolean isLedOn, NabuSettings nabuSettings) {
        byte[] header = new byte[]{0x62, 0x06, 0x00, 0x01};

        byte bOnOff;
        if (isLedOn) {
            bOnOff = 0x01;
        } else {
            bOnOff = 0x00;
        }

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(bOnOff);

        switch (nabuSettings.Brightness) {
            case 1: {
                dlc.put((byte) 3);
                break;
            }
            case 2: {
                dlc.put((byte) 2);
                break;
            }
            case 3: {
                dlc.put((byte) 1);
                break;
            }
            default:
                dlc.put((byte) 2);
                break;
        }

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Maps three settings to one byte each. RemoteControl 1 gives 2, else 0. RemoteControlApp 1
     * gives 2, else 1. RemoteControlAction 2 and 3 pass through, and every other value, including
     * 0, gives 1.
     */
    public void setHidSettings(Context context, String address, NabuSettings nabuSettings) {
        int bAction = 0;
        switch (nabuSettings.RemoteControl) {
            case 1:
                bAction = 2;
                break;
            default:
                bAction = 0;
                break;
        }

        int bMedia = 0;
        switch (nabuSettings.RemoteControlApp) {
            case 1:
                bMedia = 2;
                break;
            default:
                bMedia = 1;
                break;
        }

        int bAppAction = 0;
        switch (nabuSettings.RemoteControlAction) {
            case 0:
            case 1:
                bAppAction = 1;
                break;
            case 2:
                bAppAction = 2;
                break;
            case 3:
                bAppAction = 3;
                break;
            default:
                bAppAction = 1;
                break;
        }
        byte[] header = new byte[]{0x68, 0x07, 0x00, 0x01};

        byte[] hidSettings = {
                (byte) bAction,
                (byte) bMedia,
                (byte) bAppAction
        };

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(hidSettings);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * A null notification queues nothing. The id is narrowed from long to int and written as four
     * bytes in ByteBuffer's default big-endian order, for eight bytes in total.
     */
    public void setStopRinging(Context context, String address, NabuNotification nabuNotification) {
        if (nabuNotification == null) {
            return;
        }

        byte[] header = new byte[]{0x35, 0x08, 0x00, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).putInt((int) nabuNotification._id);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * bGoal is narrowed to one byte, so values outside -128..255 wrap.
     */
    public void setMainGoalSettings(Context context, String address, int bGoal) {
        byte[] header = new byte[]{0x5F, 0x05, 0x00, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put((byte) bGoal);

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    public void readSettings(Context context, String address) {
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x6E, 0x04, 0x00, 0x01}));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
    }

    /**
     * A single byte, 0x67, with no length or flag bytes. Unlike the other commands, no time value
     * is added to it here.
     */
    public void setTime(Context context, String address) {
        byte[] value = new byte[]{0x67};
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, value));
    }

    /**
     * Packs the boolean settings into three bytes, highest bit first. A null settings object
     * returns all zeros. For example, DND=1 and FitnessDataTracking=1 with every other field off
     * give 0x30 in byte 0.
     */
    private byte[] getSettings(Context context, NabuSettings nabuSettings) {
        byte[] settings = new byte[3];
        if (nabuSettings == null) {
            return settings;
        }

        if (nabuSettings.AutomaticSleepTracking == 1) {
            settings[0] = setBit(settings[0], 7);
        }
        if (nabuSettings.DND == 1) {
            settings[0] = setBit(settings[0], 5);
        }
        if (nabuSettings.FitnessDataTracking == 1) {
            settings[0] = setBit(settings[0], 4);
        }
        if (nabuSettings.ShakeToDismiss == 1) {
            settings[0] = setBit(settings[0], 3);
        }

        if (nabuSettings.WristPlacement == 1) {
            settings[1] = setBit(settings[1], 7);
        }
        if (nabuSettings.Gesture == 1) {
            settings[1] = setBit(settings[1], 6);
        }

        // ClockFormat 0 follows the phone's own 24-hour setting, 2 forces bit 5 on, and any other
        // value leaves it clear.
        if (nabuSettings.ClockFormat == 0) {
            if (Utility.is24HourFormat(context)) {
                settings[1] = setBit(settings[1], 5);
            }
        }
        if (nabuSettings.ClockFormat == 2) {
            settings[1] = setBit(settings[1], 5);

        }
        // This test is inverted: ClockReturn 0, not 1, sets bit 4.
        if (nabuSettings.ClockReturn == 0) {
            settings[1] = setBit(settings[1], 4);
        }
        if (nabuSettings.DisplayUnit == 1) {
            settings[1] = setBit(settings[1], 3);
        }
        if (nabuSettings.Vibration != 0) {
            settings[1] = setBit(settings[1], 2);
        }

        if (nabuSettings.Handshake == 1) {
            settings[2] = setBit(settings[2], 7);
        }
        if (nabuSettings.Pulse == 1) {
            settings[2] = setBit(settings[2], 6);
        }
        return settings;
    }


    /**
     * Uploads a 32-byte bitmap as four 20-byte packets and then queues the integrity check. It
     * returns true once everything is queued. It returns false for a null icon, a wrong size, or
     * any exception, including Base64.decode rejecting malformed input.
     */
    public boolean setNewNotificationIcon(Context context, String address, DynamicIcon dynamicIcon) {
        try {
            if (dynamicIcon == null) {
                return false;
            }

            byte[] customIcon = Base64.decode(dynamicIcon.data, Base64.DEFAULT);

            if (customIcon != null && customIcon.length != 32) // 16 pixels 16 pixels 0 or 1 = 16x16 bit = 256 = 32 bytes
            {
                Logger.e("Invalid custom icon size");
                return false;
            }

            // All four packets share type 0x25. The flag byte carries the segment index in its low
            // bits and has bit 7 set on every packet except the last (0x80, 0x81, 0x82, then
            // 0x03).
            byte msgType = 0x25;

            // send header data
            for (int i = 0; i < 4; i++) {
                byte[] payload = null;
                int payloadLength = 0;
                byte flag = 0x00;

                // Packets 0 and 1 carry the icon index and the app id; packets 2 and 3 carry the
                // two 16-byte halves of the bitmap.
                if (i == 0) {
                    payload = null;
                    payloadLength = 20;
                    flag = (byte) 0x80;
                } else if (i == 1) {
                    payloadLength = 20;
                    flag = (byte) 0x81;
                    payload = null;
                } else if (i == 2) {
                    payload = Arrays.copyOfRange(customIcon, 0, 16);
                    payloadLength = 20;
                    flag = (byte) 0x82;
                } else if (i == 3) {
                    payload = Arrays.copyOfRange(customIcon, 16, 32);
                    payloadLength = 20;
                    flag = (byte) 0x03;
                }

                // copyOfRange pads with zeros when the app id is shorter than 20 bytes and cuts it
                // when it is longer, so the name always fills exactly 20 bytes across the first
                // two packets.
                byte[] packageName = Arrays.copyOfRange(dynamicIcon.appId.getBytes(), 0, 20);
                byte[] header = new byte[]{msgType, (byte) payloadLength, flag, (byte) 0x01};
                ByteBuffer dlc = ByteBuffer.allocate(header[1]);
                dlc.put(header);
                // The first packet holds the 2-byte index and the first four name bytes, ten bytes
                // in all, and the rest of its declared 20 stays zero. The second packet holds the
                // remaining 16 name bytes.
                if (i == 0) {
                    byte[] index = HexUtils.get2ByteInteger((int) (long) dynamicIcon.iconIndex);
                    dlc.put(index).put(Arrays.copyOfRange(packageName, 0, 4));
                } else if (i == 1) {
                    dlc.put(Arrays.copyOfRange(packageName, 4, 20));
                } else {
                    dlc.put(payload);
                }

                mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
            }

            // validate file integrity
            validateNabuNotificationIcon(context, address);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Both animation setters share setAnimIcon and differ only in the message type, 0x26 here and
     * 0x27 for the home screen.
     */
    public void setNewGoalAchievementAnimationIcon(Context context, String address, byte[] code) {
        setAnimIcon(context, address, code, (byte) 0x26);
    }

    public void setNewHomeScreenAnimationIcon(Context context, String address, byte[] code) {
        setAnimIcon(context, address, code, (byte) 0x27);
    }

    /**
     * Requires exactly 256 bytes and sends them as 11 frames of 17 packets each, 187 packets in
     * all, followed by the integrity check. Every frame sends the same 256 bytes. A null code
     * throws, is printed, and queues nothing.
     */
    private void setAnimIcon(Context context, String address, byte[] code, byte msgType) {
        try {
            byte[] customIcon = code;

            if (customIcon.length != 256) {
                Logger.e("Invalid goal anim icon size");
                return;
            }

            int animLength = 11;
            for (int j = 0; j < animLength; j++) {

                // Packet 0 of each frame is a seven-byte header packet. Packets 1 to 16 each carry
                // one 16-byte slice, in order, so packet i holds bytes (i-1)*16 up to i*16.
                for (int i = 0; i < 17; i++) {
                    byte[] payload = null;
                    int payloadLength = 0;
                    byte flag = 0x00;

                    if (i == 0) {
                        payload = null;
                        payloadLength = 7;
                        flag = (byte) 0x80;
                    } else if (i == 1) {
                        payloadLength = 20;
                        flag = (byte) 0x81;
                        payload = Arrays.copyOfRange(customIcon, 0, 16);
                    } else if (i == 2) {
                        payloadLength = 20;
                        flag = (byte) 0x82;
                        payload = Arrays.copyOfRange(customIcon, 16, 32);
                    } else if (i == 3) {
                        payloadLength = 20;
                        flag = (byte) 0x83;
                        payload = Arrays.copyOfRange(customIcon, 32, 48);
                    } else if (i == 4) {
                        payloadLength = 20;
                        flag = (byte) 0x84;
                        payload = Arrays.copyOfRange(customIcon, 48, 64);
                    } else if (i == 5) {
                        payloadLength = 20;
                        flag = (byte) 0x85;
                        payload = Arrays.copyOfRange(customIcon, 64, 80);
                    } else if (i == 6) {
                        payloadLength = 20;
                        flag = (byte) 0x86;
                        payload = Arrays.copyOfRange(customIcon, 80, 96);
                    } else if (i == 7) {
                        payloadLength = 20;
                        flag = (byte) 0x87;
                        payload = Arrays.copyOfRange(customIcon, 96, 112);
                    } else if (i == 8) {
                        payloadLength = 20;
                        flag = (byte) 0x88;
                        payload = Arrays.copyOfRange(customIcon, 112, 128);
                    } else if (i == 9) {
                        payloadLength = 20;
                        flag = (byte) 0x89;
                        payload = Arrays.copyOfRange(customIcon, 128, 144);
                    } else if (i == 10) {
                        payloadLength = 20;
                        flag = (byte) 0x8a;
                        payload = Arrays.copyOfRange(customIcon, 144, 160);
                    } else if (i == 11) {
                        payloadLength = 20;
                        flag = (byte) 0x8b;
                        payload = Arrays.copyOfRange(customIcon, 160, 176);
                    } else if (i == 12) {
                        payloadLength = 20;
                        flag = (byte) 0x8c;
                        payload = Arrays.copyOfRange(customIcon, 176, 192);
                    } else if (i == 13) {
                        payloadLength = 20;
                        flag = (byte) 0x8d;
                        payload = Arrays.copyOfRange(customIcon, 192, 208);
                    } else if (i == 14) {
                        payloadLength = 20;
                        flag = (byte) 0x8e;
                        payload = Arrays.copyOfRange(customIcon, 208, 224);
                    } else if (i == 15) {
                        payloadLength = 20;
                        flag = (byte) 0x8f;
                        payload = Arrays.copyOfRange(customIcon, 224, 240);
                    } else if (i == 16) {
                        payloadLength = 20;
                        // The last packet carries index 16 in the flag with bit 7 clear, unlike
                        // the 0x8n flags before it.
                        flag = 0x10;
                        payload = Arrays.copyOfRange(customIcon, 240, 256);
                    }

                    byte[] header = new byte[]{msgType, (byte) payloadLength, flag, (byte) 0x01};
                    ByteBuffer dlc = ByteBuffer.allocate(header[1]);
                    dlc.put(header);
                    if (i == 0) {
                        // The frame header is 0, then 0x0b, which equals animLength, then the
                        // frame number j from 0 to 10.
                        dlc.put((byte) 0).put((byte) 0x0b).put((byte) j);
                    } else {
                        dlc.put(payload);
                    }

                    mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
                }
            }

            // validate file integrity
            validateNabuNotificationIcon(context, address);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the 0x29 command, with the extra 1000L argument, followed by a code-3 task. Both icon
     * uploads call this after their last packet, so the check is queued behind all the data.
     */
    private void validateNabuNotificationIcon(Context context, String address) {
        try {
            mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, new byte[]{0x29, 0x04, 0x00, 0x01}, 1000L));
            mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the custom header, then the title, then the message. If a later step throws, the
     * packets already queued stay in the queue and the exception is only printed.
     */
    public void setCustomNotification(Context context, String address, NabuNotification notification) {
        if (notification == null) {
            return;
        }
        try {
            setCustomNotificationHeader(context, address, notification);
            setNotificationTitle(context, address, notification);
            setNotificationMessage(context, address, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the 32-byte icon as three packets: 4+4+12, 4+16 and 4+4 bytes, which gives the
     * declared lengths 20, 20 and 8.
     */
    private void setCustomNotificationHeader(Context context, String address, NabuNotification notification) {
        byte[] customIcon = notification.customIcon;

        // Any type other than 1000 returns without queuing a header. setCustomNotification still
        // goes on to queue the title and message for that notification.
        if (notification.type == 1000) {
            if (customIcon.length != 32) // 16 pixels 16 pixels 0 or 1 = 16x16 bit = 256 = 32 bytes
            {
                Logger.e("Invalid custom icon size");
                return;
            }
        } else {
            return;
        }

        byte msgType = 0x31;

        // send header data
        for (int i = 0; i < 3; i++) {
            byte[] payload = null;
            int payloadLength = 0;
            byte flag = 0x00;

            if (i == 0) {
                // get the raw data of the image
                payload = Arrays.copyOfRange(customIcon, 0, 12);
                payloadLength = 20;
                flag = (byte) 0x80;
            } else if (i == 1) {
                payloadLength = 20;
                flag = (byte) 0x81;
                payload = Arrays.copyOfRange(customIcon, 12, 28);
            } else if (i == 2) {
                payload = Arrays.copyOfRange(customIcon, 28, 32);
                payloadLength = 8;
                flag = (byte) 0x02;
            }

            // Unlike the other multi-packet commands, the fourth header byte here counts 1, 2, 3
            // instead of staying 0x01.
            byte[] header = new byte[]{msgType, (byte) payloadLength, flag, (byte) (i + 1)};

            ByteBuffer dlc = ByteBuffer.allocate(header[1]);
            dlc.put(header);

            // Only the first packet carries the notification id, which is why it holds 12 icon
            // bytes rather than 16.
            if (i == 0) {
                dlc.putInt((int) notification._id);
            }

            dlc.put(payload);

            mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        }
    }

    /**
     * Same three-step flow as setCustomNotification, but it starts with the standard 19-byte
     * header and needs no custom icon.
     */
    public void setNotification(Context context, String address, NabuNotification notification) {
        if (notification == null) {
            return;
        }
        try {
            setNotificationHeader(context, address, notification);
            setNotificationTitle(context, address, notification);
            setNotificationMessage(context, address, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Length 0x13 = 19 = 4 header + 4 id + 2 icon + 3 colour + 3 mode + 2 vibration + 1 trailing
     * zero.
     */
    private void setNotificationHeader(Context context, String address, NabuNotification notification) {
        byte[] bAppId = new byte[]{0x30, 0x13, 0x00, 0x01};

        byte[] color = getLEDColor(notification.notificationItemConfig);
        byte[] colorMode = getLEDColorMode(notification.notificationItemConfig);
        byte[] vibration = getVibration(notification.notificationItemConfig);

        ByteBuffer dlc = ByteBuffer.allocate(bAppId[1]);

        byte[] iconId;
        // Ids 0 to 54 are written as a zero byte followed by the id byte. Other ids go through
        // HexUtils.get2ByteInteger.
        if (notification.iconId >= 0 && notification.iconId <= 54)  {
            iconId = new byte[2];
            iconId[0] = 0x00;
            iconId[1] = (byte)notification.iconId;
        } else {
            iconId = HexUtils.get2ByteInteger(notification.iconId);
        }

        dlc.put(bAppId).putInt((int) notification._id).put(iconId).put(color).put(colorMode).put(vibration).put((byte) 0x00);

        BLETask task = new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array());
        mQueue.add(task);
    }


    /**
     * Builds a throwaway notification with the generic icon and queues only its header packet; no
     * title or message packets follow.
     */
    public void sendTestNotification(Context context, String address, NotificationItemConfig item) {
        setNotificationHeader(context, address, new NabuNotification((Integer) NabuNotification.IconSet.getIconMap().get("GENERIC_NOTIFICATION"), "", "", item));
    }


    /**
     * Maps each colour code, 0 to 1, 1 to 3 and 2 to 2, with any other code giving 0. Unfilled
     * entries stay 0. A colorCode array longer than three entries throws
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] getLEDColor(NotificationItemConfig item) {
        byte[] color = new byte[3];
        for (int i = 0; i < item.colorCode.length; i++) {
            switch (item.colorCode[i]) {
                case 0: {
                    color[i] = 1;
                    break;
                }
                case 1: {
                    color[i] = 3;
                    break;
                }
                case 2: {
                    color[i] = 2;
                    break;
                }
                default:
                    color[i] = 0;
                    break;
            }
        }

        return color;
    }

    /**
     * Always three bytes of 0x03, whatever the item holds.
     */
    private byte[] getLEDColorMode(NotificationItemConfig item) {
        byte[] mode = new byte[3];
        mode[0] = 0x03;
        mode[1] = 0x03;
        mode[2] = 0x03;
        return mode;
    }

    /**
     * Inverted brightness scale: 1 gives level 3 and 3 gives level 1. Brightness 0 or any other
     * value gives all zeros.
     */
    private byte[] getLEDColorLevel(NabuSettings nabuSettings) {
        switch (nabuSettings.Brightness) {
            case 1: {
                return new byte[]{3, 3, 3};
            }
            case 2: {
                return new byte[]{2, 2, 2};
            }
            case 3: {
                return new byte[]{1, 1, 1};
            }
        }
        return new byte[]{0, 0, 0};
    }

    /**
     * Packs twelve on/off steps into two bytes, highest bit first. Step 0 is bit 7 of byte 0 and
     * step 11 is bit 4 of byte 1. A disabled item gives 00 00. getVibration() must return at least
     * twelve entries.
     */
    private byte[] getVibration(NotificationItemConfig item) {
        byte[] vibration = new byte[2];

        if (item.isEnable) {
            for (int i = 0; i < 12; i++) {
                if (item.getVibration()[i] == 1) {
                    if (i < 8) {
                        vibration[0] = setBit(vibration[0], 7 - i);
                    } else {
                        vibration[1] = setBit(vibration[1], 15 - i);
                    }
                }
            }
        }

        return vibration;
    }

    /**
     * Normalizes the title to 8 or 16 bytes, encrypts it with the current user's key, and queues
     * it as a single packet. The type is 0x22 for custom notifications and 0x32 otherwise.
     */
    private void setNotificationTitle(Context context, String address, NabuNotification notification) {
        byte[] title = notification.title.getBytes();

        // A title shorter than 16 bytes is padded up to the next multiple of 8, so 2 bytes become
        // 8 and 9 become 16. A longer title keeps only its first 16 bytes.
        if (title.length != 16) {
            if (title.length < 16) {
                int length = roundUp(title.length);
                byte[] zero = new byte[(length - title.length)];
                for (byte z : zero) {
                    z = 0x00;
                }

                ByteBuffer dlc = ByteBuffer.allocate(length);
                dlc.put(title);
                dlc.put(zero);
                title = dlc.array();
            } else {
                byte[] title16 = new byte[16];
                System.arraycopy(title, 0, title16, 0, 16);
                title = title16;
            }
        }

        // Bit 6 alone gives flag 0x40: a single segment, with no continuation bit and index 0.
        byte flag = 0;
        flag = setBit(flag, 6);

        byte msgType;
        if (notification.type == 1000) {
            msgType = 0x22;
        } else {
            msgType = 0x32;
        }
        SynapseService service = APIModule.getInstance().provideSynapseService();
        // The buffer is sized from the plaintext length, so the XXTEA.encrypt result must be the
        // same length to fit.
        byte[] header = new byte[]{msgType, (byte) (title.length + 4), flag, (byte) 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(XXTEA.encrypt(title, BLEEncryptionUtils.getInstance().getUserKey(service.getId(context))));

        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Limits the message to 128 bytes, pads it to a multiple of 8, and sends it in 16-byte
     * encrypted segments. Each segment is its own packet, with type 0x23 for custom notifications
     * and 0x33 otherwise.
     */
    private void setNotificationMessage(Context context, String address, NabuNotification notification) {

        byte[] message = null;

        // A message of 128 bytes or more is cut to exactly 128 bytes, so at most eight segments
        // are produced.
        if (notification.message.getBytes().length >= 128) {
            byte[] temp = new byte[128];
            System.arraycopy(notification.message.getBytes(), 0, temp, 0, temp.length);
            message = temp;

        } else {
            int length = roundUp(notification.message.getBytes().length);
            byte[] zero = new byte[(length - notification.message.getBytes().length)];
            for (byte z : zero) {
                z = 0x00;
            }

            ByteBuffer dlc = ByteBuffer.allocate(length);
            dlc.put(notification.message.getBytes());
            dlc.put(zero);
            message = dlc.array();
        }

        int totalSegment = 0;


        // remainderSegment plus the whole-16 count gives length/16 rounded up. For example, 40
        // bytes give 1 + 2 = 3 segments of 16, 16 and 8 bytes, while 8 bytes give 1 segment.
        int remainderSegment = message.length % 16 == 0 ? 0 : 1;
        totalSegment = message.length <= 16 ? 1 : remainderSegment + (int) Math.ceil(message.length / 16);

        int dataSection = 0;

        for (int i = 0; i < totalSegment; i++) {
            byte[] flag = new byte[1];

            // Bit 6 is set on every segment. With the continuation bit and the index, a
            // three-segment message gets the flags 0xC0, 0xC1 and 0x42.
            flag[0] = setBit(flag[0], 6);

            // more segments follow
            if (i < totalSegment - 1) {
                flag[0] = setBit(flag[0], 7);
            }

            // low bits carry the segment index
            if (i == 1) {
                flag[0] = setBit(flag[0], 0);
            } else if (i == 2) {
                flag[0] = setBit(flag[0], 1);

            } else if (i == 3) {
                flag[0] = setBit(flag[0], 0);
                flag[0] = setBit(flag[0], 1);

            } else if (i == 4) {
                flag[0] = setBit(flag[0], 2);

            } else if (i == 5) {
                flag[0] = setBit(flag[0], 0);
                flag[0] = setBit(flag[0], 2);

            } else if (i == 6) {
                flag[0] = setBit(flag[0], 1);
                flag[0] = setBit(flag[0], 2);

            } else if (i == 7) {
                flag[0] = setBit(flag[0], 0);
                flag[0] = setBit(flag[0], 1);
                flag[0] = setBit(flag[0], 2);

            } else if (i == 8) {
                flag[0] = setBit(flag[0], 3);
            }

            // Each slice starts at dataSection. Every segment takes 16 bytes except the last,
            // which takes what remains, so a 24-byte message is split into bytes 0–16 and 16–24.
            byte[] data = Arrays.copyOfRange(message, dataSection, dataSection + (totalSegment == 1 ? message.length :
                    (i == totalSegment - 1) ? message.length - dataSection : 16));

            byte msgType;
            if (notification.type == 1000) {
                msgType = 0x23;
            } else {
                msgType = 0x33;
            }
            SynapseService service = APIModule.getInstance().provideSynapseService();
            // The length byte is the slice length plus 4, so the final packet is shorter whenever
            // the last slice holds fewer than 16 bytes.
            byte[] header = new byte[]{msgType, (byte) (data.length + 4), flag[0], (byte) 0x01};

            ByteBuffer dlc = ByteBuffer.allocate(header[1]);
            dlc.put(header).put(XXTEA.encrypt(data, BLEEncryptionUtils.getInstance().getUserKey(service.getId(context))));

            mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));

            dataSection += 16;
        }


    }


    /**
     * Six bytes: the header and two command bytes. startMenu, syncStatus 1, ampm 1 and control set
     * bits 7 to 4 of the first byte, and abc sets bit 7 of the second. The packet is queued with
     * the six-argument constructor.
     */
    public void setWatchSettingPreference(Context context, String address, boolean startMenu, int syncStatus, int ampm, boolean control, boolean abc) {
        byte[] header = new byte[]{0x78, 0x06, 0x00, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        byte[] commands = new byte[2];
        if (startMenu) {
            commands[0] = setBit(commands[0], 7);
        }
        if (syncStatus == 1) {
            commands[0] = setBit(commands[0], 6);
        }
        if (ampm == 1) {
            commands[0] = setBit(commands[0], 5);
        }
        if (control) {
            commands[0] = setBit(commands[0], 4);
        }
        if (abc) {
            commands[1] = setBit(commands[1], 7);
        }
        dlc.put(header).put(commands);
        mQueue.add(new BLETask(context, 2, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * The main and world clock setters share setWatchTime and differ only in clock type: 0x00
     * here, 0x01 for the world clock.
     */
    public void setMainClockTime(Context context, String address, boolean isAutoTimezone, int year, int month, int day, int hour, int minute, int second, int week, TimeZone timeZone) {
        setWatchTime(context, address, (byte) 0x00, isAutoTimezone, year, month, day, hour, minute, second, week, timeZone);
    }

    public void setWorldClockTime(Context context, String address, boolean isAutoTimezone, int year, int month, int day, int hour, int minute, int second, int week, TimeZone timeZone) {
        setWatchTime(context, address, (byte) 0x01, isAutoTimezone, year, month, day, hour, minute, second, week, timeZone);
    }

    /**
     * Builds a 16-byte packet: the header, clock type, auto-timezone flag, the seven date and time
     * fields as given, then the timezone offset as hours, minutes and a sign byte.
     */
    private void setWatchTime(Context context, String address, byte clockType, boolean isAutoTimezone, int year, int month, int day, int hour, int minute, int second, int week, TimeZone timeZone) {
        byte[] header = new byte[]{0x79, 0x10, 0x00, 0x01};

        byte autoTimezone = (byte) (isAutoTimezone ? 1 : 0);

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(clockType).put(autoTimezone);

        Calendar cal = Calendar.getInstance(timeZone);

        try {
            // The two-digit year is expanded by parsing with "yy" and formatting with "yyyy", so
            // 24 becomes 2024 under SimpleDateFormat's sliding century. If parsing throws, cal
            // keeps the current time, and only the daylight-saving test below sees the difference.
            SimpleDateFormat sdf = new SimpleDateFormat("yy", Locale.UK);
            Date date = sdf.parse(Integer.toString(year));

            sdf = new SimpleDateFormat("yyyy", Locale.UK);
            int fullYear = Integer.parseInt(sdf.format(date));

            cal.set(fullYear, month - 1, day, hour, minute, second);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The offset includes DST savings when the given date falls in daylight time. For example,
        // a raw offset of +1h in summer with 1h of DST gives hourDiff 2 and minDiff 0.
        long milliDiff = timeZone.getRawOffset();
        if (timeZone.inDaylightTime(cal.getTime())) {
            milliDiff += timeZone.getDSTSavings();
        }
        // Both parts use the absolute offset. A raw offset of -03:30 gives hourDiff 3 and minDiff
        // 30, and the sign goes in a separate byte.
        long hourDiff = TimeUnit.MILLISECONDS.toHours(Math.abs(milliDiff));
        long minDiff = TimeUnit.MILLISECONDS.toMinutes(Math.abs(milliDiff)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Math.abs(milliDiff)));
        // The sign comes from the raw offset alone, not from the DST-adjusted total used for the
        // hours and minutes.
        byte isNegativeTimezone = (byte) ((timeZone.getRawOffset() >= 0) ? 0 : 1);

        // The year is written exactly as passed, not as the expanded fullYear, so callers must
        // pass the two-digit form.
        dlc.put((byte) year).put((byte) month).put((byte) day).put((byte) hour).put((byte) minute).put((byte) second).put((byte) week).put((byte) hourDiff).put((byte) minDiff).put((byte) isNegativeTimezone);

        mQueue.add(new BLETask(context, 2, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
    }

    /**
     * Five-byte request with a fixed 0x01, then a code-3 task that carries the extra 2000L
     * argument. readClock and readMainClockAlarmSetting follow the same pattern with 1000L and
     * 500L.
     */
    public void readWatchSettingPreference(Context context, String address) {
        byte[] header = new byte[]{0x7D, 0x05, 0x00, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put((byte) 0x01);
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null, 2000L));
    }

    public void readMainClock(Context context, String address) {
        readClock(context, address, (byte) 0x00);
    }

    public void readWorldClock(Context context, String address) {
        readClock(context, address, (byte) 0x01);
    }

    /**
     * The clock byte picks the main clock (0x00) or the world clock (0x01), as passed by the two
     * public wrappers.
     */
    private void readClock(Context context, String address, byte clock) {
        byte[] header = new byte[]{0x7E, 0x05, 0x00, 0x01};
        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(clock);
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null, 1000L));
    }

    /**
     * alarmIdx is narrowed to one byte with no range check.
     */
    public void readMainClockAlarmSetting(Context context, String address, int alarmIdx) {
        byte[] header = new byte[]{0x7F, 0x05, 0x00, 0x01};
        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put((byte) alarmIdx);
        mQueue.add(new BLETask(context, 4, address, UUIDUtils.PIN_UUID, dlc.array()));
        mQueue.add(new BLETask(context, 3, address, UUIDUtils.PIN_UUID, null, 500L));
    }

    /**
     * Pushes a full settings set in a fixed order. User preferences, alarms and HID go to every
     * model; the remaining commands depend on Model. A null settings object queues nothing, and an
     * unrecognized model gets only the three common commands.
     */
    public void setBandSettings(Context context, String address, NabuSettings nabuSettings) {
        if (nabuSettings == null) {
            return;
        }
        setUserPreferenceSettings(context, address, nabuSettings);
        setAlarmSettings(context, address, nabuSettings);
        setHidSettings(context, address, nabuSettings);
        // Models "03" and "04" get the display, timeout, scroll, vibration and menu commands. Only
        // "04" then also queues a read of the watch preferences.
        if(TextUtils.equals(nabuSettings.Model, "03") ||
                TextUtils.equals(nabuSettings.Model, "04")) {
            setOledBrightnessSettings(context, address, nabuSettings);
            setScreenTimeoutSettings(context, address, nabuSettings);
            setHorizontalScrollSpeedSettings(context, address, nabuSettings);
            setNabuVibrationSettings(context, address, nabuSettings);
            setUISequenceSettings(context, address, nabuSettings);
            if(TextUtils.equals(nabuSettings.Model, "04")) {
                readWatchSettingPreference(context, address);
            }
        } else if(TextUtils.equals(nabuSettings.Model, "02")) {
            // Model "02" gets double-tap and the LED level with the LED switched off. Then, for
            // each stored item whose package is ".alarm", it sends LED and vibration settings with
            // enable false.
            setDoubleTapSettings(context, address, nabuSettings);
            setLEDBrightnessSettings(context, address, false, nabuSettings);

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            List<NotificationItemConfig> itemList = dbHelper.queryAll(new NotificationItemConfig());
            for (NotificationItemConfig item : itemList) {
                if (item.packageName.equals(".alarm")) {
                    setNabuXLEDSettings(context, address, false, item);
                    setNabuXVibrationSettings(context, address, false, item);
                }
            }
        }

    }

    /**
     * Rounds up to a multiple of 8 and treats 0 as 8. For example, 13 gives (13+8)/8*8 = 16, 16
     * stays 16, and 0 gives 8.
     */
    private static int roundUp(int num) {
        if (num == 0) num = 8;

        if (num % 8 == 0) return num;

        int roundUp = (num + 8) / 8 * 8;

        return roundUp;
    }

    /**
     * ORs in one bit and narrows back to a byte. Position 7 makes the result negative, as 0x80
     * gives -128, which the packets still send as the intended bit pattern.
     */
    private byte setBit(byte src, int position) {
        src |= 1 << position;
        return src;
    }

}
