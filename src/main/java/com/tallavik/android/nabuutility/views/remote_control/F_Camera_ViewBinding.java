/*
 * Binds F_Camera's icon, label and instruction views from the inflated layout and routes taps on
 * the rlAction row to onClick. unbind clears those fields and the listener, and it throws if
 * called a second time.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Camera_ViewBinding implements Unbinder {
  private F_Camera target;

  private View rlActionView;

  /**
   * There is no activity-only constructor here; the caller must pass the fragment's root view as
   * source.
   */
  @UiThread
  public F_Camera_ViewBinding(final F_Camera target, View source) {
    this.target = target;

    View view;
    target.imgSnapPhoto = Utils.findRequiredViewAsType(source, R.id.imgAction, "field 'imgSnapPhoto'", ImageView.class);
    target.tvSnapPhoto = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvSnapPhoto'", TextView.class);
    target.tvInstruction = Utils.findRequiredViewAsType(source, R.id.tvInstruction, "field 'tvInstruction'", TextView.class);
    // The row is looked up only to attach the listener; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.rlAction, "method 'onClick'");
    rlActionView = view;
    // The debouncing listener ignores repeat clicks until its posted re-enable has run on the main
    // thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    F_Camera target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSnapPhoto = null;
    target.tvSnapPhoto = null;
    target.tvInstruction = null;

    // The click listener is detached through the stored row view, as the fragment has no field for
    // that view.
    rlActionView.setOnClickListener(null);
    rlActionView = null;
  }
}
