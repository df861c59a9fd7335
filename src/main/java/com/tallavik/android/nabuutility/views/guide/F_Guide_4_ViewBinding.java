/*
 * Connects F_Guide_4's fields and Next click to a given root view. tvMoreInfo and aImg1 are looked
 * up as optional, so they remain null when the layout lacks them. btnNext is required and forwards
 * clicks to next() through a debouncing listener. unbind clears the fields and the listener, and a
 * second call throws.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_Guide_4_ViewBinding implements Unbinder {
  private F_Guide_4 target;

  private View btnNext;

  @UiThread
  public F_Guide_4_ViewBinding(final F_Guide_4 target, View source) {
    this.target = target;

    View view;
    target.tvMoreInfo = Utils.findOptionalViewAsType(source, R.id.tvMoreInfo, "field 'tvMoreInfo'", TextView.class);
    target.aImg1 = Utils.findOptionalViewAsType(source, R.id.aImg1, "field 'aImg1'", AnimatedImageView.class);
    // Required lookup: binding fails if the inflated layout has no btnNext.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'next'");
    btnNext = view;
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
    F_Guide_4 target = this.target;
    // Guards against double unbind; the target reference is the only record that binding is still
    // active.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMoreInfo = null;
    target.aImg1 = null;

    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
