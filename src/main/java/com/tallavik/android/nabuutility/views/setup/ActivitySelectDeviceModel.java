/*
 * Routes the chosen device model to its setup screen. onCreate picks the watch model at once, so
 * this activity forwards straight to setup and then finishes.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;

public class ActivitySelectDeviceModel extends BaseActivity {
    String mModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects model "04" and finishes before any row can be tapped.
        onNabuWatchClicked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.rlNabu)
    public void onNabuClicked() {
        mModel = "03";

        gotoSetup();
    }

    @OnClick(R.id.rlNabuX)
    public void onNabuXClicked() {
        mModel = "02";
        gotoSetup();
    }

    @OnClick (R.id.rlNabuWatch)
    public void onNabuWatchClicked() {
        mModel = "04";
        gotoSetup();
    }

    private void gotoSetup() {
        Intent i;
        // Code "02" opens the NabuX setup with no model extra. "03" and "04" open ActivitySetup
        // with the code as the EXTRA_MODEL string.
        if (TextUtils.equals(mModel, "02")) {
            i = new Intent(this, ActivityNabuXSetup.class);
        } else {
            i = new Intent(this, ActivitySetup.class);
            i.putExtra(Constants.EXTRA_MODEL, mModel);
        }
        startActivity(i);
        // finish removes this screen, so Back from setup does not return here.
        finish();
    }
}
