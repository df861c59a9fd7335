/*
 * Wires the btnAddNewAlarm view of ActivityAlarmTutorialX1 so that a debounced click calls
 * onAddNewAlarms; unbind detaches that listener and sets no activity fields to null.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityAlarmTutorialX1_ViewBinding implements Unbinder {
  private ActivityAlarmTutorialX1 target;

  private View btnAddNewAlarmView;

  @UiThread
  public ActivityAlarmTutorialX1_ViewBinding(ActivityAlarmTutorialX1 target) {
    // The decor view is the lookup root, so build this only after the activity's content view is
    // set, or the lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAlarmTutorialX1_ViewBinding(final ActivityAlarmTutorialX1 target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting this description if no view with this
    // id exists under the root.
    view = Utils.findRequiredView(source, R.id.btnAddNewAlarm, "method 'onAddNewAlarms'");
    btnAddNewAlarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddNewAlarms();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAlarmTutorialX1 target = this.target;
    // A second unbind call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    btnAddNewAlarmView.setOnClickListener(null);
    btnAddNewAlarmView = null;
  }
}
