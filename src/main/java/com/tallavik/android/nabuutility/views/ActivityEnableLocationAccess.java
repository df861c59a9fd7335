/*
 * Shows a prompt asking the user to turn on location, sends them to the system location settings
 * when Next is tapped, and reports back to the caller whether location is on. The Next handler
 * sets isNavigatedToLocation, so the onResume that runs after the user returns from settings
 * checks the GPS and network providers, sets RESULT_OK or RESULT_CANCELED and finishes. Pressing
 * back instead gives RESULT_CANCELED.
 */
package com.tallavik.android.nabuutility.views;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

public class ActivityEnableLocationAccess extends AppCompatActivity {

    /**
     * Stays false until Next is tapped, so the onResume that follows onCreate does nothing.
     */
    boolean isNavigatedToLocation = false;
    /**
     * Starts true, so on API 22 and below, where the provider check is skipped, returning from
     * settings always gives RESULT_OK.
     */
    boolean isLocationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_enable_location_access);

        String title = getIntent().getStringExtra("EXTRA_TITLE");

        // Only the exact extra "UpdateFirmware" selects the firmware update title; a missing or
        // different extra, including null, gets the setup title.
        if (TextUtils.equals(title, "UpdateFirmware")) {
            setTitle(R.string.title_activity_activity_firmware_update);
        } else {
            setTitle(R.string.title_activity_activity_setup);
        }
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNavigatedToLocation) {
            if (Build.VERSION.SDK_INT > 22) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // Either provider is enough: GPS off with network location on still counts as
                // enabled.
                isLocationEnabled = gps_enabled || network_enabled;
            }
            if (isLocationEnabled) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @OnClick(R.id.btnNext)
    public void onNext() {
        isNavigatedToLocation = true;
        Toast.makeText(ActivityEnableLocationAccess.this, R.string.enable_location_msg, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
