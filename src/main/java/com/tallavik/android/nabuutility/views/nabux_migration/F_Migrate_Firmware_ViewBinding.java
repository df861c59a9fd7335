/*
 * Looks up F_Migrate_Firmware's progress bar and status text in a given view and stores them in
 * its fields; unbind clears them again and can run only once.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

/**
 * Binds the progress bar and the status text of F_Migrate_Firmware.
 */
public class F_Migrate_Firmware_ViewBinding implements Unbinder {
  private F_Migrate_Firmware target;

  @UiThread
  public F_Migrate_Firmware_ViewBinding(F_Migrate_Firmware target, View source) {
    this.target = target;

    // Both lookups are required: a missing view, or one of another type, makes the constructor
    // throw instead of leaving a null field.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar'", ProgressBar.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_Migrate_Firmware target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvAction = null;
  }
}
