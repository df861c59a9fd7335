/*
 * Edits how one app's notifications appear on a connected device: three colour slots picked on
 * wheels, a vibration pattern picked in a dialog, and an on/off switch. The NotificationItemConfig
 * comes in through the launching Intent and is held in itemConfig, which every handler changes in
 * place. For an existing config, each change is written to the database as soon as it is made. For
 * a new config (IS_NEW_CONFIG true), changes stay in memory until the Save button writes them and
 * returns RESULT_OK. ButterKnife.bind in onCreate must run before any bound view is touched.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.utils.NotificationWhitelistFactory;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.custom_ui.wheel.OnWheelScrollListener;
import com.tallavik.android.nabuutility.views.custom_ui.wheel.WheelView;

import java.util.List;
import java.util.Set;

public class ActivityNotificationDetailsX extends BaseBLEActivity {
    /**
     * Intent extra keys. NOTIFICATION_ITEM must hold a parcelable NotificationItemConfig, because
     * onCreate dereferences it with no null check.
     */
    public static final String NOTIFICATION_ITEM = "NOTIFICATION_ITEM";
    public static final String IS_NEW_CONFIG = "IS_NEW_CONFIG";

    @BindView(R.id.slot_1)
    WheelView wv1;
    @BindView(R.id.slot_2)
    WheelView wv2;
    @BindView(R.id.slot_3)
    WheelView wv3;
    @BindView(R.id.imgVibration)
    ImageView imgVibration;
    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.swEnable)
    SwitchCompat swEnable;
    @BindView(R.id.vDisable)
    View vDisable;

    /**
     * When true, edits are kept in memory and are saved only by onSaveClick; it is read from the
     * IS_NEW_CONFIG extra.
     */
    boolean isNewConfig = false;
    int[] vibrationPattern = new int[3];

    /**
     * The config being edited, shared by all handlers; it must be set before onCreateOptionsMenu
     * or any handler runs.
     */
    NotificationItemConfig itemConfig;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is offered only for configs already stored. A probe with the same
        // packageName and an empty app name is compared against each stored row by equals.
        List<NotificationItemConfig> configs = DatabaseHelper.getInstance(this).queryAll(new NotificationItemConfig());
        if (configs.contains(new NotificationItemConfig(itemConfig.packageName, "")))
        {
            // The ".incoming" and ".alarm" entries never get the delete action, even when stored.
            if (!itemConfig.packageName.equals(".incoming") && !itemConfig.packageName.equals(".alarm")) {
                getMenuInflater().inflate(R.menu.menu_activity_notification_details_x, menu);
            }
        }
        
        // Returns true even when nothing was inflated, so an empty menu is still displayed.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_notification_details_x);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ButterKnife.bind(this);


        initWheel(wv1);
        initWheel(wv2);
        initWheel(wv3);

        // A missing extra leaves itemConfig null, and setTitle on the next line then throws.
        itemConfig = (NotificationItemConfig) getIntent().getParcelableExtra(NOTIFICATION_ITEM);
        isNewConfig = getIntent().getBooleanExtra(IS_NEW_CONFIG, false);
        setTitle(itemConfig.appName);

        // Each colorCode entry is a wheel index from 0 to 3, matching the four dots set in
        // initWheel.
        wv1.setCurrentItem(itemConfig.colorCode[0]);
        wv2.setCurrentItem(itemConfig.colorCode[1]);
        wv3.setCurrentItem(itemConfig.colorCode[2]);

        updateVibration();
        // A new config is forced enabled, and Save is made visible only here.
        if (isNewConfig)
        {
            btnSave.setVisibility(View.VISIBLE);
            itemConfig.isEnable = true;
        }
        // If this changes the switch state, the bound listener runs onEnableChanged; for an
        // existing config that writes itemConfig back to the database.
        swEnable.setChecked(itemConfig.isEnable);
        // Rebuilds the menu now that itemConfig is known, because onCreateOptionsMenu reads its
        // packageName.
        invalidateOptionsMenu();

        if (!itemConfig.isEnable) {
            vDisable.setVisibility(View.VISIBLE);
        } else {
            vDisable.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the vibration triple, where each slot is 0 or 2, to an icon. For example, {2,0,2} shows
     * vibration_sls. Any other triple falls back to the vibration_lll icon. The same five triples
     * are used by getVibrationFromRadioButton and the dialog's preselection.
     */
    private void updateVibration() {
        if (itemConfig.vibration[0] == 0 && itemConfig.vibration[1] == 0 && itemConfig.vibration[2] == 0) {
            imgVibration.setImageResource(R.drawable.vibration_lll);
        } else if (itemConfig.vibration[0] == 0 && itemConfig.vibration[1] == 2 && itemConfig.vibration[2] == 0) {
            imgVibration.setImageResource(R.drawable.vibration_lsl);
        } else if (itemConfig.vibration[0] == 2 && itemConfig.vibration[1] == 0 && itemConfig.vibration[2] == 0) {
            imgVibration.setImageResource(R.drawable.vibration_sll);
        } else if (itemConfig.vibration[0] == 2 && itemConfig.vibration[1] == 0 && itemConfig.vibration[2] == 2) {
            imgVibration.setImageResource(R.drawable.vibration_sls);
        }else if (itemConfig.vibration[0] == 2 && itemConfig.vibration[1] == 2 && itemConfig.vibration[2] == 2) {
            imgVibration.setImageResource(R.drawable.vibration_sss);
        }else {
            imgVibration.setImageResource(R.drawable.vibration_lll);
        }
    }

    /**
     * Colours are committed only when a wheel stops scrolling, not on every step.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            updateWheelValue();
        }
    };

    @OnCheckedChanged(R.id.swEnable)
    public void onEnableChanged()
    {
        // For a new config the value is only kept in memory until Save.
        itemConfig.isEnable = swEnable.isChecked();
        if (!isNewConfig) {
            saveNotificationItemConfigsToDB(ActivityNotificationDetailsX.this, itemConfig);
        }
        if (!itemConfig.isEnable)
        {
            vDisable.setVisibility(View.VISIBLE);
        }else
        {
            vDisable.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.rlSendTestNotification)
    public void sendTestNotification()
    {
        // Sends the in-memory config, including unsaved edits, to the device at the current MAC
        // address.
        sendTestNotification(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityNotificationDetailsX.this), itemConfig);
    }

    @OnClick(R.id.btnSave)
    public void onSaveClick()
    {
        // Saves and returns RESULT_OK so the caller can tell a new config was stored.
        saveNotificationItemConfigsToDB(ActivityNotificationDetailsX.this, itemConfig);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.delete_notification:
                // Deleting removes the stored row and the package from the whitelist set, then
                // saves that set back.
                DatabaseHelper.getInstance(this).delete(itemConfig);
                Set<String> apps = NotificationWhitelistFactory.getInstance().getWhiteList(this);
                apps.remove(itemConfig.packageName);
                NotificationWhitelistFactory.getInstance().saveAppList(this, apps);
                finish();
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initWheel(WheelView wv) {
        // Wheel index i shows color[i]: 0 red, 1 blue, 2 green, 3 gray. Reordering this array
        // changes the meaning of stored colorCode values.
        int[] color = new int[]{
                R.drawable.red_dot,
                R.drawable.blue_dot,
                R.drawable.green_dot,
                R.drawable.gray_dot,
        };

        wv.setImageResource(color);
        wv.addScrollingListener(scrolledListener);
    }

    @OnClick(R.id.rlVibration)
    public void onVibrationClick() {
        showVibrationPicker();
    }

    private void showVibrationPicker() {
        Dialog dialog = new Dialog(this, R.style.AlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vibration_picker);

        RadioGroup rgVibration = dialog.findViewById(R.id.rgVibration);

        RadioButton rbLLL = dialog.findViewById(R.id.rbLLL);
        RadioButton rbLSL = dialog.findViewById(R.id.rbLSL);
        RadioButton rbSLL = dialog.findViewById(R.id.rbSLL);
        RadioButton rbSLS = dialog.findViewById(R.id.rbSLS);
        RadioButton rbSSS = dialog.findViewById(R.id.rbSSS);

        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvOk = dialog.findViewById(R.id.tvOK);

        // Preselects the button matching the current pattern, with the same fallback to LLL as
        // updateVibration.
        if (itemConfig.vibration[0] == 0 && itemConfig.vibration[1] == 0 && itemConfig.vibration[2] == 0) {
            rbLLL.setChecked(true);
        } else if (itemConfig.vibration[0] == 0 && itemConfig.vibration[1] == 2 && itemConfig.vibration[2] == 0) {
            rbLSL.setChecked(true);
        } else if (itemConfig.vibration[0] == 2 && itemConfig.vibration[1] == 0 && itemConfig.vibration[2] == 0) {
            rbSLL.setChecked(true);
        } else if (itemConfig.vibration[0] == 2 && itemConfig.vibration[1] == 0 && itemConfig.vibration[2] == 2) {
            rbSLS.setChecked(true);
        }else if (itemConfig.vibration[0] == 2 && itemConfig.vibration[1] == 2 && itemConfig.vibration[2] == 2) {
            rbSSS.setChecked(true);
        }else {
            rbLLL.setChecked(true);
        }

        // Each selection sends a preview to the device without changing itemConfig. The copy
        // shares the colorCode array and is forced enabled so the preview plays.
        rgVibration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int[] vibration = getVibrationFromRadioButton(checkedId);
                NotificationItemConfig config = new NotificationItemConfig(itemConfig.packageName, itemConfig.appName);
                config.colorCode = itemConfig.colorCode;
                config.vibration = vibration;
                config.isEnable = true;
                sendTestVibrationSettings(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityNotificationDetailsX.this), config);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // OK commits the checked pattern; Cancel leaves itemConfig as it was, even though previews
        // were already sent.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] vibration = getVibrationFromRadioButton(rgVibration.getCheckedRadioButtonId());
                itemConfig.vibration = vibration;
                updateVibration();
                if (!isNewConfig) {
                    saveNotificationItemConfigsToDB(ActivityNotificationDetailsX.this, itemConfig);
                }
                dialog.dismiss();
                // The alarm entry also pushes its vibration straight to the device.
                if (itemConfig.packageName.equals(".alarm")) {
                    writeAlarmVibrationSettings(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityNotificationDetailsX.this), itemConfig);
                }
            }
        });

        dialog.show();
    }

    /**
     * Any id outside the five buttons, such as -1 when none is checked, yields {0,0,0}.
     */
    private int[] getVibrationFromRadioButton(int checkedId) {
        int[] vibration = {0, 0, 0};
        switch (checkedId) {
            case R.id.rbLLL:
                vibration = new int[]{0, 0, 0};
                break;
            case R.id.rbLSL:
                vibration = new int[]{0, 2, 0};
                break;
            case R.id.rbSLL:
                vibration = new int[]{2, 0, 0};
                break;
            case R.id.rbSLS:
                vibration = new int[]{2, 0, 2};
                break;
            case R.id.rbSSS:
                vibration = new int[]{2, 2, 2};
                break;
        }
        return vibration;
    }

    private void saveNotificationItemConfigsToDB(Context cnx, NotificationItemConfig config) {
       DatabaseHelper.getInstance(cnx).save(config);
    }

    private void updateWheelValue() {
        // A new array is assigned rather than the old one changed, so a preview copy holding the
        // earlier array keeps its values.
        itemConfig.colorCode = new int[]{wv1.getCurrentItem(), wv2.getCurrentItem(), wv3.getCurrentItem()};
        if (!isNewConfig) {
            saveNotificationItemConfigsToDB(ActivityNotificationDetailsX.this, itemConfig);
        }
    }
}
