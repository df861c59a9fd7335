/*
 * Shows the settings hub for the selected band or watch and sends each row tap to the matching
 * settings screen. onCreate picks the Nabu X layout when the device type is "01" and the model is
 * "02", and the regular layout otherwise. It sets the title, binds views through ButterKnife and
 * wires the remaining rows by hand. onResume reloads the device's settings and the WeChat login
 * flag and refreshes the status texts, and the WeChat routing in next and onBtnClicked depends on
 * that refresh. Double-tap choices are mapped between list positions and stored action values,
 * saved and written to the device, and onDestroy asks the settings factory to sync with the
 * server.
 */
package com.tallavik.android.nabuutility.views.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Setter;
import butterknife.ViewCollections;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.alarms.ActivityAlarm;
import com.tallavik.android.nabuutility.views.remote_control.ActivityRemoteControl;
import com.tallavik.android.nabuutility.views.settings.ActivityActivities;
import com.tallavik.android.nabuutility.views.settings.ActivityConnectedApps;
import com.tallavik.android.nabuutility.views.settings.ActivityDeviceDetail;
import com.tallavik.android.nabuutility.views.settings.ActivityDisplaySettings;
import com.tallavik.android.nabuutility.views.settings.ActivityNotificationSettings;
import com.tallavik.android.nabuutility.views.settings.ActivityNotificationSettingsX;
import com.tallavik.android.nabuutility.views.settings.ActivitySleepSetting;
import com.tallavik.android.nabuutility.views.settings.ActivitySocialSettings;
import com.tallavik.android.nabuutility.views.settings.ActivityWatchSettings;
import com.tallavik.android.nabuutility.views.wechat.ActivityWeChatLinkStart;

import java.util.List;

public class ActivityDevice extends BaseSettingActivity {
    @BindView(R.id.tvAlarmSub)
    TextView tvAlarmStatus;
    @BindView(R.id.tvSleepSub)
    TextView tvSleepStatus;
    /**
     * Found with findViewById in onCreate instead of through ButterKnife, so a layout without
     * these views leaves them null rather than making the bind fail.
     */
    TextView tvDoubleTapStatus;
    LinearLayout llwatchSettings;

    /**
     * Refreshed from the WECHAT_LOGIN preference on every onResume; when true, the notification,
     * social and connected-apps rows open the WeChat link screen instead of their own screens.
     */
    boolean isWechatUser = false;
    /**
     * Set once the user confirms the notification-access dialog, whether or not the system
     * settings screen could actually be opened.
     */
    boolean clickedOK = false;
    /**
     * Decided once in onCreate from the device type and model; it selects the X layout, the X
     * notification screen in next, and whether updateUI fills in the double-tap status.
     */
    boolean isNabuX = false;

    /**
     * Labels in list order: position 0 is main goal, 1 is battery and 2 is nothing. The array is
     * built in onCreate because getString needs the activity's resources.
     */
    private String[] Double_Tap_Option = null;

