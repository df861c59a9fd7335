/*
 * Connects the activity to its inflated layout: the constructor looks up each required view by id,
 * fills the switch and progress bar fields, and routes the four switches' checked changes to
 * onHandshake, onFacebookHandshake, onTwitterHandshake and onPulse with the new state. The
 * listening views are also kept here so that unbind can detach their listeners after clearing the
 * target's fields. unbind may run only once per binding.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivitySocialSettings_ViewBinding implements Unbinder {
  private ActivitySocialSettings target;

  private View swHandShakeView;
  private View swFacebookHandshakeView;
  private View swTwitterHandshakeView;
  private View swPulseView;

  @UiThread
  public ActivitySocialSettings_ViewBinding(ActivitySocialSettings target) {
    // Binds against the window's decor view, so the layout must already be set, as onCreate does
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySocialSettings_ViewBinding(final ActivitySocialSettings target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout; the description text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.swHandShake, "field 'swHandShake' and method 'onHandshake'");
    target.swHandShake = Utils.castView(view, R.id.swHandShake, "field 'swHandShake'", SwitchCompat.class);
    swHandShakeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onHandshake(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.swFacebookHandshake, "field 'swFacebookHandshake' and method 'onFacebookHandshake'");
    target.swFacebookHandshake = Utils.castView(view, R.id.swFacebookHandshake, "field 'swFacebookHandshake'", SwitchCompat.class);
    swFacebookHandshakeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onFacebookHandshake(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.swTwitterHandshake, "field 'swTwitterHandshake' and method 'onTwitterHandshake'");
    target.swTwitterHandshake = Utils.castView(view, R.id.swTwitterHandshake, "field 'swTwitterHandshake'", SwitchCompat.class);
    swTwitterHandshakeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTwitterHandshake(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.swPulse, "field 'swPulse' and method 'onPulse'");
    target.swPulse = Utils.castView(view, R.id.swPulse, "field 'swPulse'", SwitchCompat.class);
    swPulseView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPulse(p1);
      }
    });
    // These two views are only looked up and cast; no listener is attached to them.
    target.swFacebookPulse = Utils.findRequiredViewAsType(source, R.id.swFacebookPulse, "field 'swFacebookPulse'", SwitchCompat.class);
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySocialSettings target = this.target;
    // A second call throws because the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's fields are cleared first; the views kept in this class stay reachable for
    // removing their listeners below.
    target.swHandShake = null;
    target.swFacebookHandshake = null;
    target.swTwitterHandshake = null;
    target.swPulse = null;
    target.swFacebookPulse = null;
    target.pgBar = null;

    ((CompoundButton) swHandShakeView).setOnCheckedChangeListener(null);
    swHandShakeView = null;
    ((CompoundButton) swFacebookHandshakeView).setOnCheckedChangeListener(null);
    swFacebookHandshakeView = null;
    ((CompoundButton) swTwitterHandshakeView).setOnCheckedChangeListener(null);
    swTwitterHandshakeView = null;
    ((CompoundButton) swPulseView).setOnCheckedChangeListener(null);
    swPulseView = null;
  }
}
