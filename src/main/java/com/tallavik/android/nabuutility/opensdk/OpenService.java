/*
 * Turns start and stop requests and band events into broadcasts for other apps. Each start command
 * reads IS_ENABLE and either enables live fitness streaming for the current device, falling back
 * to starting SyncService when that device is not connected, or disables it. After onCreate
 * registers the service on BleEventBus, live-data, pulse and handshake events arrive through the
 * onEventBackgroundThread overloads and are re-broadcast. Live data is serialized with Jackson and
 * sent only to holders of the LIVE_DATA permission, and the isLiveEnabled flag set by start and
 * stop gates just that path.
 */
package com.tallavik.android.nabuutility.opensdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.events.LiveFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.system.events.HandShakeEvent;
import com.tallavik.android.nabu.controller.system.events.PulseEvent;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;

public class OpenService extends Service {


    /**
     * Shared BLE helper fetched in onCreate; start and stop use it to enable or disable live data
     * for a device address.
     */
    public BLETaskUtils bleTaskUtils;

    /**
     * Read only by the live-data handler; pulse and handshake events are broadcast whatever its
     * value.
     */
    boolean isLiveEnabled = false;

    public OpenService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bleTaskUtils = BLETaskUtils.getInstance();
        // Pairs with the unregister in onDestroy; until this runs, none of the event handlers
        // below receive anything.
        BleEventBus.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // If the system restarts this sticky service with a null intent, this call throws
            // inside the try, the exception is printed, and neither start nor stop runs.
            boolean isEnable = intent.getBooleanExtra("IS_ENABLE", false);
            if (isEnable) {
                start();
            } else
                stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BleEventBus.getInstance().unregister(this);
        super.onDestroy();

    }

    private void stop() {
        isLiveEnabled = false;
        // Removes the current device from the shared live-data set before asking the band to stop
        // streaming.
        AppSingleton.getInstance().getLiveDataDevices().remove(AppSingleton.getInstance().getCurrentDeviceMacAddress(this));
        bleTaskUtils.disableLiveFitnessData(this, AppSingleton.getInstance().getCurrentDeviceMacAddress(this));

        Log.e("OpenService", "Disable Live Data");
    }

    private void start() {
        isLiveEnabled = true;
        AppSingleton singleton = AppSingleton.getInstance();
        String address = AppSingleton.getInstance().getCurrentDeviceMacAddress(this);
        // The address is added to the live-data set before either branch, so it is recorded even
        // when only SyncService is started.
        singleton.getLiveDataDevices().add(address);
        // When the device is not in the connected set, only SyncService is started as a foreground
        // service; a connected device gets the enable request at once.
        if (!singleton.getConnectedDevice().contains(address)) {
            try {
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), SyncService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bleTaskUtils.enableLiveFitnessData(this, address);
        }

        Log.e("OpenService", "Enable Live Data");
        // Sends the live data cached for the current device right after enabling, before any new
        // event arrives.
        sendBroadcast(singleton.getCurrentDeviceLiveFitnessData());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //live fitness data received
    public void onEventBackgroundThread(LiveFitnessDataReceivedEvent event) {
        if (isLiveEnabled) {
            Log.e("OpenService", "Send live data!");
            AppSingleton singleton = AppSingleton.getInstance();
            // Data is forwarded only when the current device is connected and the event came from
            // that same address; events from other bands are dropped without touching the cache.
            if (!singleton.getConnectedDevice().contains(AppSingleton.getInstance().getCurrentDevice(this).mAddress))
                return;
            if (!TextUtils.equals(event.getAddress(), AppSingleton.getInstance().getCurrentDevice(this).mAddress))
                return;
            singleton.setCurrentDeviceLiveFitnessData(this, event.getNabuFitnessDetailsData());
            sendBroadcast(event.getNabuFitnessDetailsData());
        }
    }

    public void onEventBackgroundThread(PulseEvent event) {
        Log.e("on pulse", "on pulse");
        sendBroadcast(event.pulse);
    }

    /**
     * Pulse values are broadcast without any receiver permission, under the PULSE extra.
     */
    private void sendBroadcast(String pulse) {
        Intent intent = new Intent();
        intent.setAction("com.tallavik.android.nabuutility.pulse");
        intent.putExtra("PULSE", pulse);
        Log.e("PULSE", pulse);
        sendBroadcast(intent);
    }

    public void onEventBackgroundThread(HandShakeEvent event) {
        Log.e("On Handshake", "On Handshake");
        sendBroadcast(event.mDeviceID, event.otherBandID);
    }

    private void sendBroadcast(String mDeviceID, String otherBandID) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.tallavik.android.nabuutility.handshake");
            Handshake handshake = new Handshake(mDeviceID, otherBandID);
            String handShakeJson = "";
            // If serialization fails, the exception is printed and the HANDSHAKE extra is sent as
            // an empty string.
            ObjectMapper mapper = new ObjectMapper();
            try {
                handShakeJson = mapper.writeValueAsString(handshake);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            intent.putExtra("HANDSHAKE", handShakeJson);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendBroadcast(NabuFitnessDetails nabuFitnessDetailsData) {
        try {
            String liveDataJson = "";
            ObjectMapper mapper = new ObjectMapper();
            try {
                liveDataJson = mapper.writeValueAsString(nabuFitnessDetailsData);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setAction("com.tallavik.android.nabuutility.live");
            intent.putExtra("LIVEDATA", liveDataJson);
            // Unlike the pulse and handshake broadcasts, this one reaches only receivers holding
            // the LIVE_DATA permission; a failed serialization sends an empty LIVEDATA string.
            sendBroadcast(intent, "com.tallavik.android.nabuutility.permission.LIVE_DATA");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A default ObjectMapper does not wrap the root name, so devices A1 and B2 serialize flat as
     * {"deviceA":"A1","deviceB":"B2"}.
     */
    @JsonRootName("handshake")
    public class Handshake {
        @JsonProperty("deviceA")
        public String deviceA = "";
        @JsonProperty("deviceB")
        public String deviceB = "";

        public Handshake(String mDeviceID, String otherBandID) {
            this.deviceA = mDeviceID;
            this.deviceB = otherBandID;
        }
    }
}
