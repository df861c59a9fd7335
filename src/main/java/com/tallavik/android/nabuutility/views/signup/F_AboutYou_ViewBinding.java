/*
 * Wires an F_AboutYou fragment to its inflated layout. The constructor looks up each view by
 * resource id, stores it in the fragment's fields, and attaches click and spinner-selection
 * listeners that call back into the fragment. Views that carry a listener are also kept in this
 * object's private fields, so unbind can detach those listeners later. unbind may run once, after
 * the constructor; it nulls every field it set and throws if called again.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.RangedEditTextWithErrorIcon;

public class F_AboutYou_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; the null check there relies on this to reject a second call.
     */
    private F_AboutYou target;

    @UiThread
    public F_AboutYou_ViewBinding(F_AboutYou target, View view) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not of
        // the given type; the quoted string names the field in that error.
        target.etWeightKg = Utils.findRequiredViewAsType(view, R.id.etWeight_kg, "field 'etWeightKg'", RangedEditTextWithErrorIcon.class);
        target.etWeightLb = Utils.findRequiredViewAsType(view, R.id.etWeight_lb, "field 'etWeightLb'", RangedEditTextWithErrorIcon.class);

        View view2;
        // The id btnBirthDate feeds an EditText field, so that view must be an EditText or
        // castView throws; the same view fills target.etBirthDate and receives the click listener.
        view2 = Utils.findRequiredView(view, R.id.btnBirthDate, "field 'etBirthDate' and method 'birthDate'");
        target.etBirthDate = Utils.castView(view2, R.id.btnBirthDate, "field 'etBirthDate'", EditText.class);
        this.btnBirthDate = view2;
        // DebouncingOnClickListener ignores repeat clicks until the main thread has handled the
        // first, so rapid taps call birthDate once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.birthDate();
            }
        });

        View view3;
        view3 = Utils.findRequiredView(view, R.id.spnHeightUnit, "field 'spnHeightUnit' and method 'heightSpinnerChange'");
        target.spnHeightUnit = Utils.castView(view3, R.id.spnHeightUnit, "field 'spnHeightUnit'", Spinner.class);
        this.spnHeightUnit = view3;
        ((AdapterView<?>) view3).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                target.heightSpinnerChange(position);
            }

            // A cleared selection is ignored, so the fragment keeps whichever unit was last
            // reported.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View view4;
        view4 = Utils.findRequiredView(view, R.id.spnWeightUnit, "field 'spnWeightUnit' and method 'weightSpinnerChange'");
        target.spnWeightUnit = Utils.castView(view4, R.id.spnWeightUnit, "field 'spnWeightUnit'", Spinner.class);
        this.spnWeightUnit = view4;
        ((AdapterView<?>) view4).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                target.weightSpinnerChange(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View view5;
        // etGender is both a stored EditText field and a click target that calls GenderClick.
        view5 = Utils.findRequiredView(view, R.id.etGender, "field 'etGender' and method 'GenderClick'");
        target.etGender = Utils.castView(view5, R.id.etGender, "field 'etGender'", EditText.class);
        this.etGender = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.GenderClick();
            }
        });

        // Views without listeners are only assigned to the fragment and never kept here, so unbind
        // only has to null them on the target.
        target.etFirstName = Utils.findRequiredViewAsType(view, R.id.etFirstName, "field 'etFirstName'", EditText.class);
        target.etLastName = Utils.findRequiredViewAsType(view, R.id.etLastName, "field 'etLastName'", EditText.class);
        target.etHeight_cm = Utils.findRequiredViewAsType(view, R.id.etHeight_cm, "field 'etHeight_cm'", RangedEditTextWithErrorIcon.class);
        target.etHeight_ft = Utils.findRequiredViewAsType(view, R.id.etHeight_ft, "field 'etHeight_ft'", RangedEditTextWithErrorIcon.class);
        target.etHeight_in = Utils.findRequiredViewAsType(view, R.id.etHeight_in, "field 'etHeight_in'", RangedEditTextWithErrorIcon.class);

        View view6;
        // btnWhyYouAsk and btnSave have no fragment field; the private fields here are the only
        // references used to detach their listeners.
        view6 = Utils.findRequiredView(view, R.id.btnWhyYouAsk, "method 'whyAreYouAskingThis'");
        this.btnWhyYouAsk = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.whyAreYouAskingThis();
            }
        });

        View view7;
        view7 = Utils.findRequiredView(view, R.id.btnSave, "method 'saveProfile'");
        this.btnSave = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveProfile();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        F_AboutYou target = this.target;
        // A second unbind call throws IllegalStateException instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etWeightKg = null;
        target.etWeightLb = null;
        target.etBirthDate = null;
        target.spnHeightUnit = null;
        target.spnWeightUnit = null;
        target.etGender = null;
        target.etFirstName = null;
        target.etLastName = null;
        target.etHeight_cm = null;
        target.etHeight_ft = null;
        target.etHeight_in = null;

        // Listeners are detached before the references are dropped, so views that outlive the
        // fragment no longer hold callbacks that capture the target.
        btnBirthDate.setOnClickListener(null);
        btnBirthDate = null;
        ((AdapterView<?>) spnHeightUnit).setOnItemSelectedListener(null);
        spnHeightUnit = null;
        ((AdapterView<?>) spnWeightUnit).setOnItemSelectedListener(null);
        spnWeightUnit = null;
        etGender.setOnClickListener(null);
        etGender = null;
        btnWhyYouAsk.setOnClickListener(null);
        btnWhyYouAsk = null;
        btnSave.setOnClickListener(null);
        btnSave = null;
    }

    /**
     * Kept only for unbind; each of these views got a listener in the constructor.
     */
    private View btnBirthDate;
    private View spnHeightUnit;
    private View spnWeightUnit;
    private View etGender;
    private View btnWhyYouAsk;
    private View btnSave;
}
