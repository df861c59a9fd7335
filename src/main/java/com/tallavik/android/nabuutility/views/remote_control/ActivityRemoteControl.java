/*
 * Shows whether phone remote control is enabled for the current device and which action it
 * performs, lets the user toggle it, and opens ActivityRCDetail to pick the action. On each
 * resume, updateUI reloads the settings for mCurrentDevice, fills in a default app and action the
 * first time, and sets the switch, status text, icon and label. The fromUser flag is cleared
 * during that refresh, so the switch callback, which fires when setChecked changes the state, is
 * not treated as a user toggle. A toggle saves the new state, redraws and writes the settings to
 * the band through the base class.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;

public class ActivityRemoteControl extends BaseSettingActivity {
    @BindView(R.id.swRemoteControl)
    SwitchCompat swRemoteControl;
    @BindView(R.id.tvStatus)
    TextView tvRCStatus;
    @BindView(R.id.tvAction)
    TextView tvAction;
    @BindView(R.id.imgAction)
    ImageView imgAction;
    /**
     * True only outside updateUI's refresh, and onControlChanged ignores events while it is false.
     * If updateUI finds no device or no settings, it leaves the flag false, so later switch
     * changes are ignored as well.
     */
    boolean fromUser = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_control);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up an action chosen in ActivityRCDetail once the user
        // returns here.
        updateUI();
    }

    private void updateUI() {
        fromUser = false;
        if (mCurrentDevice != null) {
            // Settings are read fresh from storage by device id, replacing any copy already held
            // in mSettings.
            mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
        }

        if (mCurrentDevice != null && mSettings != null) {
            // Read before the defaults below are applied; the defaults don't touch RemoteControl,
            // so the value is unaffected.
            boolean oEnabled = mSettings.RemoteControl == 1;
            // update settings if App is not set yet
            if (mSettings.RemoteControlApp == 0) {
                // The defaults are saved at once, so the next loadSettings returns them; action 2
                // is then shown as next track by the switch below.
                mSettings.RemoteControlApp = 1;
                mSettings.RemoteControlAction = 2; // next action
                BandSettingsFactory.getInstance().saveSettings(this, mCurrentDevice.mDeviceId, mSettings, true);
            }

            // check or uncheck switch
            swRemoteControl.setChecked(oEnabled);

            if (oEnabled) {
                tvRCStatus.setText(getString(R.string.phone_remote_control_is_enabled));

                // update icon
                switch (mSettings.RemoteControlAction) {
                    // Action codes map to icon and label as follows: 0 is snap photo, 1 is
                    // play/pause, 2 is next track and 3 is previous track. Any other value falls
                    // back to the camera entry.
                    case 0:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_camera_green);
                        tvAction.setText(R.string.snap_photo);
                        break;
                    case 1:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_play_green);
                        tvAction.setText(getString(R.string.play_pause));
                        break;
                    case 2:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_nexttrack_green);
                        tvAction.setText(getString(R.string.next_track));
                        break;
                    case 3:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_previoustrack_green);
                        tvAction.setText(getString(R.string.previous_track));
                        break;
                    default:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_camera_green);
                        tvAction.setText(R.string.snap_photo);
                        break;
                }
            } else {
                tvRCStatus.setText(getString(R.string.remote_control_disabled));

                // update icon
                switch (mSettings.RemoteControlAction) {
                    // Same mapping as the enabled branch, but with the gray or plain icon
                    // variants.
                    case 0:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_camera_gray);
                        tvAction.setText(R.string.snap_photo);
                        break;
                    case 1:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_play);
                        tvAction.setText(getString(R.string.play_pause));
                        break;
                    case 2:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_nexttrack);
                        tvAction.setText(getString(R.string.next_track));
                        break;
                    case 3:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_previoustrack);
                        tvAction.setText(getString(R.string.previous_track));
                        break;
                    default:
                        imgAction.setImageResource(R.drawable.phone_remote_ctrl_camera_gray);
                        tvAction.setText(R.string.snap_photo);
                        break;
                }
            }
            // Restored only inside this branch, after setChecked has already fired any change
            // callback.
            fromUser = true;
        }
    }

    @OnCheckedChanged(R.id.swRemoteControl)
    public void onControlChanged(boolean checked) {
        // Skips events caused by setChecked in updateUI, which would otherwise save and resend the
        // loaded settings on every refresh.
        if (!fromUser)
            return;

        // updateUI then reloads mSettings from storage, so the object written to the band is the
        // reloaded copy and holds the new value only once saveSettings has persisted it.
        mSettings.RemoteControl = checked ? 1 : 0;
        saveSettings();
        updateUI();
        super.writeHIDToBand(mCurrentDevice.mAddress, mSettings);
    }

    @OnClick(R.id.rlAction)
    public void onActionClicked() {
        // The action picker opens only while remote control is enabled, and taps are ignored
        // otherwise.
        if (mSettings != null && mSettings.RemoteControl == 1) {
            Intent intent = new Intent(ActivityRemoteControl.this, ActivityRCDetail.class);
            startActivity(intent);
        }
    }
}
