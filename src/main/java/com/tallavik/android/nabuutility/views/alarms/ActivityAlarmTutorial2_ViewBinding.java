/*
 * Binds ActivityAlarmTutorial2's image view field and wires the btnAddNewAlarm view so that a
 * debounced click calls onAddNewAlarms; unbind clears the field and detaches that listener.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityAlarmTutorial2_ViewBinding implements Unbinder {
  private ActivityAlarmTutorial2 target;

  private View btnAddNewAlarmView;

  @UiThread
  public ActivityAlarmTutorial2_ViewBinding(ActivityAlarmTutorial2 target) {
    // The decor view is the lookup root, so build this only after the activity's content view is
    // set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAlarmTutorial2_ViewBinding(final ActivityAlarmTutorial2 target, View source) {
    this.target = target;

    View view;
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imgView'", ImageView.class);
    // btnAddNewAlarm has no activity field; the view is kept in btnAddNewAlarmView only so unbind
    // can remove its listener.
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
    ActivityAlarmTutorial2 target = this.target;
    // A second unbind call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgView = null;

    btnAddNewAlarmView.setOnClickListener(null);
    btnAddNewAlarmView = null;
  }
}
