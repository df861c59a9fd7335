/*
 * Binds the six child views of one device list cell to a FragmentDevice.ViewHolder and later
 * releases them. The constructor looks up each view by id in the cell's layout and stores it in
 * the matching holder field. unbind() clears the same fields and may run only once per binding.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class FragmentDevice$ViewHolder_ViewBinding implements Unbinder {
  private FragmentDevice.ViewHolder target;

  @UiThread
  public FragmentDevice$ViewHolder_ViewBinding(FragmentDevice.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so the cell layout must contain all six ids with these widget types.
    target.imgDevice = Utils.findRequiredViewAsType(source, R.id.imgDevice, "field 'imgDevice'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLastSync = Utils.findRequiredViewAsType(source, R.id.tvLastSync, "field 'tvLastSync'", TextView.class);
    target.imgBatteryStatus = Utils.findRequiredViewAsType(source, R.id.imgBatteryStatus, "field 'imgBatteryStatus'", ImageView.class);
    target.imgSync = Utils.findRequiredViewAsType(source, R.id.imgSync, "field 'imgSync'", ImageView.class);
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDevice.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgDevice = null;
    target.tvName = null;
    target.tvLastSync = null;
    target.imgBatteryStatus = null;
    target.imgSync = null;
    target.pgBar = null;
  }
}
