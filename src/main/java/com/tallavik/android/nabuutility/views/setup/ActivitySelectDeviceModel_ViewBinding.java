/*
 * Finds the three model rows in ActivitySelectDeviceModel's view tree and gives each one a
 * debounced click listener. The listeners forward to onNabuClicked, onNabuXClicked and
 * onNabuWatchClicked. The row views are kept in fields so that unbind can detach the listeners
 * later.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivitySelectDeviceModel_ViewBinding implements Unbinder {
  private ActivitySelectDeviceModel target;

  private View rlNabu;

  private View rlNabuX;

  private View rlNabuWatch;

  @UiThread
  public ActivitySelectDeviceModel_ViewBinding(ActivitySelectDeviceModel target) {
    // Uses the window's decor view as the root for the row lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySelectDeviceModel_ViewBinding(final ActivitySelectDeviceModel target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is absent, so the layout must contain all three rows.
    view = Utils.findRequiredView(source, R.id.rlNabu, "method 'onNabuClicked'");
    rlNabu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNabuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNabuX, "method 'onNabuXClicked'");
    rlNabuX = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNabuXClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNabuWatch, "method 'onNabuWatchClicked'");
    rlNabuWatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNabuWatchClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySelectDeviceModel target = this.target;
    // Guards against unbinding twice, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed before the references are dropped, so the rows no longer call into the
    // activity.
    rlNabu.setOnClickListener(null);
    rlNabu = null;
    rlNabuX.setOnClickListener(null);
    rlNabuX = null;
    rlNabuWatch.setOnClickListener(null);
    rlNabuWatch = null;
  }
}
