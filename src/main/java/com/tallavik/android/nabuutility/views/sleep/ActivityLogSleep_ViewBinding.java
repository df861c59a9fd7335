/*
 * Binds ActivityLogSleep's start and end title and time text views by id. It wires the start-time
 * row, the end-time row and the save button to their click methods through debouncing listeners,
 * keeping each clicked view in a field. unbind nulls the activity fields, detaches all three
 * listeners, and throws if the bindings were already cleared.
 */
package com.tallavik.android.nabuutility.views.sleep;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityLogSleep_ViewBinding implements Unbinder {
  private ActivityLogSleep target;

  private View view7f090218;

  private View view7f0901fd;

  private View view7f090080;

  @UiThread
  public ActivityLogSleep_ViewBinding(ActivityLogSleep target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityLogSleep_ViewBinding(final ActivityLogSleep target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with an exception naming the field when an id is missing, and a type
    // mismatch is also reported.
    target.tvStartTitle = Utils.findRequiredViewAsType(source, R.id.tvStartTitle, "field 'tvStartTitle'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
    target.tvEndTitle = Utils.findRequiredViewAsType(source, R.id.tvEndTitle, "field 'tvEndTitle'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlStartTime, "method 'onStartTimeClicked'");
    view7f090218 = view;
    // Debouncing ignores quick repeat taps, so a double tap does not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlEndTime, "method 'onEndTimeClicked'");
    view7f0901fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndTimeClicked();
      }
    });
    // Debouncing on save keeps a double tap from starting two merge tasks and stacking progress
    // dialogs.
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveBtn'");
    view7f090080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityLogSleep target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStartTitle = null;
    target.tvStartTime = null;
    target.tvEndTitle = null;
    target.tvEndTime = null;

    // Listener references are released so the views no longer hold the activity after unbinding.
    view7f090218.setOnClickListener(null);
    view7f090218 = null;
    view7f0901fd.setOnClickListener(null);
    view7f0901fd = null;
    view7f090080.setOnClickListener(null);
    view7f090080 = null;
  }
}
