/*
 * Shows the installed version name and opens the feedback screen from its button, while the action
 * bar's up arrow closes the screen.
 */
package com.tallavik.android.nabuutility.views.about_app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.feedback.ActivityFeedback;

/**
 * The app's name and version, and the way to send feedback.
 */
public class ActivityAbout extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, where it finishes
        // this screen instead of opening a parent screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView tvVersion = findViewById(R.id.tvVersion);
        try {
            // Reads the versionName of this app's own package; if the lookup throws, the stack
            // trace is printed and the version text keeps its layout default.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Button btnFeedback = findViewById(R.id.btnFeedback);
        btnFeedback.setText(R.string.feedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens on top of this screen, which stays on the back stack, so Back
                // returns here.
                startActivity(new Intent(ActivityAbout.this, ActivityFeedback.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to whichever screen opened this one.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
