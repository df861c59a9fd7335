/*
 * Binds the forgot-password activity's email field and routes taps on the send button to
 * sendResetEmail(), with debounced clicks. unbind() clears the field and the listener and throws
 * if called a second time.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityForgotPassword_ViewBinding implements Unbinder {
  private ActivityForgotPassword target;

  private View view2131296385;

  /**
   * Uses the window's decor view as the root, so the activity's layout must already be set or the
   * required lookups throw.
   */
  @UiThread
  public ActivityForgotPassword_ViewBinding(ActivityForgotPassword target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityForgotPassword_ViewBinding(final ActivityForgotPassword target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming edEmail if etEmail is missing or is not an EditText.
    target.edEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'edEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSendResetEmail, "method 'sendResetEmail'");
    view2131296385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendResetEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityForgotPassword target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the field so the activity no longer holds the view after unbinding.
    target.edEmail = null;

    view2131296385.setOnClickListener(null);
    view2131296385 = null;
  }
}
