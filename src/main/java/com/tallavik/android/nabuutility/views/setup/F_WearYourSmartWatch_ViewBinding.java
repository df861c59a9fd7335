/*
 * Binds the Next button of the watch-wearing setup fragment so a tap calls target.setup(), with
 * debounced clicks; unbind() detaches the listener and throws if called twice.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_WearYourSmartWatch_ViewBinding implements Unbinder {
  private F_WearYourSmartWatch target;

  /**
   * Stored so unbind can remove the click listener from the same button.
   */
  private View view2131296381;

  @UiThread
  public F_WearYourSmartWatch_ViewBinding(final F_WearYourSmartWatch target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'setup'");
    view2131296381 = view;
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
    F_WearYourSmartWatch target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks the binding as spent for any later unbind call.
    this.target = null;

    view2131296381.setOnClickListener(null);
    view2131296381 = null;
  }
}
