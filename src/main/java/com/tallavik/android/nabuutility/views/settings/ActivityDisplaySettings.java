/*
 * Lets the user view and change a band's display options: clock format, brightness, screen
 * timeout, gesture, wrist placement and what the screen returns to on wake. onCreate builds the
 * label arrays and binds views, then updateUI copies the stored settings into the rows. Each row
 * opens a single-choice dialog whose pick is written to the settings, saved and sent to the band
 * at the current device's address. Brightness and timeout use their own write calls, while the
 * other options go through writeUserPreferenceSettings. Labels are picked by position, so dialog
 * positions and stored codes must stay matched through the mappings below.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;

import java.util.Map;

public class ActivityDisplaySettings extends BaseSettingActivity {
    /**
     * Label order fixes the dialog position: index 0 is 15 seconds, down to index 3 at 3 seconds,
     * matching the mapping in screenTimeOut.
     */
    String[] screenTimeoutLevel;
    String[] brightnessLevel;
    String[] clockReturnOption;
    String[] clockFormatOption;
    String[] wristPlacementOption;

    /**
     * False while updateUI sets widgets, so the gesture listener does not save or send values it
     * is only displaying.
     */
    boolean isDataFinishLoading = false;
    @BindView(R.id.tvWristplacementValue)
    TextView tvWristplacementValue;

    @BindView(R.id.swGesture)
    SwitchCompat swGesture;

    @BindView(R.id.tvWakeOnValue)
    TextView tvWakeOnValue;

    @BindView(R.id.tvBrightnessValue)
    TextView tvBrightnessValue;

    @BindView(R.id.tvScreenTimeoutValue)
    TextView tvScreenTimeoutValue;

    @BindView(R.id.tvClockStyleValue)
    TextView tvClockStyleValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_display_settings);

        brightnessLevel = new String[]{getString(R.string.high), getString(R.string.medium), getString(R.string.low)};
        screenTimeoutLevel = new String[]{getString(R.string._15_second), getString(R.string._10_seconds), getString(R.string._5_seconds), getString(R.string._3_seconds)};
        clockReturnOption = new String[]{getString(R.string.clock), getString(R.string.last_viewed_screen)};
        // mSettings and mCurrentDevice must already be set when onCreate runs, since these reads
        // come before any null check.
        Map<String, String> menuSettings = mSettings.getMenu().getClock();
        // For device type "02" model "04", the first wake option reads as clock only when the
        // menu's clock map holds key "1" with value "1"; otherwise it reads as first activity.
        // Every other device keeps clock and last viewed screen.
        if (mCurrentDevice.mType.equals("02") && mCurrentDevice.mModel.equals("04")) {
            if (menuSettings != null && menuSettings.containsKey("1")
                    && menuSettings.get("1").equals("1")) {
                clockReturnOption = new String[]{getString(R.string.clock), getString(R.string.last_viewed_screen)};
            } else {
                clockReturnOption = new String[]{getString(R.string.first_activity), getString(R.string.last_viewed_screen)};
            }
        }
        clockFormatOption = new String[]{getString(R.string.auto), getString(R.string._12_hours), getString(R.string._24_hours)};
        wristPlacementOption = new String[]{getString(R.string.left), getString(R.string.right)};

        // Binding comes after the arrays exist because updateUI reads both the arrays and the
        // bound views at once.
        ButterKnife.bind(this);
        updateUI();

        // Attached after the first updateUI, so loading the stored gesture state does not fire it.
        swGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isDataFinishLoading && mSettings != null) {
                    // Gesture is stored as 1 or 0 and sent through the user preference write.
                    mSettings.Gesture = isChecked ? 1 : 0;
                    saveSettings();
                    writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);
                }
            }
        });
    }

    private void updateUI() {
        isDataFinishLoading = false;
        if (mSettings != null) {
            // ClockFormat, WristPlacement and ClockReturn are used directly as array indexes, so
            // they must be 0 to 2, 0 to 1 and 0 to 1, or the lookup throws.
            tvClockStyleValue.setText(clockFormatOption[mSettings.ClockFormat]);

            int brightLevel;
            // Brightness codes run opposite to list position: 3 maps to 0 (high), 2 to 1 (medium)
            // and 1 to 2 (low), and any other value shows medium.
            if (mSettings.Brightness == 3)
                brightLevel = 0;
            else if (mSettings.Brightness == 2)
                brightLevel = 1;
            else if (mSettings.Brightness == 1)
                brightLevel = 2;
            else
                brightLevel = 1;
            tvBrightnessValue.setText(brightnessLevel[brightLevel]);
            // Any timeout other than 3, 5, 10 or 15 seconds is replaced by 3 and saved. For
            // example, a stored 0 becomes 3 and is shown as 3 followed by the seconds label.
            if (mSettings.ScreenTimeOut != 3 && mSettings.ScreenTimeOut != 5 && mSettings.ScreenTimeOut != 10 && mSettings.ScreenTimeOut != 15){
                mSettings.ScreenTimeOut = 3;
                saveSettings();
            }
            tvScreenTimeoutValue.setText(mSettings.ScreenTimeOut + " " + getString(R.string.seconds));

            swGesture.setChecked(mSettings.Gesture == 1);

            tvWristplacementValue.setText(wristPlacementOption[mSettings.WristPlacement]);

            tvWakeOnValue.setText(clockReturnOption[mSettings.ClockReturn]);
        }
        isDataFinishLoading = true;
    }

    @OnClick(R.id.wrapperClockStyle)
    public void clockStyle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // The stored ClockFormat is also the preselected position, since the labels are ordered
        // auto, 12 hours, 24 hours.
        builder.setSingleChoiceItems(clockFormatOption, mSettings.ClockFormat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSettings.ClockFormat = which;
                tvClockStyleValue.setText(clockFormatOption[which]);
                dialog.dismiss();
                // Saved locally first, then sent to the band at the current device address.
                saveSettings();
                writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);
            }
        });
        builder.show();
    }

    @OnClick(R.id.wrapperBrightness)
    public void screenBrightness() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        int brightLevel;
        // Same code-to-position mapping as updateUI, used here to preselect the current level.
        if (mSettings.Brightness == 3)
            brightLevel = 0;
        else if (mSettings.Brightness == 2)
            brightLevel = 1;
        else if (mSettings.Brightness == 1)
            brightLevel = 2;
        else
            brightLevel = 1;

        builder.setSingleChoiceItems(brightnessLevel, brightLevel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reverses the mapping: position 0 stores 3, 1 stores 2 and 2 stores 1.
                switch (which) {
                    case 0:
                        mSettings.Brightness = 3;
                        break;
                    case 1:
                        mSettings.Brightness = 2;
                        break;
                    case 2:
                        mSettings.Brightness = 1;
                        break;
                }
                tvBrightnessValue.setText(brightnessLevel[which]);
                dialog.dismiss();
                saveSettings();
                // Brightness goes to the band through the OLED write rather than the user
                // preference write.
                writeOLEDSettings(mCurrentDevice.mAddress, mSettings);

            }
        });
        builder.show();
    }

    @OnClick(R.id.wrapperScreenTimeout)
    public void screenTimeOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        int timeOutLevel;
        // Maps the stored seconds to a list position, 15 at 0 through 3 at 3. An unknown value
        // preselects 3 seconds.
        if (mSettings.ScreenTimeOut == 3)
            timeOutLevel = 3;
        else if (mSettings.ScreenTimeOut == 5)
            timeOutLevel = 2;
        else if (mSettings.ScreenTimeOut == 10)
            timeOutLevel = 1;
        else if (mSettings.ScreenTimeOut == 15)
            timeOutLevel = 0;
        else
            timeOutLevel = 3;
        builder.setSingleChoiceItems(screenTimeoutLevel, timeOutLevel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns the position back into seconds; for example, picking position 1 stores 10.
                switch (which) {
                    case 0:
                        mSettings.ScreenTimeOut = 15;
                        break;
                    case 1:
                        mSettings.ScreenTimeOut = 10;
                        break;
                    case 2:
                        mSettings.ScreenTimeOut = 5;
                        break;
                    case 3:
                        mSettings.ScreenTimeOut = 3;
                        break;
                }
                if (mSettings.ScreenTimeOut == 0)
                    mSettings.ScreenTimeOut = 3;

                tvScreenTimeoutValue.setText(mSettings.ScreenTimeOut + " " + getString(R.string.seconds));
                dialog.dismiss();
                saveSettings();
                // Timeout has its own write call to the band.
                writeScreenTimeOut(mCurrentDevice.mAddress, mSettings);
            }
        });
        builder.show();
    }

    @OnClick(R.id.wrapperWristPlacement)
    public void wristPlacement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        // WristPlacement is both the stored value and the list position: 0 is left and 1 is right.
        builder.setSingleChoiceItems(wristPlacementOption, mSettings.WristPlacement, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSettings.WristPlacement = which;
                tvWristplacementValue.setText(wristPlacementOption[which]);
                dialog.dismiss();
                saveSettings();
                writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);
            }
        });
        builder.show();
    }

    @OnClick(R.id.wrapperWakeOn)
    public void wakeOn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setSingleChoiceItems(clockReturnOption, mSettings.ClockReturn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 or 1 is stored as ClockReturn unchanged. The label shown depends on
                // the device-specific option list built in onCreate.
                if (which == 0) {
                    mSettings.ClockReturn = 0;
                } else if (which == 1) {
                    mSettings.ClockReturn = 1;
                }
                tvWakeOnValue.setText(clockReturnOption[which]);
                dialog.dismiss();
                saveSettings();
                writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);
            }
        });
        builder.show();
    }
}
