/*
 * Connects FragmentGoals to its inflated layout: the constructor looks up the six input and label
 * views by id, stores them in the fragment's fields, and routes clicks on the save button and the
 * main-goal row to save() and mainGoal(). unbind() reverses this by nulling those fields and
 * removing both listeners, and it may run once only.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.RangedEditText;

public class FragmentGoals_ViewBinding implements Unbinder {
  /**
   * Also acts as the bound flag: null means unbind has already run.
   */
  private FragmentGoals target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View viewBtnSave;

  private View viewLlMainGoal;

  @UiThread
  public FragmentGoals_ViewBinding(final FragmentGoals target, View source) {
    this.target = target;

    View view;
    // Throws if a view is missing or of another type; the quoted text names the field in that
    // error.
    target.etSteps = Utils.findRequiredViewAsType(source, R.id.etSteps, "field 'etSteps'", RangedEditText.class);
    target.etDistance = Utils.findRequiredViewAsType(source, R.id.etDistance, "field 'etDistance'", RangedEditText.class);
    target.etCalories = Utils.findRequiredViewAsType(source, R.id.etCalories, "field 'etCalories'", RangedEditText.class);
    target.etActiveMinutes = Utils.findRequiredViewAsType(source, R.id.etActiveMinutes, "field 'etActiveMinutes'", RangedEditText.class);
    target.tvDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tvDistanceUnit, "field 'tvDistanceUnit'", TextView.class);
    target.tvMainGoalValue = Utils.findRequiredViewAsType(source, R.id.tvMainGoalValue, "field 'tvMainGoalValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'save'");
    viewBtnSave = view;
    // The debouncing listener drops a click that arrives before the previous one is handled, so a
    // quick double tap does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.llMainGoal, "method 'mainGoal'");
    viewLlMainGoal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.mainGoal();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentGoals target = this.target;
    // A second unbind fails here instead of dereferencing null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSteps = null;
    target.etDistance = null;
    target.etCalories = null;
    target.etActiveMinutes = null;
    target.tvDistanceUnit = null;
    target.tvMainGoalValue = null;

    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewLlMainGoal.setOnClickListener(null);
    viewLlMainGoal = null;
  }
}