    /**
     * Applied to each view in titleList by updateUI with !isWechatUser, so non-WeChat users get
     * text_dark_gray and WeChat users get text_dark_gray2. Views that are not TextViews are
     * skipped, and errors from the colour lookup are only printed.
     */
    static final Setter<View, Boolean> SET_TITLE_COLOR = new Setter<View, Boolean>() {
        @Override public void set(View text, Boolean isNabuUser, int index) {
            if(text instanceof TextView)
            {
                try
                {
                    if (isNabuUser)
                    {
                        ((TextView)text).setTextColor(text.getContext().getResources().getColor(R.color.text_dark_gray));
                    } else {
                        ((TextView)text).setTextColor(text.getContext().getResources().getColor(R.color.text_dark_gray2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @BindViews({R.id.tvNotification, R.id.tvSocialSettings, R.id.tvConnectedApps})
    List<TextView> titleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Double_Tap_Option = new String[]{getString(R.string.show_main_goal), getString(R.string.show_battery), getString(R.string.do_nothing)};

        // Type "01" with model "02" selects the X layout and title; a null device falls through to
        // the regular layout.
        if(mCurrentDevice != null && TextUtils.equals(mCurrentDevice.mType, "01") && TextUtils.equals(mCurrentDevice.mModel,"02")) {
            isNabuX = true;
            setContentView(R.layout.a_device_x);
            setTitle(R.string.razer_nabu_x);
        } else {
            setContentView(R.layout.a_device);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Binding has to follow setContentView because ButterKnife searches the installed view
        // tree; if the layout lacks any required bound id, the bind fails.
        ButterKnife.bind(this);
        tvDoubleTapStatus = (TextView) findViewById(R.id.tvDoubleTapSub);
        llwatchSettings = findViewById(R.id.llWatchSettings);

        // Model "04" gets the watch title and shows the watch settings row. The X already received
        // its title above, so only the other models get the plain Nabu title.
        if(mCurrentDevice != null && TextUtils.equals(mCurrentDevice.mModel,"04")){
            setTitle(R.string.nabu_watch);
            llwatchSettings.setVisibility(View.VISIBLE);
        }else if(!isNabuX){
            setTitle(R.string.nabu);
        }

        // The null checks let one activity serve layouts that lack some of these rows; a missing
        // row simply gets no listener.
        View llWatchSettings = findViewById(R.id.llWatchSettings);
        if (llWatchSettings != null) {
            llWatchSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWatchSettings();
                }
            });
        }
        View llActivities = findViewById(R.id.llActivities);
        if (llActivities != null) {
            llActivities.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity();
                }
            });
        }

        View rlDisplaySettings = findViewById(R.id.rlDisplaySettings);
        if(rlDisplaySettings != null){
            rlDisplaySettings.setOnClickListener((view)->onDisplaySettingsClicked());
        }

        View rlDoubleTap = findViewById(R.id.rlDoubleTap);
        if(rlDoubleTap != null){
            rlDoubleTap.setOnClickListener((view)->onDoubleTapClicked());
        }

        View rlRemoteControl = findViewById(R.id.rlRemoteControl);
        if(rlRemoteControl != null){
            rlRemoteControl.setOnClickListener((view)->onRemoteControlClicked());
        }

    }

    @OnClick(R.id.rlNotification)
    public void onNotificationClicked() {
        // Without notification listener access the user is sent to the system settings instead of
        // the next screen. With access, next chooses the destination.
        if (!Utility.checkNotificationAccess(this))
        {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.system_notification_alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the system notification listener settings screen; if no
                                // activity handles this action, startActivity throws and a short
                                // toast is shown instead.
                                Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                // Keeps the opened settings screen out of the recents list.
                                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(i);
                                Toast.makeText(ActivityDevice.this,R.string.please_enable_nabu,Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(ActivityDevice.this,
                                        "Action Notification is not available.",
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            clickedOK = true;
                        }
                    })
                    .show();

        }else
            next();
    }

    /**
     * WeChat users always go to the link screen, even on a Nabu X; otherwise the X or the regular
     * notification settings screen opens.
     */
    private void next() {
        if (isWechatUser)
        {
            gotoWechatLink();
        }
        else if (isNabuX) {
            startActivity(new Intent(this, ActivityNotificationSettingsX.class));
        }
        else
            startActivity(new Intent(this,ActivityNotificationSettings.class));
    }

    public void showActivity() {
        startActivity(new Intent(this, ActivityActivities.class));
    }

    public void showWatchSettings() {
        startActivity(new Intent(this, ActivityWatchSettings.class));
    }

    /**
     * Shared handler for five rows. intent stays null in the WeChat branches, which start their
     * own screen, and for any id not listed here, so nothing extra is launched.
     */
    @OnClick({R.id.rlDetail, R.id.rlSleep, R.id.rlAlarm, R.id.rlSocilaSettings, R.id.rlConnectedApps})
    public void onBtnClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rlAlarm:
                intent = new Intent(this, ActivityAlarm.class);
                break;
            case R.id.rlConnectedApps:
                if (isWechatUser)
                    gotoWechatLink();
                else
                    intent = new Intent(this, ActivityConnectedApps.class);
                break;
            case R.id.rlDetail:
                intent = new Intent(this, ActivityDeviceDetail.class);
                break;
            case R.id.rlSleep:
                intent = new Intent(this, ActivitySleepSetting.class);
                break;
            case R.id.rlSocilaSettings:
                if (isWechatUser)
                    gotoWechatLink();
                else
                    intent = new Intent(this,ActivitySocialSettings.class);
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    public void onDisplaySettingsClicked() {
        startActivity(new Intent(this, ActivityDisplaySettings.class));
    }

