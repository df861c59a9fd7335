/*
 * A settings screen for push notifications, automatic or manual time zone, automatic or manual
 * country, and weight and length units. Every change is reported to the hosting activity through
 * onSettingsChanged. onAttach casts the activity to the listener. onActivityCreated loads the
 * country, unit and time zone lists and then calls getUserSettings. setSettings fills the controls
 * from a UserDataV7 and lifts isUILock. Each dialog choice or switch flip after that calls
 * saveData. When the time zone differs from the stored one, saveData also queues a report job and
 * sets the time on connected paired devices. onPause starts UserProfileService if the
 * user-data-changed flag is set.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.TimeZoneChangedReportService;
import com.tallavik.android.nabu.controller.services.UserProfileService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class F_ProfileSettings extends Fragment {
    @BindView(R.id.tvPushNotificationStatus)
    TextView tvPushNotificationStatus;
    @BindView(R.id.tvSetLocationStatus)
    TextView tvSetLocationStatus;
    @BindView(R.id.tvSetTimeZoneStatus)
    TextView tvTimeZoneStatus;
    @BindView(R.id.tvWeightUnitStatus)
    TextView tvWeightUnitStatus;
    @BindView(R.id.tvLengthUnitStatus)
    TextView tvLengthUnitStatus;
    @BindView(R.id.tvPushNotification)
    TextView tvPushNotification;
    @BindView(R.id.tvSetLocation)
    TextView tvSetLocation;
    @BindView(R.id.tvSetTimeZone)
    TextView tvSetTimeZone;
    @BindView(R.id.swPushNotifications)
    SwitchCompat swPushNotifications;
    @BindView(R.id.swAutoTimeZone)
    SwitchCompat swAutoTimeZone;
    @BindView(R.id.swAutoLocation)
    SwitchCompat swAutoLocation;
    @BindView(R.id.rlSetLocation)
    RelativeLayout rlSetLocation;
    @BindView(R.id.rlSetTimeZone)
    RelativeLayout rlSetTimeZone;
    @BindView(R.id.rlLengthUnits)
    RelativeLayout rlLengthUnits;
    @BindView(R.id.rlWeightUnits)
    RelativeLayout rlWeightUnits;

    /**
     * Filled in onActivityCreated. The dialogs and setSettings index into these, so they must not
     * run before it.
     */
    String[] countries;
    String[] fitnessUnit;
    /**
     * Each entry is read through the keys "id", a time zone ID, and "name", a display label.
     */
    List<HashMap<String, Object>> timezones;

    /**
     * Starts as the device default. saveData passes its ID to the listener.
     */
    TimeZone selectedTimezone;
    String selectedLocation;

    /**
     * Both are Imperial until setSettings or a dialog choice replaces them.
     */
    FitnessUnit weightUnit = FitnessUnit.Imperial;
    FitnessUnit lengthUnit = FitnessUnit.Imperial;

    /**
     * Positions in timezones and countries. A failed lookup sets -1, which a single-choice dialog
     * treats as no row checked.
     */
    int timezoneIndex = 0, countryIndex = 0;

    boolean isUILock = true;

    private FragmentProfileSettingsListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement FragmentProfileSettingsListener makes this cast
        // throw ClassCastException.
        listener = (FragmentProfileSettingsListener) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // The service starts only when the shared preference flag is true. A failure to start it
        // is printed and ignored, so pausing goes on regardless.
        if (SharedPrefHelper.getBooleanData(getActivity(), Constants.SP_USER_DATA_CHANGED)) {
            try {
                getActivity().startService(new Intent(getActivity(), UserProfileService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile_settings, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lists are loaded before getUserSettings because setSettings uses them to find
        // indexes.
        timezones = TimeUtils.getTimezoneList(getActivity());

        selectedTimezone = TimeZone.getDefault();
        selectedLocation = Utilities.getDefaultCountry(getActivity());

        countries = getResources().getStringArray(R.array.countries);
        fitnessUnit = getResources().getStringArray(R.array.fitness_unit);

        // The listener is null only if the fragment is not attached. In that case no settings are
        // requested and setSettings does not run from here.
        if(listener!= null){
            listener.getUserSettings();
        }
    }

    @OnClick(R.id.rlSetLocation)
    public void setLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // The click parameter shadows the field, so the field is updated through
        // F_ProfileSettings.this. saveData runs before that update, which is harmless because it
        // does not read countryIndex.
        builder.setSingleChoiceItems(countries, countryIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int countryIndex) {
                dialog.dismiss();
                tvSetLocationStatus.setText(countries[countryIndex]);
                selectedLocation = countries[countryIndex];

                Logger.e("#Save", "Save");
                saveData();

                F_ProfileSettings.this.countryIndex = countryIndex;
            }
        });

        builder.show();
    }

    @OnClick(R.id.rlLengthUnits)
    public void setLengthUnits() {
        // Imperial maps to row 0 and anything else to row 1. The checked row is correct only if
        // the fitness_unit array lists the imperial label first.
        int fitnessUnitIndex = 0;
        if (lengthUnit == FitnessUnit.Imperial) fitnessUnitIndex = 0;
        else fitnessUnitIndex = 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setSingleChoiceItems(fitnessUnit, fitnessUnitIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                tvLengthUnitStatus.setText(fitnessUnit[i]);
                // The unit is chosen by comparing the row's text with R.string.imperial, so any
                // other label yields Metric.
                lengthUnit = fitnessUnit[i].equals(F_ProfileSettings.this.getString(R.string.imperial)) ? FitnessUnit.Imperial : FitnessUnit.Metric;

                Logger.e("#Save", "Save");
                saveData();
            }
        });

        builder.show();
    }

    @OnClick(R.id.rlWeightUnits)
    public void setWeightUnits() {
        int fitnessUnitIndex = 0;
        if (weightUnit == FitnessUnit.Imperial) fitnessUnitIndex = 0;
        else fitnessUnitIndex = 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setSingleChoiceItems(fitnessUnit, fitnessUnitIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                tvWeightUnitStatus.setText(fitnessUnit[i]);
                weightUnit = fitnessUnit[i].equals(F_ProfileSettings.this.getString(R.string.imperial)) ? FitnessUnit.Imperial : FitnessUnit.Metric;

                Logger.e("#Save", "Save");
                saveData();
            }
        });
        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick(R.id.rlSetTimeZone)
    public void setTimeZone() {
        // The labels are rebuilt on every open as "(offset) name", with the offset string coming
        // from TimeUtils. Label i lines up with timezones entry i.
        String tzString[] = new String[timezones.size()];
        for (int i = 0; i < tzString.length; i++) {
            tzString[i] = String.format("(%s) %s", TimeUtils.getTimeZoneOffsetString(timezones.get(i).get("id").toString()), timezones.get(i).get("name"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setSingleChoiceItems(tzString, timezoneIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int timezoneIndex) {
                dialog.dismiss();
                tvTimeZoneStatus.setText(tzString[timezoneIndex]);

                // TimeZone.getTimeZone returns GMT for an ID it does not recognise rather than
                // failing.
                String strTimeZone = (String) timezones.get(timezoneIndex).get("id");
                selectedTimezone = TimeZone.getTimeZone(strTimeZone);

                F_ProfileSettings.this.timezoneIndex = timezoneIndex;

                Logger.e("#Save", "Save");
                saveData();
            }
        });

        builder.show();
    }

    public void setSettings(UserDataV7 userData) {
        if (userData == null){
            return;
        }
        // setSettings may arrive after the fragment has left its activity, where getString would
        // throw. It returns here in that case.
        if (!F_ProfileSettings.this.isAdded()) return;
        if (userData.GetWeightFitnessUnit() == FitnessUnit.Imperial) {
            tvWeightUnitStatus.setText(F_ProfileSettings.this.getString(R.string.imperial));
        } else {
            tvWeightUnitStatus.setText(F_ProfileSettings.this.getString(R.string.metric));
        }

        if (userData.GetHeightFitnessUnit() == FitnessUnit.Imperial) {
            tvLengthUnitStatus.setText(F_ProfileSettings.this.getString(R.string.imperial));
        } else {
            tvLengthUnitStatus.setText(F_ProfileSettings.this.getString(R.string.metric));
        }

        // With auto location on, the country is replaced by the device default before the index
        // lookup, so the screen follows the device.
        if (userData.IsAutoLocationEnabled()) {
            userData.SetCountry(Utilities.getDefaultCountry(getActivity()));
        }

        weightUnit = userData.GetWeightFitnessUnit();
        lengthUnit = userData.GetHeightFitnessUnit();
        // indexOf returns -1 when the country is not among the countries.
        countryIndex = findCountryIndex(countries, userData.GetCountry());
        timezoneIndex = findTimeZoneIndex(userData.GetTimezone());

        // Because isUILock is still true, the switch handlers return early. The invalidate calls
        // below apply the enabled and disabled styling directly instead.
        swPushNotifications.setChecked(userData.IsPushNotificationEnabled());
        swAutoLocation.setChecked(userData.IsAutoLocationEnabled());
        swAutoTimeZone.setChecked(userData.IsAutoTimezoneEnabled());

        invalidateAutoTimezone(userData.IsAutoTimezoneEnabled());
        invalidateLocation(userData.IsAutoLocationEnabled());
        invalidatePushNotification(userData.IsPushNotificationEnabled());

        // An ID not found in the list shows "-" and leaves selectedTimezone at its previous value.
        if (timezoneIndex >= 0) {

            selectedTimezone = TimeZone.getTimeZone((String) timezones.get(timezoneIndex).get("id"));
            tvTimeZoneStatus.setText(String.format("(%s) %s", TimeUtils.getTimeZoneOffsetString(timezones.get(timezoneIndex).get("id").toString()), timezones.get(timezoneIndex).get("name")));
        } else {
            tvTimeZoneStatus.setText("-");
        }

        // Only indexes of 0 and above are applied. Index -1 leaves selectedLocation at the default
        // set in onActivityCreated.
        if(countryIndex >= 0) {
            selectedLocation = countries[countryIndex];
            tvSetLocationStatus.setText(countries[countryIndex]);
        }

        // From this point, switch changes are saved.
        isUILock = false;
    }

    /**
     * IDs are compared after trimming, entries with an empty id are skipped, and the first match
     * wins. A null or empty input returns -1.
     */
    private int findTimeZoneIndex(String timezoneId) {
        if (TextUtils.isEmpty(timezoneId)) {
            return -1;
        }
        for (int i = 0; i < timezones.size(); i++) {
            String timezone = (String) timezones.get(i).get("id");
            if (!TextUtils.isEmpty(timezone) && TextUtils.equals(timezone.trim(), timezoneId.trim()))
                return i;
        }

        return -1;
    }

    /**
     * The selected zone is compared with the one stored in the SDK user data, to decide whether
     * the extra time zone work is needed.
     */
    public void saveData() {
        Log.e("#Save", "Save Data");
        boolean isTimeZoneChanged = false;
        try {
            UserDataV7 current = AppSingleton.getInstance().getSDKUserData(getActivity());
            // If the stored data is missing or the lookup throws, isTimeZoneChanged stays false.
            // The settings are still reported below, but no time zone report is sent.
            if (current != null && this.selectedTimezone != null && !TextUtils.equals(current.GetTimezone(), this.selectedTimezone.getID())) {
                isTimeZoneChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every call sends the full set of settings, not just the one that changed.
        listener.onSettingsChanged(swPushNotifications.isChecked(), swAutoTimeZone.isChecked(), selectedTimezone.getID(), swAutoLocation.isChecked(), selectedLocation, lengthUnit, weightUnit);

        if (isTimeZoneChanged) {
            // The flag is saved before the job is queued. JobIntentService expects the same job id
            // on every enqueue for a given service class.
            SharedPrefHelper.saveData(getActivity(), "IS_TIME_ZONE_CHANGED", true);
            final Intent intent = new Intent(getActivity(), TimeZoneChangedReportService.class);
            try {
                JobIntentService.enqueueWork(getActivity(), TimeZoneChangedReportService.class, 11, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Only paired devices whose address appears in the connected list get setTime, so
                // only those clocks pick up the new zone now.
                List<WearableDevice> pairedDeviceList = AppSingleton.getInstance().getPairedDeviceList(getActivity());
                if (pairedDeviceList != null && pairedDeviceList.size() > 0) {
                    BLETaskUtils bleTaskUtil = BLETaskUtils.getInstance();
                    for (WearableDevice device : pairedDeviceList) {
                        if (AppSingleton.getInstance().getConnectedDevice().contains(device.mAddress)) {
                            bleTaskUtil.setTime(getActivity(), device.mAddress);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matching uses equals and is exact and case-sensitive. A country that is not in the array
     * gives -1.
     */
    private int findCountryIndex(String[] countries, String country) {
        return Arrays.asList(countries).indexOf(country);
    }

    @OnCheckedChanged(R.id.swPushNotifications)
    public void onPushNotification(boolean b) {
        // b is the switch's new checked state.
        if (isUILock) return;
        invalidatePushNotification(b);
        Logger.e("#Save", "Save");
        saveData();
    }

    @OnCheckedChanged(R.id.swAutoLocation)
    public void onAutoLocation(boolean b) {
        if (isUILock) return;
        invalidateLocation(b);
        // Turning auto location on resets the country to the device default and recomputes its
        // index. Turning it off keeps the last country.
        if (b) {
            selectedLocation = Utilities.getDefaultCountry(getActivity());
            tvSetLocationStatus.setText(selectedLocation);
            countryIndex = findCountryIndex(countries, selectedLocation);
        }

        Logger.e("#Save", "Save");
        saveData();
    }

    private void invalidateLocation(boolean b) {
        // true greys out the location texts and disables the row, so no manual choice can be made
        // while auto location is on.
        if (b) {
            tvSetLocationStatus.setTextColor(getResources().getColor(R.color.text_disabled));
            tvSetLocation.setTextColor(getResources().getColor(R.color.text_disabled));
        } else {
            tvSetLocationStatus.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            tvSetLocation.setTextColor(getResources().getColor(R.color.text_dark_gray));
        }
        rlSetLocation.setEnabled(!b);
    }

    @OnCheckedChanged(R.id.swAutoTimeZone)
    public void onAutoTimeZone(boolean b) {
        if (isUILock) return;
        invalidateAutoTimezone(b);
        // Turning auto time zone on adopts the device zone. If that zone is not in the list, the
        // index becomes -1 and the status shows "-". Turning it off keeps the last zone.
        if (b) {
            selectedTimezone = TimeZone.getDefault();
            timezoneIndex = findTimeZoneIndex(selectedTimezone.getID());

            if (timezoneIndex >= 0) {
                tvTimeZoneStatus.setText(String.format("(%s) %s", TimeUtils.getTimeZoneOffsetString(timezones.get(timezoneIndex)
                        .get("id").toString()), timezones.get(timezoneIndex).get("name")));
            } else {
                tvTimeZoneStatus.setText("-");
            }
        }

        Logger.e("#Save", "Save");
        saveData();
    }

    private void invalidateAutoTimezone(boolean b) {
        // This mirrors invalidateLocation for the time zone row and its texts.
        if (b) {
            tvSetTimeZone.setTextColor(getResources().getColor(R.color.text_disabled));
            tvTimeZoneStatus.setTextColor(getResources().getColor(R.color.text_disabled));
        } else {
            tvTimeZoneStatus.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            tvSetTimeZone.setTextColor(getResources().getColor(R.color.text_dark_gray));
        }

        rlSetTimeZone.setEnabled(!b);
    }

    /**
     * The body is empty, so the push switch only affects what saveData reports.
     */
    private void invalidatePushNotification(boolean b) {
    }

    /**
     * getUserSettings is called once, from onActivityCreated. The screen shows no user data until
     * setSettings is called.
     */
    public interface FragmentProfileSettingsListener {
        void getUserSettings();
        void onSettingsChanged(boolean enablePushNotification, boolean enableAutoTimezone, String timezoneId, boolean enableAutoLocation, String countryId, FitnessUnit lengthUnit, FitnessUnit weightUnit);
    }
}
