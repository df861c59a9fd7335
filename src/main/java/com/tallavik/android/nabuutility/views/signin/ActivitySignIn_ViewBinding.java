/*
 * Assigns ActivitySignIn's annotated fields from views found by id in a source view. It forwards
 * clicks on the forgot-password text, sign-in button and WeChat button to the activity's matching
 * methods through debouncing listeners. The three clickable views are kept so unbind can detach
 * their listeners; unbind also clears every bound field, and a second unbind throws.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivitySignIn_ViewBinding implements Unbinder {
  private ActivitySignIn target;

  private View view7f090086;

  private View view7f090300;

  private View view7f09008a;

  @UiThread
  public ActivitySignIn_ViewBinding(ActivitySignIn target) {
    // With no explicit source, the activity window's decor view is searched, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySignIn_ViewBinding(final ActivitySignIn target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time if the id is missing or the view has the wrong type,
    // and the error names the field.
    target.email = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvForgotPassword, "field 'forgotPassword' and method 'forgotPassword'");
    target.forgotPassword = Utils.castView(view, R.id.tvForgotPassword, "field 'forgotPassword'", TextView.class);
    // Kept only so unbind can remove this listener.
    view7f090300 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls forgotPassword
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btnSignIn' and method 'signIn'");
    target.btnSignIn = Utils.castView(view, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
    view7f090086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signIn();
      }
    });
    target.tvWeChatLinkText = Utils.findRequiredViewAsType(source, R.id.tvWeChatLinkText, "field 'tvWeChatLinkText'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.llAlternativeLogin = Utils.findRequiredView(source, R.id.llAlternative, "field 'llAlternativeLogin'");
    // The WeChat button is looked up only for its click; no activity field holds it.
    view = Utils.findRequiredView(source, R.id.btnWeChat, "method 'weChat'");
    view7f09008a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.weChat();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySignIn target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;
    target.forgotPassword = null;
    target.btnSignIn = null;
    target.tvWeChatLinkText = null;
    target.tvTitle = null;
    target.llAlternativeLogin = null;

    view7f090300.setOnClickListener(null);
    view7f090300 = null;
    view7f090086.setOnClickListener(null);
    view7f090086 = null;
    view7f09008a.setOnClickListener(null);
    view7f09008a = null;
  }
}
