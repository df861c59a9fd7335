/*
 * Wires the guide's Done button to onDoneClick through a debouncing click listener, and removes
 * that listener again in unbind.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityStopWatchGuide_ViewBinding implements Unbinder {
  private ActivityStopWatchGuide target;

  private View btnDoneView;

  @UiThread
  public ActivityStopWatchGuide_ViewBinding(ActivityStopWatchGuide target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityStopWatchGuide_ViewBinding(final ActivityStopWatchGuide target, View source) {
    this.target = target;

    View view;
    // Only a method is bound, so no field on the activity is set; the view is kept here just so
    // unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
    btnDoneView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding twice throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
