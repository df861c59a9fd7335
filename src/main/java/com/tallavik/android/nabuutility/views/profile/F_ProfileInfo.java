/*
 * A profile-editing screen that shows the user's name, birth date, gender, height and weight and
 * hands the edited values to its host activity. The host must implement
 * FragmentProfileInfoListener: onActivityCreated calls getUserData on it, and setUserData is the
 * public entry that fills the form and selects both unit spinners. Each unit spinner swaps between
 * an imperial and a metric set of fields and converts the entered value across through setHeight
 * or setWeight. A keyed tag on each spinner tells code-driven selections apart from user ones. On
 * save, validateFields checks every field, and only then are names, birth date, metric-based
 * height and weight, units and gender passed to the host.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.controller.models.ImperialHeight;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.RangedEditTextWithErrorIcon;
import com.tallavik.android.nabuutility.views.wechat.ActivityWeChatLinkStart;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserDataV7;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class F_ProfileInfo extends Fragment
{
    /**
     * The "#.#" pattern prints at most one decimal digit. onCreateView forces the decimal
     * separator to '.' on both formats, so output such as 72.5 never becomes 72,5 on a comma
     * locale.
     */
    DecimalFormat weightFormat = new DecimalFormat("#.#");
    DecimalFormat heightFormat = new DecimalFormat("#.#");

    @BindView(R.id.tvNameText)
    TextView tvNameText;

    @BindView(R.id.btnBirthDate)
    EditText etBirthDate;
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
    @BindView(R.id.tvBirthday)
    TextView tvBirthday;

    @BindView(R.id.spnWeightUnit)
    Spinner spnWeightUnit;
    @BindView(R.id.spnHeightUnit)
    Spinner spnHeightUnit;
    @BindView(R.id.etWeight_kg)
    RangedEditTextWithErrorIcon etWeightKg;
    @BindView(R.id.etWeight_lb)
    RangedEditTextWithErrorIcon etWeightLb;
    @BindView(R.id.btnSave)
    Button btnSave;

    ProgressDialog progressBar;
    FitnessUnit weightUnit;
    FitnessUnit heightUnit;

    FragmentProfileInfoListener listener;

    /**
     * Null until setUserData runs, which falls back to 1 January 1990 when the profile has no
     * birth date. After that, the date picker replaces it.
     */
    Date dob;
    final int pos = 99999;
    /**
     * Stays null until the profile or the gender dialog supplies one, and validateFields rejects a
     * null value.
     */
    Gender gender;
    LayoutInflater inflater;
    boolean isWechatUser = false;
    /**
     * Set by the three height text watchers and read and cleared by heightSpinnerChange. setText
     * calls from setUserData and setHeight also fire the watchers, so loaded values raise it as
     * well as typing does.
     */
    boolean hasUserChanged = false;
    /**
     * Captured in onCreateView so onResume can restore the label colours after a WeChat session
     * greys them.
     */
    ColorStateList birthdayLabelColors;
    ColorStateList nameLabelColors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.f_profile_info, container, false);
        ButterKnife.bind(this, view);
        this.inflater = inflater;
        birthdayLabelColors = tvBirthday.getTextColors();
        nameLabelColors = tvNameText.getTextColors();
        // -2 marks a spinner that code has not positioned yet, so isUiTriggered treats its first
        // selection callback as not user-driven.
        spnWeightUnit.setTag(R.id.spinner_pos, -2);
        spnHeightUnit.setTag(R.id.spinner_pos, -2);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        weightFormat.setDecimalFormatSymbols(otherSymbols);
        heightFormat.setDecimalFormatSymbols(otherSymbols);
        return view;
    }

    @Override
    public void onPause() {
        // Hidden before super.onPause so the soft keyboard does not stay up over the next screen.
        // Any view in this window supplies a usable token.
        hideKeyboard();
        super.onPause();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)  getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(btnSave.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host may answer at once or later. setUserData ignores calls made while detached.
        if (listener != null)
        {
            listener.getUserData();
        }

        // 2202.4 lb is about 999 kg × 2.2046, so the pound field has the same upper limit that
        // setWeight clamps kilograms to.
        etWeightLb.setRange(0, 2202.4f);
        etWeightKg.setRange(0, 999);
        etHeight_ft.setRange(0, 9);
        // Inches stop at 11 because 12 inches carry into the feet field. 300 cm matches the clamp
        // in setHeight and heightSpinnerChange.
        etHeight_in.setRange(0, 11);
        etHeight_cm.setRange(0, 300);
        etHeight_in.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Only non-empty text raises the flag, and clearing a field never lowers it.
            // heightSpinnerChange is the only place it goes back to false.
            @Override
            public void afterTextChanged(Editable editable) {
                if(!TextUtils.isEmpty(etHeight_in.getText().toString())){
                    hasUserChanged = true;
                }
            }
        });
        etHeight_ft.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!TextUtils.isEmpty(etHeight_ft.getText().toString())){
                    hasUserChanged = true;
                }
            }
        });
        etHeight_cm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!TextUtils.isEmpty(etHeight_cm.getText().toString())){
                    hasUserChanged = true;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a login change made while another activity was on top
        // applies when this screen returns.
        isWechatUser = SharedPrefHelper.getBooleanData(getActivity(), "WECHAT_LOGIN");
        if (isWechatUser) {
            tvBirthday.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            tvNameText.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            etFirstName.setHint("");
            etLastName.setHint("");
            etFirstName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ActivityWeChatLinkStart.class));
                }
            });
            etLastName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ActivityWeChatLinkStart.class));
                }
            });
            // Non-focusable fields pass taps to the click listeners above instead of opening the
            // keyboard, so WeChat users cannot type a name.
            etFirstName.setFocusable(false);
            etLastName.setFocusable(false);
        } else {
            etFirstName.setOnClickListener(null);
            etLastName.setOnClickListener(null);
            // Focusable-in-touch-mode also makes the view focusable again, undoing the WeChat
            // branch if the login state changed between resumes.
            etFirstName.setFocusableInTouchMode(true);
            etLastName.setFocusableInTouchMode(true);
            tvBirthday.setTextColor(birthdayLabelColors);
            tvNameText.setTextColor(nameLabelColors);
            etFirstName.setHint(R.string.first);
            etLastName.setHint(R.string.last);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // FragmentProfileInfoListener.
        listener = (FragmentProfileInfoListener) activity;
    }

    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }

    // region Public Method
    public void setUserData(UserDataV7 userData)
    {
        // Does nothing for a null profile or while detached, because the fields may not be bound
        // then.
        if (userData != null && listener != null)
        {
            DateFormat dateFormat = Utilities.getDateFormat();
            dob = userData.GetBirthdate();
            if(dob == null)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 1990);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                dob = new Date();
                dob.setTime(calendar.getTimeInMillis());
            }

            // For WeChat users the name and birth date text is left untouched, but dob is still
            // updated from the profile.
            if (!isWechatUser) {
                if (!TextUtils.isEmpty(userData.GetFirstName()))
                    etFirstName.setText(userData.GetFirstName());
                if (!TextUtils.isEmpty(userData.GetLastName()))
                    etLastName.setText(userData.GetLastName());

                etBirthDate.setText(dateFormat.format(dob));
            }
            // A null gender in the profile keeps any earlier choice instead of clearing it. A
            // value other than male or female is kept but shown as blank text.
            if (userData.GetGender() != null)
                gender = userData.GetGender();

            String genderText = "";
            if (gender != null && (gender == Gender.male || gender == Gender.female))
            {
                genderText = getString(gender == Gender.female ?  R.string.female : R.string.male);
            }
            etGender.setText(genderText);

            weightUnit = userData.GetWeightFitnessUnit();
            heightUnit = userData.GetHeightFitnessUnit();

            // Weight and height arrive in metric form and are only converted for display. For
            // example, an imperial weight goes through convertToLb and is formatted to one
            // decimal.
            float weight = userData.GetWeight();
            float height = userData.GetHeight();

            if(weightUnit == FitnessUnit.Imperial )
            {
                if(weight != 0)
                    etWeightLb.setText(weightFormat.format(Utilities.convertToLb(weight)) + "");
                else
                    etWeightLb.setText("");

                // The tag is set to the same position as setSelection, so the resulting
                // onItemSelected sees old equal to new and isUiTriggered returns false, which
                // skips a conversion pass over the values just loaded.
                spnWeightUnit.setTag(R.id.spinner_pos, 0);
                spnWeightUnit.setSelection(0);
                etWeightLb.setVisibility(View.VISIBLE);
                etWeightKg.setVisibility(View.GONE);
            }
            else
            {
                if(weight != 0)
                    etWeightKg.setText(weightFormat.format(weight));
                else
                    etWeightKg.setText("");
                spnWeightUnit.setTag(R.id.spinner_pos, 1);
                spnWeightUnit.setSelection(1);
                etWeightLb.setVisibility(View.GONE);
                etWeightKg.setVisibility(View.VISIBLE);
            }

            if(heightUnit == FitnessUnit.Imperial)
            {
                if(height != 0)
                {
                    // Both branches fill feet, inches and centimetres whenever height is non-zero,
                    // so the hidden field set already holds matching values if the user later
                    // switches units.
                    ImperialHeight imperialHeight = Utilities.convertToFtIn(height);
                    etHeight_in.setText(imperialHeight.in + "");
                    etHeight_ft.setText(imperialHeight.ft + "");
                    etHeight_cm.setText(heightFormat.format(height)+ "");
                }
                else
                {
                    etHeight_in.setText("");
                    etHeight_ft.setText("");
                }
                spnHeightUnit.setTag(R.id.spinner_pos, 0);
                spnHeightUnit.setSelection(0);
                etHeight_ft.setVisibility(View.VISIBLE);
                etHeight_cm.setVisibility(View.GONE);
                etHeight_in.setVisibility(View.VISIBLE);
            }
            else
            {
                spnHeightUnit.setTag(R.id.spinner_pos, 1);
                spnHeightUnit.setSelection(1);
                if(height != 0)
                {
                    ImperialHeight imperialHeight = Utilities.convertToFtIn(height);
                    etHeight_in.setText(imperialHeight.in + "");
                    etHeight_ft.setText(imperialHeight.ft + "");
                    etHeight_cm.setText(heightFormat.format(height)+ "");
                }
                else
                {
                    etHeight_cm.setText("");
                }
                etHeight_ft.setVisibility(View.GONE);
                etHeight_cm.setVisibility(View.VISIBLE);
                etHeight_in.setVisibility(View.GONE);
            }
        }
    }
    // endregion

    // region Click
    @OnClick(R.id.btnSave)
    public void save()
    {
        if(validateFields())
        {
            // Names are trimmed and run through filterEmoticons. Height and weight are recomputed
            // from whichever fields match the current units, so values in hidden fields are
            // ignored.
            listener.onSaveButtonClick(Utilities.filterEmoticons(etFirstName.getText().toString().trim()),
                    Utilities.filterEmoticons(etLastName.getText().toString().trim()), dob,
                    getHeight(), heightUnit, getWeight(), weightUnit, gender);
        }
    }
    // endregion

    private float getWeight()
    {
        // Returns kilograms in both modes. In imperial mode an empty pound field gives 0, which
        // validateFields then rejects.
        if(weightUnit == FitnessUnit.Imperial)
        {
            if(!TextUtils.isEmpty(etWeightLb.getText().toString().trim()))
            {
                return Utilities.convertToKg(Utilities.parsefloat(etWeightLb.getText().toString().trim()));
            }
            else
            {
                return 0f;
            }

        }
        else
        {
            return Utilities.parsefloat(etWeightKg.getText().toString().trim());
        }
    }

    /**
     * Feet are parsed as a whole number and inches as a float. For example, "5" and "7.5" reach
     * converToCm as 5 and 7.5f, and an empty field counts as zero.
     */
    private float getHeight()
    {
        if(heightUnit == FitnessUnit.Imperial)
        {
            int Ft  = !TextUtils.isEmpty(etHeight_ft.getText().toString().trim())?
                    Integer.parseInt(etHeight_ft.getText().toString().trim()) : 0;
            float In  = !TextUtils.isEmpty(etHeight_in.getText().toString().trim())?
                    Float.parseFloat(etHeight_in.getText().toString().trim()) : 0f;
            return Utilities.converToCm(Ft, In);
        }
        else
        {
            return Utilities.parsefloat(etHeight_cm.getText().toString().trim());
        }
    }

    /**
     * Always stores the new position, and reports a user change only when the old tag was set and
     * differs. For example, tag 1 with the user picking 0 gives true, while tag -2 on the first
     * callback gives false and leaves the real position stored.
     */
    public boolean isUiTriggered(Spinner spinner) {
        int oldValue = (int) spinner.getTag(R.id.spinner_pos);
        int newValue = spinner.getSelectedItemPosition();
        spinner.setTag(R.id.spinner_pos, newValue);
        return oldValue != -2 && oldValue != newValue;
    }

    @OnItemSelected(R.id.spnHeightUnit)
    public void heightSpinnerChange(int pos)
    {
        if (isUiTriggered(spnHeightUnit)) {
            // Height holds the value in centimetres whichever way the switch goes, because
            // setHeight takes centimetres.
            float height = 0f;
            if (pos == 0)
            // Imperial
            {
                heightUnit = FitnessUnit.Imperial;
                etHeight_cm.setVisibility(View.GONE);
                etHeight_in.setVisibility(View.VISIBLE);
                etHeight_ft.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(etHeight_cm.getText().toString())) {
                    height = Utilities.parsefloat(etHeight_cm.getText().toString());
                }
            } else {
                heightUnit = FitnessUnit.Metric;
                etHeight_cm.setVisibility(View.VISIBLE);
                etHeight_ft.setVisibility(View.GONE);
                etHeight_in.setVisibility(View.GONE);
                // Going to metric, the height is rebuilt from feet and inches and capped at 300
                // before display.
                int Ft = !TextUtils.isEmpty(etHeight_ft.getText().toString()) ? Integer.parseInt(etHeight_ft.getText().toString()) : 0;
                float In = !TextUtils.isEmpty(etHeight_in.getText().toString()) ? Float.parseFloat(etHeight_in.getText().toString()) : 0f;
                height = Utilities.converToCm(Ft, In);
                if (height > 300)
                    height = 300;
            }

            // convert the entered height into the other unit's fields
            if (hasUserChanged) {
                setHeight(height);
            }
            // Cleared after setHeight because that call's setText calls fire the watchers and
            // would raise the flag again.
            hasUserChanged = false;
            spnHeightUnit.setTag(pos);
        }
    }

    private void setHeight(float height)
    {
        // A zero height clears all three fields instead of showing 0. Any other value rewrites all
        // of them, keeping both unit sets in step.
        if (height > 300) {
            height = 300;
        }
        if (height == 0) {
            etHeight_ft.setText("");
            etHeight_cm.setText("");
            etHeight_in.setText("");
        } else {
            ImperialHeight imperialHeight = Utilities.convertToFtIn(height);
            etHeight_cm.setText(heightFormat.format(height) + "");
            etHeight_in.setText(imperialHeight.in + "");
            etHeight_ft.setText(imperialHeight.ft + "");
        }
    }

    @OnItemSelected(R.id.spnWeightUnit)
    public void weightSpinnerChange(int pos)
    {
        // Unlike height, weight is converted on every user switch without checking for edits. Both
        // branches pass kilograms to setWeight.
        if(isUiTriggered(spnWeightUnit))
        {
            float weight = 0f;
            if(pos == 0)
            // Imperial
            {
                weightUnit = FitnessUnit.Imperial;
                etWeightKg.setVisibility(View.GONE);
                etWeightLb.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(etWeightKg.getText().toString()))
                {
                    weight = Utilities.parsefloat(etWeightKg.getText().toString());
                }
            }
            else
            {
                weightUnit = FitnessUnit.Metric;
                etWeightKg.setVisibility(View.VISIBLE);
                etWeightLb.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(etWeightLb.getText().toString()))
                {
                    weight = Utilities.convertToKg(Utilities.parsefloat(etWeightLb.getText().toString()));
                }
            }
            setWeight(weight);
        }
    }

    @OnClick(R.id.etGender)
    public void GenderClick()
    {
        // The dialog is pre-checked from the current gender. Done changes the gender and its text
        // only if a radio button is checked, and dismisses either way.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_gender);

        final RadioGroup rgGender = dialog.findViewById(R.id.rgGender);
        final RadioButton male = dialog.findViewById(R.id.rbMale);
        final RadioButton female = dialog.findViewById(R.id.rbFemale);
        if(gender != null)
        {
            if(gender == Gender.female)
                female.setChecked(true);
            else if(gender == Gender.male)
                male.setChecked(true);
        }

        TextView tvDone = dialog.findViewById(R.id.tvDone);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rgGender.getCheckedRadioButtonId() == R.id.rbFemale)
                {
                    etGender.setText(R.string.female);
                    gender = Gender.female;
                }
                else if(rgGender.getCheckedRadioButtonId() == R.id.rbMale)
                {
                    etGender.setText(R.string.male);
                    gender = Gender.male;
                }
                Logger.e("Gender" + etGender.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @OnClick(R.id.btnBirthDate)
    public void birthDate()
    {
        // WeChat users cannot edit the birth date here, and a tap opens the linking screen
        // instead.
        if (isWechatUser) {
            startActivity(new Intent(getActivity(), ActivityWeChatLinkStart.class));
        } else {
            // The picker opens on the stored birth date, or today if there is none. Month values
            // are zero-based in both Calendar and DatePicker, so they pass straight through.
            final Calendar c = Calendar.getInstance();
            if (dob != null) {
                c.setTime(dob);
            }

            // Launch Date Picker Dialog
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CalendarDialogTheme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month,
                                              int day) {
                            DateFormat dateFormat = Utilities.getDateFormat();
                            // Only year, month and day are set, so the new date keeps the current
                            // time of day from Calendar.getInstance.
                            Calendar newCalendar = Calendar.getInstance();
                            newCalendar.set(year, month, day);
                            etBirthDate.setText(dateFormat.format(newCalendar.getTime()));
                            dob = newCalendar.getTime();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            // Future dates cannot be picked, and the earliest selectable date lies 110 years back.
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -110);
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
            dialog.show();
        }
    }

    /**
     * Takes kilograms and writes both the kilogram and pound fields, so the hidden one stays in
     * step. Zero clears both fields.
     */
    private void setWeight(float weight)
    {
        if(weight == 0)
        {
            etWeightKg.setText("");
            etWeightLb.setText("");
        }
        else
        {
            weight = weight > 999 ? 999f : weight;
            // Rounds to one decimal before formatting. For example, 72.46 becomes 724.6, rounds to
            // 725, and is shown as 72.5.
            weight = Math.round(weight * 10) / 10f;
            etWeightKg.setText(weightFormat.format(weight));
            etWeightLb.setText(weightFormat.format(Utilities.convertToLb(weight)));
        }
    }

    // region Method Local
    private boolean validateFields()
    {
        // Every check runs without stopping early, so all invalid fields get error marks at once.
        // The message shown stays this generic text unless the birth date is in the future.
        String error = getString(R.string.please_fill_all_fields_correctly_);
        boolean isOk = true;
        // Name checks are skipped for WeChat users, whose name fields are locked.
        if (!isWechatUser) {
            if (TextUtils.isEmpty(Utilities.filterEmoticons(etFirstName.getText().toString().trim())) || TextUtils.isEmpty(Utilities.filterEmoticons(etFirstName.getText().toString().trim())))
            {
                etFirstName.setError(getString(R.string.you_need_to_enter_your_name_));
                isOk = false;
            }


            if (TextUtils.isEmpty(Utilities.filterEmoticons(etLastName.getText().toString().trim())) || TextUtils.isEmpty(Utilities.filterEmoticons(etLastName.getText().toString().trim())))
            {
                etLastName.setError(getString(R.string.you_need_to_enter_your_name_));
                isOk = false;
            }
        }

        if (dob == null)
        {
            etBirthDate.setError(getString(R.string.date_not_be_future_));
            error = getString(R.string.please_fill_all_fields_correctly_);
            isOk = false;
        }

        if (dob != null && dob.getTime() > System.currentTimeMillis())
        {
            etBirthDate.setError(getString(R.string.date_not_be_future_));
            error = getString(R.string.date_not_be_future_);
            isOk = false;
        }

        // In imperial mode the error goes on the inches field, otherwise on the centimetre field.
        // The other field's error is cleared so a stale mark does not linger after a unit switch.
        if(getHeight()<=0)
        {
            if (etHeight_ft.getVisibility() == View.VISIBLE)
            {
                etHeight_in.setError(getString(R.string.height_entry_validation_error));
                etHeight_cm.setError(null);
            } else {
                etHeight_cm.setError(getString(R.string.height_entry_validation_error));
                etHeight_in.setError(null);
            }

            isOk = false;

        } else {
            etHeight_in.setError(null);
        }

        // Over 300 always fails, but an error mark appears only when the inches field is visible.
        if (getHeight() > 300) {
            if (etHeight_in.getVisibility() == View.VISIBLE) {
                etHeight_in.setError(getString(R.string.high_more_than_300));
            }
            isOk = false;
        }

        // The error goes on whichever weight field is visible, and the hidden one is cleared.
        if(getWeight()<=0)
        {
            if(etWeightLb.getVisibility() == View.VISIBLE)
            {
                etWeightKg.setError(null);
                etWeightLb.setError(getString(R.string.weight_entry_validation_error));
            }
            else
            {
                etWeightLb.setError(null);
                etWeightKg.setError(getString(R.string.weight_entry_validation_error));
            }
            isOk = false;
        }

        if (gender == null)
        {
            etGender.setError(getString(R.string.gender_field_validation_error));
            isOk = false;
        }
        if(!isOk)
        {
            ViewsUtils.notifyUser(getActivity(), error);
        }

        return isOk;
    }
    // endregion

    // region Inner class
    public interface FragmentProfileInfoListener
    {
        void onSaveButtonClick(String firstName, String lastName, Date dob, float height, FitnessUnit heightUnit, float weight, FitnessUnit weightUnit, Gender gender);

        void getUserData();
    }
    // endregion
}
