/*
 * Connects F_Tutorial_1's subtitle field and its Next click handler to views inside the fragment's
 * inflated view, and unbind detaches both. The Next button has no field on the fragment and is
 * kept only in btnNextView so its listener can be removed later.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Tutorial_1_ViewBinding implements Unbinder {
  private F_Tutorial_1 target;

  private View btnNextView;

  @UiThread
  public F_Tutorial_1_ViewBinding(final F_Tutorial_1 target, View source) {
    this.target = target;

    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
    // Only the click method is bound here, so the view is stored in this class and not on the
    // fragment.
    View view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNext'");
    btnNextView = view;
    // Repeat clicks arriving in quick succession are filtered, so one tap adds only one page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    F_Tutorial_1 target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSubTitle = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
