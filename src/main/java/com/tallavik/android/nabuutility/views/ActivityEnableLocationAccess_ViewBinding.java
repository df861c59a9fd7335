/*
 * Connects the activity's Next button to its onNext handler and removes that link on unbind. The
 * one-argument constructor binds against the window's decor view. The two-argument one looks the
 * button up in the given view, fails if it is absent, and keeps the button so unbind can clear its
 * listener.
 */
package com.tallavik.android.nabuutility.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityEnableLocationAccess_ViewBinding implements Unbinder {
  private ActivityEnableLocationAccess target;

  private View btnNext;

  @UiThread
  public ActivityEnableLocationAccess_ViewBinding(ActivityEnableLocationAccess target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityEnableLocationAccess_ViewBinding(final ActivityEnableLocationAccess target,
                                                  View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNext'");
    btnNext = view;
    // ButterKnife's debouncing listener forwards the click to onNext while filtering rapid repeat
    // clicks.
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
    ActivityEnableLocationAccess target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
