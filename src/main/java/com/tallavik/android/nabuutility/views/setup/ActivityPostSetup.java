/*
 * Final setup screen. It shows the band image for the model passed in the intent. If the current
 * device is among the connected ones, it enables the device's indications, writes settings, user
 * data and goals to it, and then schedules alarms. It starts SyncService as a foreground service
 * whenever a current device exists. The Done button only closes the screen.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;

public class ActivityPostSetup extends BaseBLEActivity {
    WearableDevice mCurrentDevice;

    @BindView(R.id.imageView)
    ImageView imgBand;

    int deviceModel = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_post_setup);
        ButterKnife.bind(this);
        // A missing extra gives 0, which leaves the layout's own image; only 1 and 2 pick specific
        // setup images.
        int deviceModel =  getIntent().getIntExtra(Constants.EXTRA_MODEL, 0);
        if (deviceModel == 1) {
            imgBand.setImageResource(R.drawable.setupx_1);
        }
        else if (deviceModel == 2) {
            imgBand.setImageResource(R.drawable.nemo_setup_1);
        }

        mCurrentDevice = AppSingleton.getInstance().getCurrentDevice(this);
        if (mCurrentDevice != null) {
            // The device is configured only when its address is in the connected set, so a band
            // that is not connected yet is skipped here.
            if (AppSingleton.getInstance().getConnectedDevice().contains(mCurrentDevice.mAddress)) {
                configDevice();
            }

            // Any failure to start the service is printed and ignored, so the screen still opens.
            try {
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), SyncService.class));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e("Current device is null!?");
        }
    }

    /**
     * Loads the stored settings for the device id. When none exist, nothing is written and no
     * alarm is set. Otherwise data, auth and battery indications are enabled before settings, bio
     * data and goals are written over BLE.
     */
    private void configDevice() {
        NabuSettings settings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
        if (settings != null) {
            bleTaskUtils.enableDataIndication(this, mCurrentDevice.mAddress);
            bleTaskUtils.enableAuthIndication(this, mCurrentDevice.mAddress);
            bleTaskUtils.enableBatteryNotification(this,mCurrentDevice.mAddress);
            writeAllSettings(mCurrentDevice.mAddress, settings);
            writeBioData(mCurrentDevice.mAddress, AppSingleton.getInstance().getSDKUserData(this));
            writeGoalSettings(mCurrentDevice.mAddress, AppSingleton.getInstance().getUserGoals(this));

            // Alarms are scheduled only after the settings have loaded.
            Utilities.setAlarmManager(this);
        }
    }

    @OnClick(R.id.btnDone)
    public void onSetupDone() {
        finish();
    }
}
