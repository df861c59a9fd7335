/*
 * Binds the six view fields of an alarm list row holder to views found by id inside a row's root
 * view, and clears them again on unbind. The constructor looks up each view and checks it against
 * its expected widget type, so a missing or mismatched view fails at once with a message naming
 * the field.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityAlarm$ViewHolder_ViewBinding implements Unbinder {
  private ActivityAlarm.ViewHolder target;

  @UiThread
  public ActivityAlarm$ViewHolder_ViewBinding(ActivityAlarm.ViewHolder target, View source) {
    this.target = target;

    target.imgType = Utils.findRequiredViewAsType(source, R.id.imgAlarmType, "field 'imgType'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvRepeat = Utils.findRequiredViewAsType(source, R.id.tvRepeat, "field 'tvRepeat'", TextView.class);
    target.tvSyncing = Utils.findRequiredViewAsType(source, R.id.tvSyncing, "field 'tvSyncing'", TextView.class);
    target.tbAlarm = Utils.findRequiredViewAsType(source, R.id.tbAlarm, "field 'tbAlarm'", ToggleButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAlarm.ViewHolder target = this.target;
    // Unbinding is allowed once: the target is nulled right after this check, so any second call
    // fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgType = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvRepeat = null;
    target.tvSyncing = null;
    target.tbAlarm = null;
  }
}
