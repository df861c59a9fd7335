/*
 * Lets the user edit four daily goals (steps, distance, calories, active minutes) and choose one
 * of them as the main goal, then saves them. Goals are loaded from AppSingleton in
 * onActivityCreated and shown by updateUI on every resume. On save the fields are parsed and
 * checked, miles are turned into kilometres when needed, and the goals are stored locally, handed
 * to the host's F_GoalsListener for the band, and sent through MisoService when a network is
 * available. Distance is held in mGoals in metres but shown in km or miles, and a change of main
 * goal may first switch on that goal's band menu entry.
 */
package com.tallavik.android.nabuutility.views.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.Menu;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.RangedEditText;
import com.tallavik.synapsesdk.FitnessUnit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class FragmentGoals extends Fragment {

    @BindView(R.id.etSteps)
    RangedEditText etSteps;
    @BindView(R.id.etDistance)
    RangedEditText etDistance;
    @BindView(R.id.etCalories)
    RangedEditText etCalories;
    @BindView(R.id.etActiveMinutes)
    RangedEditText etActiveMinutes;
    @BindView(R.id.tvDistanceUnit)
    TextView tvDistanceUnit;
    @BindView(R.id.tvMainGoalValue)
    TextView tvMainGoalValue;

    /**
     * Obtained in onActivityCreated; save uses it only when a network connection is present.
     */
    MisoService misoService;
    /**
     * Shared state: updateUI reads it and save writes the parsed values back into it before
     * storing it. Its distance is in metres.
     */
    Goals mGoals = null;

    ProgressDialog progressBar;
    /**
     * Labels for the main-goal picker, where array position plus one is the stored mainGoal value:
     * 0 steps, 1 distance, 2 calories, 3 active minutes.
     */
    String[] resources;
    /**
     * Zero-based copy of mGoals.mainGoal. The picker changes it, but it is written back into
     * mGoals only in save, so leaving without saving drops the choice.
     */
    int mainGoalIndex;

    /**
     * Set in updateUI; save reads it to decide whether the typed distance is in miles.
     */
    FitnessUnit distanceUnit;

    /**
     * Host activity as listener. It stays null when the host does not implement F_GoalsListener
     * and is cleared on detach, so each use checks for null.
     */
    F_GoalsListener mActivity;

    /**
     * At most two decimals and no trailing zeros, so 5.0 shows as "5" and 3.107 as "3.11".
     */
    DecimalFormat format = new DecimalFormat("#.##");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_goals, container, false);
        // Binding here makes the view fields usable in onActivityCreated and in every later
        // callback.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Not cancelable, so it stays up during a save until the request ends, the device is found
        // offline or parsing fails.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage(getString(R.string.saving_goals));
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        misoService = APIModule.getInstance().provideMisoService();

        resources = new String[4];
        resources[0] = getString(R.string.steps);
        resources[1] = getString(R.string.distance);
        resources[2] = getString(R.string.calories_burned);
        resources[3] = getString(R.string.active_minutes);

        mGoals = AppSingleton.getInstance().getUserGoals(getActivity());
        if (mGoals == null) {
            mGoals = new Goals();
        }
        // Stored goals number the main goal from one, the picker from zero.
        mainGoalIndex = mGoals.mainGoal - 1;

        // 1440 is the number of minutes in a day; the 999.99 distance bound is in kilometres.
        etSteps.setRange(1, 999999);
        etCalories.setRange(1, 999999);
        etDistance.setRange(1, 999.99f);
        etActiveMinutes.setRange(1, 1440);

        // Forcing '.' as the separator keeps the text written into etDistance parseable by
        // Double.parseDouble in save in any locale; a comma there would throw
        // NumberFormatException.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(otherSymbols);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling the fields on each resume shows the values currently held in mGoals.
        updateUI();
    }

    private void updateUI() {
        if (mGoals == null)
            return;

        tvMainGoalValue.setText(resources[mainGoalIndex]);
        etSteps.setText(mGoals.steps + "");
        etCalories.setText(mGoals.calories + "");
        etActiveMinutes.setText(mGoals.activeMinutes + "");
        // The distance unit follows the unit of the user's height in the SDK user data; with no
        // unit, miles are used.
        distanceUnit = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit();
        if (distanceUnit == null){
            distanceUnit = FitnessUnit.Imperial;
            etDistance.setRange(1, 621.36f);
        }
        if (distanceUnit == FitnessUnit.Imperial) {
            tvDistanceUnit.setText(getString(R.string.miles));
            // 621.36 miles is the mile equivalent of the 999.99 km bound.
            etDistance.setRange(1, 621.36f);
            // Metres to km to miles, raised to the range minimum of 1. Example: 500 m gives 0.5
            // km, about 0.31 miles, shown as "1".
            double distInMiles = Utility.convertKmToMiles(mGoals.distance / 1000.0);
            if (distInMiles < 1)
                distInMiles = 1;
            etDistance.setText(format.format(distInMiles) + "");
        } else {
            tvDistanceUnit.setText(getString(R.string.km));
            etDistance.setRange(1, 999.99f);
            // Example: 8000 m shows as "8"; anything under 1000 m shows as "1".
            double distInKm = mGoals.distance / 1000.0;
            if (distInKm < 1)
                distInKm = 1;
            etDistance.setText(format.format(distInKm) + "");
        }
    }

    @OnClick(R.id.btnSave)
    public void save() {
        double distance;
        int steps, calories, activeMinutes;
        try {
            // These notification statuses are reset before parsing, so they are reset even when
            // the input later fails validation.
            SharedPrefUtils.saveGoalsNotificationStatus(getActivity(), 90, false);
            SharedPrefUtils.saveGoalsNotificationStatus(getActivity(), 100, false);
            SharedPrefUtils.saveGoalsNotificationStatus(getActivity(), 110, false);

            // An empty or non-numeric field throws NumberFormatException, handled by the catch at
            // the end.
            steps = Integer.parseInt(etSteps.getText().toString().trim());
            distance = Double.parseDouble(etDistance.getText().toString().trim());
            calories = Integer.parseInt(etCalories.getText().toString().trim());
            activeMinutes = Integer.parseInt(etActiveMinutes.getText().toString().trim());
            // Only the lower bound is checked here; a distance of "0.5" is rejected.
            if (steps < 1 || distance < 1 || calories < 1 || activeMinutes < 1) {
                ViewsUtils.notifyUser(getActivity(), R.string.please_fill_all_fields_correctly_);
                return;
            }

            // Shown only after validation, so the early return above never leaves the dialog open.
            progressBar.show();

            // Distance becomes kilometres here and is turned into metres when stored below.
            if (distanceUnit == FitnessUnit.Imperial) {
                distance = Utility.convertMilesToKm(distance);
            }

            // The band menu is touched only when the main goal changed and the current device
            // model is not "02".
            if (mGoals.mainGoal != mainGoalIndex + 1 && !TextUtils.equals(AppSingleton.getInstance().getCurrentDeviceModel(getActivity()), "02")) {
                NabuSettings setting = BandSettingsFactory.getInstance().loadSettings(getActivity(), AppSingleton.getInstance().getCurrentDeviceId(getActivity()));
                boolean updated = false;
                if (setting != null && setting.getMenu() != null) {
                    Menu menu = setting.getMenu();
                    // For the new main goal, a menu entry whose map holds the value "0" is
                    // replaced by a one-entry map under its first key with value "1", e.g. {k:"0"}
                    // becomes {k:"1"}; any other keys are dropped.
                    switch (mainGoalIndex + 1) {
                        case 1:
                            // steps
                            if (menu.getSteps().containsValue(0 + "")) {
                                Map<String, String> map = new HashMap();
                                map.put(menu.getSteps().keySet().iterator().next(), 1 + "");
                                menu.setSteps(map);
                                updated = true;
                            }
                            break;
                        case 2:
                            // distance
                            if (menu.getDistance().containsValue(0 + "")) {
                                Map<String, String> map = new HashMap();
                                map.put(menu.getDistance().keySet().iterator().next(), 1 + "");
                                menu.setDistance(map);
                                updated = true;
                            }
                            break;
                        case 3:
                            // calories
                            if (menu.getCalories().containsValue(0 + "")) {
                                Map<String, String> map = new HashMap();
                                map.put(menu.getCalories().keySet().iterator().next(), 1 + "");
                                menu.setCalories(map);
                                updated = true;
                            }
                            break;
                        case 4:
                            // active
                            if (menu.getActive().containsValue(0 + "")) {
                                Map<String, String> map = new HashMap();
                                map.put(menu.getActive().keySet().iterator().next(), 1 + "");
                                menu.setActive(map);
                                updated = true;
                            }
                            break;
                    }
                }
                // Settings are saved and sent to the host only when an entry was actually changed.
                if (updated) {
                    BandSettingsFactory.getInstance().saveSettings(getActivity(), setting, true);
                    if (mActivity != null) {
                        mActivity.writeUIActivities(setting);
                    }
                }
            }
            mGoals.mainGoal = mainGoalIndex + 1;
            mGoals.steps = steps;
            // Kilometres to metres as a float, e.g. 5.5 km becomes 5500.
            mGoals.distance = (float) (distance * 1000);
            mGoals.calories = calories;
            mGoals.activeMinutes = activeMinutes;
            // Goals are stored locally and sent to the band before any network check, so both
            // happen even offline or when the request later fails.
            AppSingleton.getInstance().setUserGoals(getActivity(), mGoals);
            if (mActivity != null) {
                mActivity.wirteGoalsToBand(mGoals);
            }
            // Offline, the change is flagged and success is reported without contacting the
            // server.
            if (!Utility.isNetworkConnected(getActivity())) {
                progressBar.dismiss();
                SharedPrefHelper.saveData(getActivity(), "USER_GOALS_CHANGED", true);
                Toast.makeText(getActivity(), getString(R.string.goals_saved), Toast.LENGTH_SHORT).show();
                return;
            }
            // Captured before the request so the failure callback can still set the flag after the
            // fragment has detached and getActivity() returns null.
            final Activity activity = getActivity();
            misoService.newGoalUpdateProcessor().request(getActivity(), mGoals, new RequestCallback<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean data) {
                    progressBar.dismiss();
                    // The user may have left the screen while the request ran.
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), getString(R.string.goals_saved), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    progressBar.dismiss();
                    // As offline: the goal sync sends the saved goals later.
                    SharedPrefHelper.saveData(activity, "USER_GOALS_CHANGED", true);
                    if (getActivity() == null) return;
                    // A host-lookup failure gets a localized retry message; other errors are shown
                    // as received.
                    if (errorMessage.contains("java.net.UnknownHostException")) {
                        errorMessage = getString(R.string.syncing_is_failed_try_again_);
                    }
                    ViewsUtils.notifyUser(getActivity(), errorMessage);
                }
            });
        } catch (NumberFormatException e) {
            // Dismissing a dialog that was never shown has no effect, so this is harmless when
            // parsing fails before show().
            progressBar.dismiss();
            ViewsUtils.notifyUser(getActivity(), R.string.please_fill_all_fields_correctly_);
            e.printStackTrace();
        }
    }

    @OnClick(R.id.llMainGoal)
    public void mainGoal() {
        // Preselects the current index; a choice only updates the label and mainGoalIndex until
        // save.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setSingleChoiceItems(resources, mainGoalIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        dialogInterface.dismiss();
                        // The index of the selected item
                        tvMainGoalValue.setText(resources[position]);
                        mainGoalIndex = position;
                    }
                });
        builder.show();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement F_GoalsListener throws ClassCastException here; it is
            // caught and mActivity stays null, so listener calls are skipped.
            mActivity = (F_GoalsListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so late callbacks cannot reach the old activity.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view in the fragment's window supplies a usable token; etDistance is just one such
        // view.
        imm.hideSoftInputFromWindow(etDistance.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The host implements this to push goals and menu settings to the band.
     */
    public interface F_GoalsListener {
        void wirteGoalsToBand(Goals goals);
        void writeUIActivities(NabuSettings setting);
    }

}
