/*
 * Base for screens that work with a band over Bluetooth LE. Each public method turns a request for
 * one device address into one or more calls on the shared BLETaskUtils instance, passing this
 * activity along. The activity listens for Bluetooth adapter state changes from onCreate to
 * onDestroy and is registered with BleEventBus only between onResume and onPause, so it is on the
 * bus only while in the foreground. Several methods queue more than one task in a fixed order.
 * Live data requests are also recorded in AppSingleton's set of live-data devices.
 */
package com.tallavik.android.nabuutility.views;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.utility.BLEIntentUtils;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskQueue;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.tape.exception.InvalidPinException;
import com.tallavik.android.nabuutility.receivers.BluetoothStateChangeReceiver;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.TimeZone;
import java.util.UUID;

public abstract class BaseBLEActivity extends BaseActivity
{
    /**
     * onDestroy unregisters this receiver unconditionally, so it must have been registered in
     * onCreate first; Android throws IllegalArgumentException when a receiver that is not
     * registered is removed.
     */
    BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
    public BLETaskUtils  bleTaskUtils  = BLETaskUtils.getInstance();
    public AppSingleton appSingleton = AppSingleton.getInstance();
    /**
     * These fields hide the same-named protected fields of BaseActivity, so methods of this class
     * and its subclasses read these copies.
     */
    public MisoService  misoService  = APIModule.getInstance().provideMisoService();
    public SynapseService synapseService = APIModule.getInstance().provideSynapseService();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateChangeReceiver, intentFilter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        BleEventBus.getInstance().register(this, 1);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // Exceptions from unregistering are printed and swallowed so onPause always completes.
            BleEventBus.getInstance().unregister(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(bluetoothStateChangeReceiver);
    }

    public void startScanning(UUID uuid)
    {
        BLEIntentUtils.startScanService(this, uuid, 4000);
    }

    public void connectToDevice(String address, UUID controllerUUID)
    {
        // Clearing the whole task queue first drops every pending task, for any device, before the
        // connect task is queued.
        BLETaskQueue.getInstance().removeAll();
        bleTaskUtils.connectDevice(this, address, controllerUUID);
        // The device is looked up after the connect is queued; if none matches the address,
        // nothing is marked.
        WearableDevice wearableDevice = AppSingleton.getInstance().getDeviceByAddress(this, address);
        if(wearableDevice != null)
        {
            // mark as connecting
            wearableDevice.mConnectionState = 1;
        }
    }

    public void requestPinCode(String address)
    {
        bleTaskUtils.requestPin(this, address);
    }

    public void authenticateDevice(String address, int[] pin)
    {
        try
        {
            // authenticate can reject the pin with InvalidPinException; that is only logged, so
            // the caller gets no failure signal from this method.
            bleTaskUtils.authenticate(this, address, pin, 0);
        } catch (InvalidPinException e)
        {
            Logger.e(e.getMessage());
        }
    }

    public void readDeviceID(String address)
    {
        bleTaskUtils.getDeviceId(this, address);
    }

    public void readDeviceSerialNumber(String address)
    {
        bleTaskUtils.getSerialNumber(this, address);
    }

    public void readDeviceSystemInfo(String address)
    {
        bleTaskUtils.getSystemInfo(this, address);
    }

    public void activateBootloader(WearableDevice wearableDevice)
    {
        bleTaskUtils.activateBootloader(this, wearableDevice);
    }

    public void disconnectDevice(String address)
    {
        bleTaskUtils.disconnectDevice(this, address);
    }

    public void readBatteryLevel(String address)
    {
        bleTaskUtils.getBattery(this, address);
    }

    public void readBatteryLevelWithoutAuth(String address)
    {
        bleTaskUtils.readBatteryLevel(this, address);
    }

    public void writeUserPreferenceSettings(String address, NabuSettings nabuSettings)
    {
        bleTaskUtils.setUserPreferenceSettings(this, address, nabuSettings);
    }

    public void writeVibrationSettings(String address, NabuSettings nabuSettings)
    {
        // A full user preference write is queued before the vibration settings, so both reach the
        // band in that order.
        bleTaskUtils.setUserPreferenceSettings(this, address, nabuSettings);
        bleTaskUtils.setNabuVibrationSettings(this, address, nabuSettings);
    }

    public void sendTestNotification(String address, NotificationItemConfig settings)
    {
        bleTaskUtils.sendTestNotification(this, address, settings);
    }

    public void sendTestVibrationSettings(String address, NotificationItemConfig settings)
    {
        bleTaskUtils.sendNabuXTestVibrationSettings(this, address, settings);
    }

    public void writeOLEDSettings(String address, NabuSettings nabuSettings)
    {
        // Models "03" and "04" get OLED brightness and "02" gets LED brightness; any other model,
        // or a null Model, writes nothing, since TextUtils.equals accepts null.
        if (TextUtils.equals(nabuSettings.Model, "03") || TextUtils.equals(nabuSettings.Model, "04"))
        {
            bleTaskUtils.setOledBrightnessSettings(this, address, nabuSettings);
        } else if (TextUtils.equals(nabuSettings.Model, "02"))
        {
            bleTaskUtils.setLEDBrightnessSettings(this, address, true, nabuSettings);
        }
    }

