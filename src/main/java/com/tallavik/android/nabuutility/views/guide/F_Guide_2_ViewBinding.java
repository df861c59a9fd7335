/*
 * Wires the required btnNext view of an F_Guide_2 layout to next() through a debouncing click
 * listener. On unbind it removes that listener and forgets the target. It binds no view fields,
 * only the click.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Guide_2_ViewBinding implements Unbinder {
  private F_Guide_2 target;

  private View btnNextView;

  @UiThread
  public F_Guide_2_ViewBinding(final F_Guide_2 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'next'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
