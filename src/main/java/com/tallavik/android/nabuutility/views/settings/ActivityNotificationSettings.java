/*
 * Shows and edits a connected band's notification settings: do-not-disturb, scrolling speed,
 * vibration strength and how a read notification is dismissed. Values come from the inherited
 * mSettings and are drawn by updateUI. Each choice dialog converts between the list position shown
 * and the stored number, then calls saveSettings and a write method for mCurrentDevice's address.
 * The isUserAction flag stops the DND switch listener from firing while updateUI sets the switch
 * itself. When a DNDChangedEvent for the current device arrives, the settings are reloaded and the
 * screen is redrawn.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.device.events.DNDChangedEvent;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.utils.NotificationUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

public class ActivityNotificationSettings extends BaseSettingActivity {
    @BindView(R.id.swDND)
    SwitchCompat swDND;
    @BindView(R.id.tvDND_status)
    TextView tvDNDStatus;
    @BindView(R.id.tvScrollSpeedStatus)
    TextView tvScrollSpeedStatus;
    @BindView(R.id.tvVibrationStatus)
    TextView tvVibrationStatus;
    @BindView(R.id.tvShakeToDismissStatus)
    TextView tvActionToDismissStatus;

    @BindView(R.id.rlDND)
    RelativeLayout rlDND;
    @BindView(R.id.rlSendTestNotification)
    RelativeLayout rlSendTestNotification;

    /**
     * Labels in the order the dialogs list them. For speed and vibration, list order runs opposite
     * to the stored values, so every read and write goes through an explicit mapping.
     */
    String[] ScrollSpeedLevel;
    String[] DismissReadNotificationlevel;
    String[] VibrationLevel;
    /**
     * False only inside updateUI, so switch changes made by code are not taken as user input and
     * not sent again.
     */
    boolean isUserAction = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notification_settings);
        ButterKnife.bind(this);
        ScrollSpeedLevel = new String[]{
                getString(R.string.fast), getString(R.string.normal), getString(R.string.slow)
        };
        DismissReadNotificationlevel = new String[]{
                getString(R.string.press_button), getString(R.string.shake_to_dismiss)
        };
        VibrationLevel = new String[]{
                getString(R.string.high), getString(R.string.medium), getString(R.string.low), getString(R.string.off_small)
        };
        updateUI();
        // Attached after the first updateUI call. Later code-driven checks are filtered by
        // isUserAction.
        swDND.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without this guard, a redraw after a DNDChangedEvent would send the same DND
                // state back to the device and save it again.
                if (!isUserAction || mSettings == null)
                    return;
                // DND is stored as 1 for on and 0 for off. updateUI reads it back the same way
                // with DND == 1.
                mSettings.DND = isChecked ? 1 : 0;
                if (isChecked)
                    tvDNDStatus.setText(getString(R.string.notification_are_block));
                else
                    tvDNDStatus.setText(getString(R.string.notification_not_blocked));
                // The new DND state is sent first. It is then saved and written to the device at
                // the current address.
                NotificationUtils.sendDNDNotification(ActivityNotificationSettings.this, mCurrentDevice.mAddress, isChecked);
                saveSettings();

                writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);

            }
        });
    }

    private void updateUI() {
        // Cleared for the whole redraw, and set back to true at the end even when mSettings is
        // null.
        isUserAction = false;
        if (mSettings != null) {
            boolean isDnd = mSettings.DND == 1;
            swDND.setChecked(isDnd);

            if (isDnd) {
                tvDNDStatus.setText(R.string.notification_are_block);
            } else {
                tvDNDStatus.setText(R.string.notification_not_blocked);
            }

            // Stored speed runs opposite to the label list. For example, ScrollingSpeed 0 shows
            // ScrollSpeedLevel[2], the "slow" label. Any value outside 0 to 2 leaves the previous
            // text in place.
            if (mSettings.ScrollingSpeed == 0) {
                tvScrollSpeedStatus.setText(ScrollSpeedLevel[2]);
            } else if (mSettings.ScrollingSpeed == 1) {
                tvScrollSpeedStatus.setText(ScrollSpeedLevel[1]);
            } else if (mSettings.ScrollingSpeed == 2) {
                tvScrollSpeedStatus.setText(ScrollSpeedLevel[0]);
            }

            // Vibration 3 shows the first label (high), and 0 shows the last one (off). Other
            // values leave the text unchanged.
            if (mSettings.Vibration == 3) {
                tvVibrationStatus.setText(VibrationLevel[0]);
            } else if (mSettings.Vibration == 2) {
                tvVibrationStatus.setText(VibrationLevel[1]);
            } else if (mSettings.Vibration == 1) {
                tvVibrationStatus.setText(VibrationLevel[2]);
            } else if (mSettings.Vibration == 0) {
                tvVibrationStatus.setText(VibrationLevel[3]);
            }

            // Only 0 and 1 are recognised; 0 means press a button and 1 means shake to dismiss.
            if (mSettings.ShakeToDismiss == 0) {
                tvActionToDismissStatus.setText(getString(R.string.press_button));
            } else if (mSettings.ShakeToDismiss == 1) {
                tvActionToDismissStatus.setText(R.string.shake_to_dismiss);
            }
        }
        isUserAction = true;
    }

    @OnClick(R.id.rlFilterNotification)
    public void filterNotification() {
        Intent intent = new Intent(this, ActivityFilterNotification.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlSendTestNotification)
    public void sendTestNotification() {
        // Shows the user a message that a test was sent, then posts a test notification to the
        // tray with the app name as its title.
        ViewsUtils.notifyUser(this, getString(R.string.a_test_notification_has_been_sent_to_your_nabu));
        NotificationUtils.sendTestNotificationToTray(this, getString(R.string.app_name), Utility.buildString(getString(R.string.test), " ", getString(R.string.message)));
    }

    @OnClick(R.id.rlVibrationStatus)
    public void vibration() {
        if (mSettings == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // Converts stored strength to list position with index = 3 - Vibration. For example,
        // stored 1 (low) preselects position 2. An unknown value preselects position 0.
        int index = 0;
        if (mSettings.Vibration == 0)
            index = 3;
        else if (mSettings.Vibration == 1)
            index = 2;
        else if (mSettings.Vibration == 2)
            index = 1;
        else if (mSettings.Vibration == 3)
            index = 0;
        builder.setSingleChoiceItems(VibrationLevel, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reverse conversion, Vibration = 3 - which. Choosing "off" at position 3
                // stores 0.
                if (which == 3)
                    mSettings.Vibration = 0;
                else if (which == 2)
                    mSettings.Vibration = 1;
                else if (which == 1)
                    mSettings.Vibration = 2;
                else if (which == 0)
                    mSettings.Vibration = 3;
                // The label is taken by the chosen position, so it always matches the row the user
                // tapped.
                tvVibrationStatus.setText(VibrationLevel[which]);
                saveSettings();
                // The vibration value is written with its own method, while DND and dismiss use
                // writeUserPreferenceSettings.
                writeVibrationSettings(mCurrentDevice.mAddress, mSettings);
            }
        });
        builder.show();
    }

    @OnClick(R.id.rlScrollingSpeedStatus)
    public void scrollingSpeed() {
        if (mSettings == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        int index = 0;
        // Converts stored speed to list position with index = 2 - ScrollingSpeed. An unknown value
        // falls back to position 0, the "fast" label.
        if (mSettings.ScrollingSpeed == 2)
            index = 0;
        else if (mSettings.ScrollingSpeed == 1)
            index = 1;
        else if (mSettings.ScrollingSpeed == 0)
            index = 2;
        builder.setSingleChoiceItems(ScrollSpeedLevel, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Picking "fast" at position 0 stores 2, and "slow" at position 2 stores 0.
                if (which == 0)
                    mSettings.ScrollingSpeed = 2;
                else if (which == 1)
                    mSettings.ScrollingSpeed = 1;
                else if (which == 2)
                    mSettings.ScrollingSpeed = 0;
                tvScrollSpeedStatus.setText(ScrollSpeedLevel[which]);
                saveSettings();
                // The new speed goes to the device through the scroll-speed write for the current
                // address.
                writeHorizontalScrollSpeed(mCurrentDevice.mAddress, mSettings);
            }
        });
        builder.show();
    }

    @OnClick(R.id.rlShakeToDismiss)
    public void actionToDismiss() {
        if (mSettings == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        int index = 0;
        // Here list position and stored value are the same, 0 or 1. Any other value preselects
        // position 0.
        if (mSettings.ShakeToDismiss == 0)
            index = 0;
        else if (mSettings.ShakeToDismiss == 1)
            index = 1;
        builder.setSingleChoiceItems(DismissReadNotificationlevel, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0)
                    mSettings.ShakeToDismiss = 0;
                else if (which == 1)
                    mSettings.ShakeToDismiss = 1;
                // Updates the label directly, because updateUI is not called after a dialog
                // choice.
                tvActionToDismissStatus.setText(DismissReadNotificationlevel[which]);
                saveSettings();
                writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);
            }
        });
        builder.show();
    }

    /**
     * Reacts only when the event's address equals the current device's address, so changes on
     * other bands are ignored.
     */
    public void onEventMainThread(DNDChangedEvent event) {
        if (event.getAddress().equals(mCurrentDevice.mAddress)) {
            // Reloads by device id instead of keeping the in-memory copy, then redraws. The flag
            // in updateUI keeps the switch listener from resending the change.
            mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
            updateUI();
        }
    }
}