    public void writeHorizontalScrollSpeed(String address, NabuSettings nabuSettings)
    {
        bleTaskUtils.setHorizontalScrollSpeedSettings(this, address, nabuSettings);
    }

    public void writeScreenTimeOut(String address, NabuSettings nabuSettings)
    {
        bleTaskUtils.setScreenTimeoutSettings(this, address, nabuSettings);
    }

    public void writeGoalSettings(String address, Goals goals)
    {
        // Two writes in order: the daily goal first, then the main goal taken from goals.mainGoal.
        bleTaskUtils.setDailyGoal(this, address, goals);
        bleTaskUtils.setMainGoalSettings(this, address, goals.mainGoal);
    }

    public void writeBioData(String address, UserDataV7 userData)
    {
        try
        {
            // The int casts truncate height and weight, so 175.9 becomes 175; any exception thrown
            // here is printed and dropped.
            bleTaskUtils.setBiodata(this, address, (int) userData.GetHeight(), (int) userData.GetWeight());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void writeAllSettings(String address, NabuSettings nabuSettings)
    {
        bleTaskUtils.setBandSettings(this, address, nabuSettings);
    }

    public void writeUIActivities(String address, NabuSettings nabuSettings)
    {
        // Queues the UI sequence settings, then enables auth indication, then sends the HID
        // settings through writeHIDToBand.
        bleTaskUtils.setUISequenceSettings(this, address, nabuSettings);
        bleTaskUtils.enableAuthIndication(this, address);
        writeHIDToBand(address, nabuSettings);
    }

    public void enableLiveData(String address)
    {
        // The connection check uses the current device's address, not the address argument; band
        // tasks are queued only when the current device is in the connected list.
        if (appSingleton.getCurrentDevice(this) != null && appSingleton.getConnectedDevice().contains
                (appSingleton.getCurrentDevice(this).mAddress))
        {
            NabuSettings nabuSettings = BandSettingsFactory.getInstance().loadSettings(this);
            // missing settings count as background sync enabled
            boolean backgroundSync = nabuSettings == null || nabuSettings.BackgroundSync != 0;
            // With BackgroundSync 0 both data indication and live fitness data are enabled; with
            // any other value, or with no saved settings, only live fitness data is.
            if (!backgroundSync)
                bleTaskUtils.enableDataIndication(this, address);
            bleTaskUtils.enableLiveFitnessData(this, address);
        }
        // The address is recorded as a live-data device even when the check above queued nothing.
        appSingleton.getLiveDataDevices().add(address);
    }

    public void disableLiveData(String address)
    {
        // Same current-device check as enableLiveData, again independent of the address argument.
        if (appSingleton.getCurrentDevice(this) != null && appSingleton.getConnectedDevice().contains
                (appSingleton.getCurrentDevice(this).mAddress))
            bleTaskUtils.disableLiveFitnessData(this, address);
        // The address leaves the live-data set whether or not a disable task was queued.
        appSingleton.getLiveDataDevices().remove(address);
    }

    public void writeAlarm(String address, NabuSettings nabuSettings)
    {
        bleTaskUtils.setAlarmSettings(this, address, nabuSettings);
    }


    public void writeHIDToBand(String address, NabuSettings nabuSettings)
    {
        bleTaskUtils.setHidSettings(this, address, nabuSettings);
    }

    public void readPinCode(String address)
    {
        bleTaskUtils.readPinCharacteristic(this, address);
    }

    public void writeDoubleTapSettings(String address, NabuSettings nabuSettings)
    {
        bleTaskUtils.setDoubleTapSettings(this, address, nabuSettings);
    }

    public void writeAlarmVibrationSettings(String address, NotificationItemConfig settings)
    {
        // LED settings are queued before vibration settings for the same settings object.
        bleTaskUtils.setNabuXLEDSettings(this, address, true, settings);
        bleTaskUtils.setNabuXVibrationSettings(this, address, true, settings);
    }

    public void writeWatchSettingPreference(String address, boolean isDND, int firstHand, int secondHand, boolean
            screenOn)
    {
        bleTaskUtils.setWatchSettingPreference(this, address, isDND, firstHand, secondHand, screenOn, true);
    }

    public void writeNabuTime(String address)
    {
        bleTaskUtils.setTime(this, address);
    }

    public void writeMainClockTime(String address, int hr, int min, int sec, int day, int month, int year, int
            dayOfWeek, TimeZone timeZone)
    {
        bleTaskUtils.setMainClockTime(this, address, true, hr, min, sec, day, month, year, dayOfWeek, timeZone);
    }

    public void writeWorldClockTime(String address, int hr, int min, int sec, int day, int month, int year, int
            dayOfWeek, TimeZone timeZone)
    {
        bleTaskUtils.setWorldClockTime(this, address, true, hr, min, sec, day, month, year, dayOfWeek, timeZone);
    }

    public void readWatchSettingPrefrence(String address)
    {
        bleTaskUtils.readWatchSettingPreference(this, address);
    }

    public void readMainClock(String address)
    {
        bleTaskUtils.readMainClock(this, address);
    }

    public void readWorldClock(String address)
    {
        bleTaskUtils.readWorldClock(this, address);
    }

    public void readAlarmByIndex(String address, int alarmIndex)
    {
        bleTaskUtils.readMainClockAlarmSetting(this, address, alarmIndex);
    }
}
