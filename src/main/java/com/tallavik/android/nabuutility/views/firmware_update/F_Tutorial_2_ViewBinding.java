/*
 * Connects F_Tutorial_2's title, subtitle and image fields and its Next handler to views in the
 * fragment's inflated view, and unbind detaches them. Lookups fail if an id is missing or has the
 * wrong type. The Next button is kept only in btnNextView, so its listener can be removed later.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Tutorial_2_ViewBinding implements Unbinder {
  private F_Tutorial_2 target;

  private View btnNextView;

  @UiThread
  public F_Tutorial_2_ViewBinding(final F_Tutorial_2 target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
    target.imgDevice = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imgDevice'", ImageView.class);
    // This view is bound only for its click method, so it is stored here and not on the fragment.
    View view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNext'");
    btnNextView = view;
    // Rapid repeat taps are filtered, so startUpdateClicked is not triggered twice by a double
    // tap.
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
    F_Tutorial_2 target = this.target;
    // target is cleared before the fields, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubTitle = null;
    target.imgDevice = null;

    // Removing the listener drops its reference to target.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
