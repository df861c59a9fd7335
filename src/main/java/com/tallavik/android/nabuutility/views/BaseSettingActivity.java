/*
 * Base for settings screens of the current band. onCreate loads the current device from
 * AppSingleton and that device's saved NabuSettings, and subclasses edit mSettings and then
 * persist it with saveSettings. If either the device or its settings is missing, a dialog tells
 * the user and its button closes the screen. The up arrow simply finishes.
 */
package com.tallavik.android.nabuutility.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.R;

public class BaseSettingActivity extends BaseBLEActivity
{
    /**
     * Stays null when no device is current or no settings are saved for it, so subclass code after
     * super.onCreate must allow for null.
     */
    protected NabuSettings    mSettings      = null;
    protected WearableDevice mCurrentDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mCurrentDevice = AppSingleton.getInstance().getCurrentDevice(this);
        if (mCurrentDevice != null)
        {
            mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
            if (mSettings == null)
            {
                // finish is called only from the dialog button's listener, not directly here.
                ViewsUtils.notifyUser(this, R.string.nabu_setting_not_found, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }
        else
        {
            ViewsUtils.notifyUser(this, R.string.nabu_not_found, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void saveSettings()
    {
        // Needs mCurrentDevice to be set, since the settings are saved under that device's id.
        BandSettingsFactory.getInstance().saveSettings(this, mCurrentDevice.mDeviceId, mSettings, true);
    }
}
