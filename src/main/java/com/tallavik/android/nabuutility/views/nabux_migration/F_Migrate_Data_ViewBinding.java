/*
 * Wires the btnNext view to F_Migrate_Data.onNextClicked with a ButterKnife debouncing listener,
 * which ignores quick repeat taps, and removes that listener on unbind. The view is required, so a
 * layout without btnNext fails at bind time; calling unbind a second time throws
 * IllegalStateException.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Migrate_Data_ViewBinding implements Unbinder {
  private F_Migrate_Data target;

  private View btnNextView;

  @UiThread
  public F_Migrate_Data_ViewBinding(final F_Migrate_Data target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextClicked'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target doubles as the bound flag, which makes a second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

  }
}
