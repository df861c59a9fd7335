/*
 * Binds ActivitySleepSetting's switch and status text and forwards the switch's checked changes to
 * onAutoSleepCheckedChanged. unbind clears the fields and the listener, and throws if the binding
 * was already cleared.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivitySleepSetting_ViewBinding implements Unbinder {
  private ActivitySleepSetting target;

  private View swAutoSleepView;

  @UiThread
  public ActivitySleepSetting_ViewBinding(ActivitySleepSetting target) {
    // The decor view is the lookup root, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySleepSetting_ViewBinding(final ActivitySleepSetting target, View source) {
    this.target = target;

    View view;
    // A single lookup supplies both the field and the listener target; castView throws if the view
    // is not a SwitchCompat.
    view = Utils.findRequiredView(source, R.id.swAutoSleep, "field 'swAutoSleep' and method 'onAutoSleepCheckedChanged'");
    target.swAutoSleep = Utils.castView(view, R.id.swAutoSleep, "field 'swAutoSleep'", SwitchCompat.class);
    swAutoSleepView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onAutoSleepCheckedChanged(isChecked);
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvSleep_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySleepSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swAutoSleep = null;
    target.tvStatus = null;

    ((CompoundButton) swAutoSleepView).setOnCheckedChangeListener(null);
    swAutoSleepView = null;
  }
}
