/*
 * Connects ActivityUnverifiedAccount to its layout. The constructor looks up the resend text view
 * and the continue button from a root view, which is the window decor view by default. It stores
 * the text view in the activity's field and attaches debounced click listeners that call
 * resendEmail and onContinue. The view references are kept so that unbind can detach those
 * listeners and clear the field.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityUnverifiedAccount_ViewBinding implements Unbinder {
  private ActivityUnverifiedAccount target;

  private View tvResendView;

  private View btnContinueView;

  @UiThread
  public ActivityUnverifiedAccount_ViewBinding(ActivityUnverifiedAccount target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityUnverifiedAccount_ViewBinding(final ActivityUnverifiedAccount target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field and method that need this id, and it is used in the
    // error when the layout lacks the view.
    view = Utils.findRequiredView(source, R.id.tvResend, "field 'tvResendEmail' and method 'resendEmail'");
    target.tvResendEmail = Utils.castView(view, R.id.tvResend, "field 'tvResendEmail'", TextView.class);
    tvResendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContinue, "method 'onContinue'");
    btnContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinue();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityUnverifiedAccount target = this.target;
    // A cleared target marks the binding as already released, so a second unbind throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvResendEmail = null;

    tvResendView.setOnClickListener(null);
    tvResendView = null;
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
