/*
 * Binds ActivityBeginSleep's four view fields by id and wires the awake and view-summary buttons
 * to its click methods through debouncing listeners. unbind clears the fields and listeners, and
 * calling it a second time throws.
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

public class ActivityBeginSleep_ViewBinding implements Unbinder {
  private ActivityBeginSleep target;

  private View view7f090070;

  private View view7f090089;

  @UiThread
  public ActivityBeginSleep_ViewBinding(ActivityBeginSleep target) {
    // Uses the window's decor view as the root for finding views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityBeginSleep_ViewBinding(final ActivityBeginSleep target, View source) {
    this.target = target;

    View view;
    // The Butter Knife required-view lookups fail with an exception naming the field if an id is
    // missing from the layout.
    target.rlSleep = Utils.findRequiredView(source, R.id.rlSleep, "field 'rlSleep'");
    target.rlSummary = Utils.findRequiredView(source, R.id.rlSummary, "field 'rlSummary'");
    target.tvSleepTime = Utils.findRequiredViewAsType(source, R.id.tvSleepTime, "field 'tvSleepTime'", TextView.class);
    target.tvSummaryTime = Utils.findRequiredViewAsType(source, R.id.tvSummaryTime, "field 'tvSummaryTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAwake, "method 'onAwakeBtnClicked'");
    // Keeps the button so unbind can detach its listener.
    view7f090070 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start two
    // merges.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAwakeBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnViewSummary, "method 'onViewSummaryClicked'");
    view7f090089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewSummaryClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityBeginSleep target = this.target;
    // Clearing target first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlSleep = null;
    target.rlSummary = null;
    target.tvSleepTime = null;
    target.tvSummaryTime = null;

    // Removes the listeners so the views no longer reference the activity.
    view7f090070.setOnClickListener(null);
    view7f090070 = null;
    view7f090089.setOnClickListener(null);
    view7f090089 = null;
  }
}
