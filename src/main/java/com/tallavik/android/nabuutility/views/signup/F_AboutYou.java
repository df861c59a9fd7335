/*
 * Collects a new user's name, gender, birth date, weight and height on a signup screen and hands
 * them to the host activity as a UserDataV7 to create an account. The host activity is taken as
 * the listener when the fragment attaches, is asked to supply existing data once the activity
 * exists, and pushes it back through setUserInfo, which fills the fields and picks each unit
 * spinner's starting position. Weight and height each have a metric and an imperial set of fields,
 * and the unit spinners swap which set is visible and convert the typed value across. Pressing
 * next runs validation, reads values back in kg and cm, and passes the filled object to
 * createAccount.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.tallavik.android.nabu.controller.models.ImperialHeight;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.RangedEditTextWithErrorIcon;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserDataV7;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Views are injected by ButterKnife in onCreateView, so no bound field may be touched before that
 * call.
 */
public class F_AboutYou extends Fragment {
    /**
     * Contract the host activity must implement; onAttach casts the activity to it.
     */
    public interface F_AboutYou_Listener {
        void createAccount(UserDataV7 userData);

        void showErrorMessage(String errorMessage);

        void getUserData();
    }

    /**
     * Null before attach and after detach; every call through it is guarded by a null check.
     */
    F_AboutYou_Listener mActivity;

    @BindView(R.id.spnWeightUnit)
    Spinner spnWeightUnit;
    @BindView(R.id.spnHeightUnit)
    Spinner spnHeightUnit;
    @BindView(R.id.etWeight_kg)
    RangedEditTextWithErrorIcon etWeightKg;
    @BindView(R.id.etWeight_lb)
    RangedEditTextWithErrorIcon etWeightLb;
    @BindView(R.id.etFirstName)
    EditText etFirstName;
    @BindView(R.id.etLastName)
    EditText etLastName;
    @BindView(R.id.etGender)
    EditText etGender;
    @BindView(R.id.etHeight_cm)
    RangedEditTextWithErrorIcon etHeight_cm;
    @BindView(R.id.etHeight_ft)
    RangedEditTextWithErrorIcon etHeight_ft;
    @BindView(R.id.etHeight_in)
    RangedEditTextWithErrorIcon etHeight_in;
    @BindView(R.id.btnBirthDate)
    EditText etBirthDate;

    /**
     * Birth date shown in etBirthDate; validateFields and birthDate read it without a null check,
     * so onCreateView always seeds it through setDOB.
     */
    Date dob;
    Gender gender;


    LayoutInflater inflater;

    /**
     * Set when any height field ends up non-empty after a text change, including text set by code,
     * and cleared after each height unit switch; it decides whether the switch rewrites the height
     * fields.
     */
    boolean hasUserChanged = false;

    /**
     * Both units start as imperial until setUserInfo or a spinner change replaces them.
     */
    FitnessUnit weightUnit = FitnessUnit.Imperial, heightUnit = FitnessUnit.Imperial;

    /**
     * Both formats keep at most one fractional digit, so 72.0 prints as "72" and 72.36 as "72.4".
     */
    DecimalFormat format = new DecimalFormat("#.#"), heightFormat = new DecimalFormat("#.#");

