package com.tallavik.android.nabu.controller.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.SharedPrefConstants;

import java.util.List;
import java.util.Locale;

/**
 * Finds the country of the last known location and stores its code as the last known country
 * code, which Utility.getCountryCode uses when the SIM gives none. The code is stored in lower
 * case, as the SIM gives it. Without a location, permission or geocoder nothing is stored. Stops
 * itself after one run.
 */
public class CountryFinderService extends IntentService {
    boolean enableLog = false;

    public CountryFinderService() {
        super("Country Finder Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && Geocoder.isPresent()) {
                    List<Address> addresses = new Geocoder(this, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getCountryCode())) {
                        String countryCode = addresses.get(0).getCountryCode().toLowerCase(Locale.ENGLISH);
                        SharedPrefHelper.saveData(this, SharedPrefConstants.LAST_KNOWN_COUNTRYCODE, countryCode);
                        if (enableLog) Logger.d("Country found: " + countryCode);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
