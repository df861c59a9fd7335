/*
 * Finds each view the profile info fragment uses in its inflated layout, stores them in the
 * fragment's fields and attaches click and item-selection listeners that forward to the fragment's
 * methods. The constructor does the lookups and wiring once. unbind undoes both and may run only
 * once. Besides the target, the binding keeps the five views that carry listeners, so that unbind
 * can detach those listeners without another lookup.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.RangedEditTextWithErrorIcon;

public class F_ProfileInfo_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind reads null here as the sign that bindings were
   * already cleared.
   */
  private F_ProfileInfo target;

  /**
   * This and the four view fields below are kept only so unbind can remove the listener the
   * constructor attached to that view.
   */
  private View birthDateView;

  private View heightUnitView;

  private View weightUnitView;

  private View genderView;

  private View saveView;

  @UiThread
  public F_ProfileInfo_ViewBinding(final F_ProfileInfo target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing from the layout or the view has another type. The
    // quoted text names the field in that error message.
    target.etWeightKg = Utils.findRequiredViewAsType(source, R.id.etWeight_kg, "field 'etWeightKg'", RangedEditTextWithErrorIcon.class);
    target.etWeightLb = Utils.findRequiredViewAsType(source, R.id.etWeight_lb, "field 'etWeightLb'", RangedEditTextWithErrorIcon.class);
    // One lookup serves both the etBirthDate field and the click handler, so the listener sits on
    // the same instance the fragment holds.
    view = Utils.findRequiredView(source, R.id.btnBirthDate, "field 'etBirthDate' and method 'birthDate'");
    target.etBirthDate = Utils.castView(view, R.id.btnBirthDate, "field 'etBirthDate'", EditText.class);
    birthDateView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap calls birthDate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.birthDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.spnHeightUnit, "field 'spnHeightUnit' and method 'heightSpinnerChange'");
    target.spnHeightUnit = Utils.castView(view, R.id.spnHeightUnit, "field 'spnHeightUnit'", Spinner.class);
    heightUnitView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.heightSpinnerChange(p2);
      }

      // Losing the selection is ignored, so the fragment keeps whatever unit it last applied.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.spnWeightUnit, "field 'spnWeightUnit' and method 'weightSpinnerChange'");
    target.spnWeightUnit = Utils.castView(view, R.id.spnWeightUnit, "field 'spnWeightUnit'", Spinner.class);
    weightUnitView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.weightSpinnerChange(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.etGender, "field 'etGender' and method 'GenderClick'");
    target.etGender = Utils.castView(view, R.id.etGender, "field 'etGender'", EditText.class);
    genderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.GenderClick();
      }
    });
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'etFirstName'", EditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'etLastName'", EditText.class);
    target.etHeight_cm = Utils.findRequiredViewAsType(source, R.id.etHeight_cm, "field 'etHeight_cm'", RangedEditTextWithErrorIcon.class);
    target.etHeight_ft = Utils.findRequiredViewAsType(source, R.id.etHeight_ft, "field 'etHeight_ft'", RangedEditTextWithErrorIcon.class);
    target.etHeight_in = Utils.findRequiredViewAsType(source, R.id.etHeight_in, "field 'etHeight_in'", RangedEditTextWithErrorIcon.class);
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'save'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.tvNameText = Utils.findRequiredViewAsType(source, R.id.tvNameText, "field 'tvNameText'", TextView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tvBirthday, "field 'tvBirthday'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_ProfileInfo target = this.target;
    // A second call to unbind ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeat call is detected even if a later step
    // fails.
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a layout that is being torn
    // down.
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
    target.btnSave = null;
    target.tvNameText = null;
    target.tvBirthday = null;

    // Detaching the listeners removes the views' references to anonymous classes that capture the
    // target fragment.
    birthDateView.setOnClickListener(null);
    birthDateView = null;
    ((AdapterView<?>) heightUnitView).setOnItemSelectedListener(null);
    heightUnitView = null;
    ((AdapterView<?>) weightUnitView).setOnItemSelectedListener(null);
    weightUnitView = null;
    genderView.setOnClickListener(null);
    genderView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
