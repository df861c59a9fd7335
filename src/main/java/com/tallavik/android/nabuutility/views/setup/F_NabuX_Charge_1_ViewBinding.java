/*
 * Wires the Next button of F_NabuX_Charge_1 to its setup method with a debounced click listener,
 * and releases the button and the target in unbind.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_NabuX_Charge_1_ViewBinding implements Unbinder {
  private F_NabuX_Charge_1 target;

  private View btnNext;

  @UiThread
  public F_NabuX_Charge_1_ViewBinding(F_NabuX_Charge_1 target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks btnNext, and the message names the setup method.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'setup'");
    btnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    F_NabuX_Charge_1 target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
