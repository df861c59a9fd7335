/*
 * Keeps the launch waiting until the lite package is removed. The underlined link opens that
 * package's system app-details page, and the next button returns RESULT_OK only once the package
 * is gone; otherwise it shows a toast. ActivitySplash starts this screen for a result and goes on
 * launching only on RESULT_OK.
 */
package com.tallavik.android.nabuutility.views.splash;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;

public class ActivityUninstall extends BaseActivity {
    @BindView(R.id.tvUninstall) TextView tvUninstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_uninstall);
        ButterKnife.bind(this);
        // The underline flag is ORed into the existing paint flags so the others are kept.
        tvUninstall.setPaintFlags(tvUninstall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvUninstall.setText(R.string.uninstall_from_app);
    }

    @OnClick(R.id.tvUninstall)
    public void uninstall() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Opens the system details page where the user can uninstall the package; an
            // exception, e.g. when no activity handles the intent, is only printed.
            intent.setData(Uri.parse("package:com.tallavik.android.nabuutilitylite"));
            startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnNext)
    public void next() {
        // Checked on every press, since the user may come back from settings without having
        // uninstalled.
        if (Utility.isPackageNameExisted(this, "com.tallavik.android.nabuutilitylite"))
            Toast.makeText(this, R.string.please_uninstall_app, Toast.LENGTH_SHORT).show();
        else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
