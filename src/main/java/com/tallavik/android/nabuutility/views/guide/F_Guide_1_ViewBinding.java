/*
 * Binds F_Guide_1's views from its inflated layout. The Next button is required and wired to
 * next(), while the animated image and background image are optional and may stay null. unbind
 * clears the fields, detaches the click listener and drops the target, so it can run only once.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_Guide_1_ViewBinding implements Unbinder {
  private F_Guide_1 target;

  private View btnNextView;

  @UiThread
  public F_Guide_1_ViewBinding(final F_Guide_1 target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding, and the message names both, since a
    // missing btnNext breaks each.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'next'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    // The debouncing listener drops a click that arrives before the previous click has been
    // handled, so a quick double tap calls next only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    // Optional lookups return null when the id is absent, which is why F_Guide_1 null-checks
    // aImg1.
    target.aImg1 = Utils.findOptionalViewAsType(source, R.id.aimg1, "field 'aImg1'", AnimatedImageView.class);
    target.imgBackground = Utils.findOptionalViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_Guide_1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnNext = null;
    target.aImg1 = null;
    target.imgBackground = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