    /**
     * Starts empty but is replaced by the object given to setUserInfo, so fields this screen never
     * sets are kept when it is sent to createAccount.
     */
    UserDataV7 uData = new UserDataV7();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_about_you, container, false);
        ButterKnife.bind(this, v);

        this.inflater = inflater;

        //init variables
        spnWeightUnit.setTag(R.id.spinner_pos, -2);
        // -2 marks a spinner that has reported no selection yet; isUiTriggered uses it to ignore
        // the first selection callback.
        spnHeightUnit.setTag(R.id.spinner_pos, -2);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forcing '.' as the separator keeps the written numbers in the form that the unit-switch
        // and save paths parse back.
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        heightFormat.setDecimalFormatSymbols(symbols);
        // Month is zero-based, so this seeds 1 January 1990 as the default date of birth.
        setDOB(1990, 0, 1);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the bound views exist when the ranges and watchers are added
        // below.
        super.onActivityCreated(savedInstanceState);

        if (mActivity != null) {
            // The host is expected to answer with setUserInfo; fields filled there pass through
            // the height watchers added below only if that answer comes later.
            mActivity.getUserData();
        }

        // Upper bounds per unit; 999 kg and 2202.4 lb are roughly the same weight, and 300 cm
        // matches the cap used on unit switch and validation.
        etWeightLb.setRange(0, 2202.4f);
        etWeightKg.setRange(0, 999f);
        etHeight_ft.setRange(0, 9f);
        etHeight_in.setRange(0, 11f);
        etHeight_cm.setRange(0, 300);

        etHeight_in.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a non-empty result counts as a change, so clearing a field does not set the
                // flag.
                if (!TextUtils.isEmpty(etHeight_in.getText().toString())) {
                    hasUserChanged = true;
                }
            }
        });

        etHeight_ft.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etHeight_ft.getText().toString())) {
                    hasUserChanged = true;
                }
            }
        });

        etHeight_cm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etHeight_cm.getText().toString())) {
                    hasUserChanged = true;
                }
            }
        });

    }



    public void setUserInfo(UserDataV7 userData) {
        // A null argument leaves the current fields, uData and dob untouched.
        if (userData == null) return;
        uData = userData;

        DateFormat dateFormat = Utilities.getDateFormat();

        if (!TextUtils.isEmpty(uData.GetFirstName())) {
            etFirstName.setText(uData.GetFirstName());
        }

        if (!TextUtils.isEmpty(uData.GetLastName())) {
            etLastName.setText(uData.GetLastName());
        }
        // A null gender leaves the field and its label as they were.
        if (uData.GetGender() != null) {
            gender = uData.GetGender();
        }

        // Resolved even when gender is still null, but it is written to the field only when a
        // gender is known.
        String genderStr = getString(gender == Gender.female ? R.string.female : R.string.male);

        // A missing birth date falls back to 1 January 1990, keeping the current time of day from
        // Calendar.getInstance().
        dob = uData.GetBirthdate();
        if (dob == null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 1990);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);

            dob = new Date();
            dob.setTime(cal.getTimeInMillis());
        }

        etBirthDate.setText(dateFormat.format(dob));
        if (gender != null) etGender.setText(genderStr);

        // Units come from the stored data, overriding the imperial defaults before the visible
        // fields are chosen below.
        weightUnit = uData.GetWeightFitnessUnit();
        heightUnit = uData.GetHeightFitnessUnit();

        float weight = uData.GetWeight();
        float height = uData.GetHeight();

        if (weightUnit == FitnessUnit.Imperial) {

            if (weight != 0) {
                // Stored weight is taken to be in kg and is converted only for display; a zero
                // weight leaves the field blank.
                etWeightLb.setText("" + format.format(Utilities.convertToLb(weight)));
            }

            // The tag is set to the target position before setSelection, so the selection callback
            // sees no change in isUiTriggered and does not convert the values just filled in.
            spnWeightUnit.setTag(R.id.spinner_pos, 0);
            spnWeightUnit.setSelection(0);

            etWeightLb.setVisibility(View.VISIBLE);
            etWeightKg.setVisibility(View.GONE);

        } else {

            if (weight != 0) {
                etWeightKg.setText(format.format(weight));
            }

            spnWeightUnit.setTag(R.id.spinner_pos, 1);
            spnWeightUnit.setSelection(1);
            etWeightLb.setVisibility(View.GONE);
            etWeightKg.setVisibility(View.VISIBLE);
        }

        if (heightUnit == FitnessUnit.Imperial) {

            if (height != 0) {
                // Stored height is taken to be in cm and split into feet and inches for the two
                // imperial fields.
                ImperialHeight imperialHeight = Utilities.convertToFtIn(height);
                etHeight_in.setText("" + imperialHeight.in);
                etHeight_ft.setText("" + imperialHeight.ft);
            }

            spnHeightUnit.setTag(R.id.spinner_pos, 0);
            spnHeightUnit.setSelection(0);
            etHeight_ft.setVisibility(View.VISIBLE);
            etHeight_cm.setVisibility(View.GONE);
            etHeight_in.setVisibility(View.VISIBLE);
        } else {
            spnHeightUnit.setTag(R.id.spinner_pos, 1);
            spnHeightUnit.setSelection(1);

            if (height != 0) {
                etHeight_cm.setText(heightFormat.format(height));
            }
            etHeight_ft.setVisibility(View.GONE);
            etHeight_cm.setVisibility(View.VISIBLE);
            etHeight_in.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tvWhy)
    public void whyAreYouAskingThis() {
        ViewsUtils.notifyUser(getActivity(), R.string.why_are_we_asking_this, R.string.why_are_we_asking_this_message_);
    }

    @OnClick(R.id.btnBirthDate)
    public void birthDate() {

        // The picker opens on the current dob, which onCreateView always sets.
        Calendar c = Calendar.getInstance();
        c.setTime(dob);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CalendarDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month here is zero-based, which matches what setDOB passes to Calendar.
                setDOB(year, month, dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Limits the picker to dates from about 110 years ago up to today; the minimum is moved
        // one second earlier than 110 years before now.
        dialog.getDatePicker().setMaxDate(new Date().getTime());

        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.YEAR, -110);

        dialog.getDatePicker().setMinDate(c1.getTimeInMillis() - 1000);
        dialog.show();
    }

    /**
     * Shows and stores the picked date; month is zero-based and the time of day is taken from the
     * moment of the call.
     */
    private void setDOB(int year, int month, int day) {
        DateFormat dateFormat = Utilities.getDateFormat();

        Calendar cal = Calendar.getInstance();
        // Calendar.set leaves hours, minutes and seconds at their current values.
        cal.set(year, month, day);

        etBirthDate.setText(dateFormat.format(cal.getTime()));
        dob = cal.getTime();
    }

    /**
     * Returns true only when the selection differs from the position recorded last time, and
     * records the new position either way; for example a recorded 0 and a selection of 1 returns
     * true, while -2 followed by any selection returns false.
     */
    public boolean isUiTriggered(Spinner spinner) {
        // Throws if the tag was never set, which onCreateView prevents by seeding -2.
        int prevPos = (int) spinner.getTag(R.id.spinner_pos);
        int curPos = spinner.getSelectedItemPosition();
        spinner.setTag(R.id.spinner_pos, curPos);

        if (prevPos == -2) {
            //it is a new spinner. this prevents a change for a new spinner
            return false;
        } else if (prevPos != curPos) {
            return true;
        }

        //position unchanged
        return false;
    }

    @OnItemSelected(R.id.spnHeightUnit)
    public void heightSpinnerChange(int position) {
        if (!isUiTriggered(spnHeightUnit)) {

            return;
        }

        // Stays 0 when the source field is empty, which makes setHeight clear all height fields.
        float newHeight = 0;

        if (position == 0) {
            // to imperial height from cm
            heightUnit = FitnessUnit.Imperial;

            etHeight_cm.setVisibility(View.GONE);
            etHeight_in.setVisibility(View.VISIBLE);
            etHeight_ft.setVisibility(View.VISIBLE);

            String sHeight = etHeight_cm.getText().toString();
            if (!TextUtils.isEmpty(sHeight)) {
                // Switching to imperial reads the metric field, so newHeight is in cm here as on
                // the other branch.
                newHeight = Utilities.parsefloat(etHeight_cm.getText().toString());
            }

        } else {
            // to metric height from imperial height

            heightUnit = FitnessUnit.Metric;

            etHeight_cm.setVisibility(View.VISIBLE);
            etHeight_ft.setVisibility(View.GONE);
            etHeight_in.setVisibility(View.GONE);
            int feet = 0;
            float inches = 0;

            if (!TextUtils.isEmpty(etHeight_ft.getText().toString())) {
                // Integer.parseInt throws on a non-integer feet value here, unlike getHeight,
                // which catches the error and keeps 0.
                feet = Integer.parseInt(etHeight_ft.getText().toString());
            }
            if (!TextUtils.isEmpty(etHeight_in.getText().toString())) {
                inches = Float.parseFloat(etHeight_in.getText().toString());
            }

            newHeight = Utilities.converToCm(feet, inches);
            // Caps the converted height at 300 cm, the same limit as the cm field range.
            if (newHeight > 300) {
                newHeight = 300;
            }
        }

        // Fields are rewritten only when the user typed a height since the last switch; otherwise
        // the newly visible fields keep whatever they held.
        if (hasUserChanged) {
            setHeight(newHeight);
        }

        hasUserChanged = false;

        spnHeightUnit.setTag(position);
    }

    /**
     * Takes a height in cm and fills both the cm field and the feet and inches fields, so either
     * unit shows the same value; 0 clears all three.
     */
    private void setHeight(float height) {
        if (height == 0) {
            etHeight_cm.setText("");
            etHeight_ft.setText("");
            etHeight_in.setText("");
        } else {
            DecimalFormat format = new DecimalFormat("#");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            format.setDecimalFormatSymbols(symbols);

            ImperialHeight ftin = Utilities.convertToFtIn(height);
            etHeight_cm.setText("" + heightFormat.format(height));
            etHeight_ft.setText("" + ftin.ft);
            etHeight_in.setText("" + ftin.in);
        }
    }

    /**
     * Returns the height in cm from whichever unit is active; empty or unparseable feet or inches
     * count as 0, so an empty form gives a converted height of 0 ft 0 in.
     */
    private float getHeight() {
        if (heightUnit == FitnessUnit.Imperial) {
            int feet = 0;
            float inch = 0;
            if (!TextUtils.isEmpty(etHeight_ft.getText().toString().trim())) {
                try {
                    feet = Integer.parseInt(etHeight_ft.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(etHeight_in.getText().toString().trim())) {
                try {
                    inch = Float.parseFloat(etHeight_in.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return Utilities.converToCm(feet, inch);
        } else {

            float cm = Utilities.parsefloat(etHeight_cm.getText().toString().trim());
            return cm;
        }
    }

    @OnItemSelected(R.id.spnWeightUnit)
    public void weightSpinnerChange(int position) {
        // Unlike height, a weight unit switch always rewrites both weight fields, whether the user
        // typed or not.
        if (!isUiTriggered(spnWeightUnit)) {

            return;
        }

        float newWeight = 0;
        if (position == 0) {
            //to imperial from metric
            etWeightKg.setVisibility(View.GONE);
            etWeightLb.setVisibility(View.VISIBLE);
            weightUnit = FitnessUnit.Imperial;

            String sWeight = etWeightKg.getText().toString();
            if (!TextUtils.isEmpty(sWeight)) {
                // Switching to imperial reads the kg field, so newWeight is in kg on both
                // branches.
                newWeight = Utilities.parsefloat(sWeight);
            }

        } else {
            //to metric from imperial
            etWeightKg.setVisibility(View.VISIBLE);
            etWeightLb.setVisibility(View.GONE);
            weightUnit = FitnessUnit.Metric;

            String sWeight = etWeightLb.getText().toString();
            if (!TextUtils.isEmpty(sWeight)) {
                newWeight = Utilities.convertToKg(Utilities.parsefloat(sWeight));
            }
        }

        setWeight(newWeight);

    }

    /**
     * Takes a weight in kg, rounds it to one decimal and writes kg and lb; for 70.26 kg,
     * Math.round(702.6) is 703, giving 70.3. Zero clears both fields.
     */
    private void setWeight(float weight) {
        if (weight == 0) {
            etWeightKg.setText("");
            etWeightLb.setText("");
        } else {
            DecimalFormat format = new DecimalFormat("#.#");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            format.setDecimalFormatSymbols(symbols);

            weight = ((float) (Math.round(weight * 10))) / 10;
            etWeightKg.setText(format.format(weight));
            etWeightLb.setText(format.format(Utilities.convertToLb(weight)));
        }
    }

    /**
     * Returns kg from whichever field is active; an empty lb field falls through to 0, which
     * validateFields treats as missing.
     */
    private float getWeight() {
        if (weightUnit == FitnessUnit.Imperial) {

            if (!TextUtils.isEmpty(etWeightLb.getText().toString().trim())) {
                float lb = Utilities.parsefloat(etWeightLb.getText().toString().trim());
                return Utilities.convertToKg(lb);
            }
        } else {
            return Utilities.parsefloat(etWeightKg.getText().toString().trim());
        }

        return 0;
    }


    @OnClick(R.id.etGender)
    public void GenderClick() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_gender);

        final RadioGroup rgGender = dialog.findViewById(R.id.rgGender);
        final RadioButton rbMale = dialog.findViewById(R.id.rbMale);
        final RadioButton rbFemale = dialog.findViewById(R.id.rbFemale);

        // Preselects the current gender; with none chosen both buttons start unchecked.
        if (gender == Gender.female) {

            (rbFemale).setChecked(true);
        } else if (gender == Gender.male) {
            rbMale.setChecked(true);
        }

        TextView tvDone = dialog.findViewById(R.id.tvDone);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no button checked, Done closes the dialog and leaves gender unchanged.
                if (rgGender.getCheckedRadioButtonId() == R.id.rbFemale) {
                    etGender.setText(R.string.female);
                    gender = Gender.female;
                } else if (rgGender.getCheckedRadioButtonId() == R.id.rbMale) {
                    etGender.setText(R.string.male);
                    gender = Gender.male;
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @OnClick(R.id.btnNext)
    public void saveProfile() {
        // Nothing is saved or sent unless every field passes validateFields.
        if (!validateFields()) return;
        if (mActivity != null) {

            String firstNaem = Utilities.filterEmoticons(etFirstName.getText().toString().trim());
            String lastName = Utilities.filterEmoticons(etLastName.getText().toString().trim());

            // Weight and height are always sent in kg and cm; the chosen units are stored
            // alongside so the display unit can be restored later.
            float sWeightKg = getWeight();
            float sHeightCm = getHeight();

            uData.SetFirstName(firstNaem);
            uData.SetLastName(lastName);

            uData.SetWeightFitnessUnit(weightUnit);
            uData.SetHeightFitnessUnit(heightUnit);
            uData.SetWeight(sWeightKg);
            uData.SetHeight(sHeightCm);

            uData.SetBirthdate(dob);
            uData.SetGender(gender);

            // These settings are always switched on and filled from the device defaults on signup;
            // the screen offers no choice for them.
            uData.SetAutoLocation(true);
            uData.SetAutoTimezone(true);
            uData.SetPushNotification(true);
            uData.SetCountry(Utilities.getDefaultCountry(getActivity()));
            uData.SetTimezone(TimeZone.getDefault().getID());

            mActivity.createAccount(uData);
        }
    }

    /**
     * Checks every field before returning so that all errors are marked at once, then shows a
     * single message; the general message is replaced only by the future-date one.
     */
    private boolean validateFields() {
        boolean valid = true;
        String errorMsg = getString(R.string.please_fill_all_fields_correctly_);

        // A name made only of characters that filterEmoticons removes counts as empty.
        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())
                || TextUtils.isEmpty(Utilities.filterEmoticons(etFirstName.getText().toString().trim()))) {
            etFirstName.setError(getString(R.string.you_need_to_enter_your_name_));
            valid = false;
        }

        if (TextUtils.isEmpty(etLastName.getText().toString().trim())
                || TextUtils.isEmpty(Utilities.filterEmoticons(etLastName.getText().toString().trim()))) {
            etLastName.setError(getString(R.string.you_need_to_enter_your_name_));
            valid = false;
        }


        // The picker already blocks future dates; this catches a dob set any other way.
        if (dob.getTime() > System.currentTimeMillis()) {
            etBirthDate.setError(getString(R.string.date_not_be_future_));
            valid = false;
            errorMsg = getString(R.string.date_not_be_future_);
        }

        // getHeight is evaluated for each check, so both checks see the same current field values.
        if (getHeight() <= 0) {
            if (heightUnit == FitnessUnit.Imperial) {
                etHeight_in.setError(getString(R.string.height_entry_validation_error));
            } else {
                etHeight_cm.setError(getString(R.string.height_entry_validation_error));
            }
            valid = false;
        } else {
            etHeight_in.setError(null);
        }

        if (getHeight() > 300) {
            // Only the inches field gets a message for heights over 300; with the cm field visible
            // the form is still rejected, but no field error is shown.
            if (etHeight_in.getVisibility() == View.VISIBLE) {
                etHeight_in.setError(getString(R.string.high_more_than_300));
            }
            valid = false;
        }

        // A non-numeric or empty entry must come back as 0 or less to be caught here.
        if (getWeight() <= 0) {
            if (weightUnit == FitnessUnit.Imperial) {
                etWeightLb.setError(getString(R.string.weight_entry_validation_error));
            } else {
                etWeightKg.setError(getString(R.string.weight_entry_validation_error));
            }
            valid = false;
        }

        if (gender == null) {
            etGender.setError(getString(R.string.gender_field_validation_error));
            valid = false;
        }


        if (!valid) {
            ViewsUtils.notifyUser(getActivity(), errorMsg);
        }

        return valid;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement F_AboutYou_Listener.
        mActivity = (F_AboutYou_Listener) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so that clicks or data arriving after detach do not reach the old activity.
        mActivity = null;
        super.onDetach();
    }
}
