/*
 * Settings screen with a switch for automatic sleep tracking. After binding, updateUI copies the
 * stored value into the switch, and toggles by the user write it back as 1 or 0 and save it. The
 * isUserAction flag keeps the change that updateUI makes from being treated as a user edit.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;

public class ActivitySleepSetting extends BaseSettingActivity {
    @BindView(R.id.swAutoSleep)
    SwitchCompat swAutoSleep;
    @BindView(R.id.tvSleep_status)
    TextView tvStatus;

    // False while the switch is set from code, so the change handler ignores it
    boolean isUserAction = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_sleep_setting);
        ButterKnife.bind(this);
        updateUI();
    }

    public void updateUI() {
        if (mSettings != null) {
            // setChecked fires the checked-change listener when the state changes, so the flag is
            // cleared around the call.
            isUserAction = false;
            swAutoSleep.setChecked(mSettings.AutomaticSleepTracking == 1);
            isUserAction = true;
        }
    }

    @OnCheckedChanged(R.id.swAutoSleep)
    public void onAutoSleepCheckedChanged(boolean checked) {
        if (isUserAction && mSettings != null) {
            Logger.d("Auto Sleep Checked changed to " + checked);
            // For example, switching on stores 1 and switching off stores 0.
            mSettings.AutomaticSleepTracking = checked ? 1 : 0;
            saveSettings();
            writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);
        }
    }
}
