/*
 * Binds ActivityAlarmTutorial1's image view field and wires the btnNext view so that a debounced
 * click calls onNextClick; unbind clears the field and detaches that listener.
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

public class ActivityAlarmTutorial1_ViewBinding implements Unbinder {
  private ActivityAlarmTutorial1 target;

  private View btnNextView;

  @UiThread
  public ActivityAlarmTutorial1_ViewBinding(ActivityAlarmTutorial1 target) {
    // The decor view is the lookup root, so build this only after the activity's content view is
    // set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAlarmTutorial1_ViewBinding(final ActivityAlarmTutorial1 target, View source) {
    this.target = target;

    View view;
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imgView'", ImageView.class);
    // btnNext has no activity field; only its listener matters, and the view is kept in
    // btnNextView so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextClick'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAlarmTutorial1 target = this.target;
    // A second unbind call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgView = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