    public void onDoubleTapClicked() {

        // Stored DoubleTapAction values and list positions differ. Value 0 checks position 2
        // (nothing), 1 checks position 0 (main goal) and 2 checks position 1 (battery); any other
        // stored value leaves position 0 checked.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        int checkedItem = 0;

        // Option order in the list differs from the stored action values
        switch(mSettings.DoubleTapAction){

            case 0:
                checkedItem = 2;
                break;

            case 1:
                checkedItem = 0;
                break;

            case 2:
                checkedItem = 1;
                break;

            default:

        }

        // A pick is mapped back: for example, tapping position 1 (battery) stores 2. The label is
        // then updated, the dialog closed, the settings saved and sent to the device address.
        // mCurrentDevice is dereferenced here, so it must be non-null.
        dialog.setSingleChoiceItems(Double_Tap_Option,checkedItem,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case 0:
                        mSettings.DoubleTapAction = 1;
                        break;

                    case 1:
                        mSettings.DoubleTapAction = 2;
                        break;

                    case 2:
                        mSettings.DoubleTapAction = 0;
                        break;
                }
                tvDoubleTapStatus.setText(Double_Tap_Option[which]);
                dialog.dismiss();
                saveSettings();
                writeDoubleTapSettings(mCurrentDevice.mAddress, mSettings);
            }
        });

        dialog.show();
    }

    public void onRemoteControlClicked() {
        startActivity(new Intent(this, ActivityRemoteControl.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored removed-device id matches this device's id, the screen closes instead of
        // showing settings for it.
        String temp = SharedPrefHelper.getStringData(this, Constants.DEVICE_REMOVED);
        if ( mCurrentDevice != null && TextUtils.equals(mCurrentDevice.mDeviceId,temp)) {
            finish();
        } else {
            if(mCurrentDevice!=null) {
                // Settings are reloaded on every resume, so values saved while another screen was
                // on top are reflected in the status texts.
                mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
                isWechatUser = SharedPrefHelper.getBooleanData(this,"WECHAT_LOGIN");
                updateUI();
            }
        }
    }

    private void updateUI() {
        // A null or empty alarm list gives the no-alarms text, and any alarm at all gives the
        // manage text.
        if(mSettings.Alarms.List!=null && mSettings.Alarms.List.size()>0){
            tvAlarmStatus.setText(getString(R.string.manage_your_alarm));
        }
        else{
            tvAlarmStatus.setText(getString(R.string.no_alarms_set));
        }

        // Only the value 1 counts as tracking; every other value shows the not-tracking text.
        if(mSettings.AutomaticSleepTracking == 1){
            tvSleepStatus.setText(R.string.tracking_your_sleep);
        }
        else{
            tvSleepStatus.setText(R.string.not_tracking_your_sleep);
        }

        ViewCollections.set(titleList,SET_TITLE_COLOR,!isWechatUser);

        // Uses the same value mapping as the dialog. Values other than 0 and 2, including unknown
        // ones, show the main-goal label.
        if(isNabuX) {
            switch (mSettings.DoubleTapAction) {
                case 0:
                    tvDoubleTapStatus.setText(Double_Tap_Option[2]);
                    break;

                case 1:
                default:
                    tvDoubleTapStatus.setText(Double_Tap_Option[0]);
                    break;

                case 2:
                    tvDoubleTapStatus.setText(Double_Tap_Option[1]);
                    break;
            }
        }


    }

    @Override
    protected void onDestroy() {
        // The sync is requested on every destroy of this screen, before super.onDestroy runs.
        BandSettingsFactory.getInstance().syncSettingsWithServer(this);
        super.onDestroy();
    }

    private void gotoWechatLink(){
        startActivity(new Intent(this,ActivityWeChatLinkStart.class));
    }
}
