/*
 * Connects ActivityDeviceDetail's annotated fields and click methods to the views of its layout.
 * The constructor looks up each view by id and stores it in the matching field. It also wraps the
 * firmware-update and unpair rows in click listeners that call updateFirmware and onRemoveBand.
 * unbind reverses all of it, which is why both clickable rows are kept as fields.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityDeviceDetail_ViewBinding implements Unbinder {
  private ActivityDeviceDetail target;

  private View rlUpdateFirmwareView;

  private View rlUnpairView;

  @UiThread
  public ActivityDeviceDetail_ViewBinding(ActivityDeviceDetail target) {
    // Uses the activity window's decor view as the root under which every id is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDeviceDetail_ViewBinding(final ActivityDeviceDetail target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the id is absent or the view has
    // another type, so the layout and the fields must stay in step.
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvFWVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvFWVersion'", TextView.class);
    target.tvHWVersion = Utils.findRequiredViewAsType(source, R.id.tvHWVersion, "field 'tvHWVersion'", TextView.class);
    target.tvSerialNumber = Utils.findRequiredViewAsType(source, R.id.tvSerialNumber, "field 'tvSerialNumber'", TextView.class);
    target.tvBatteryLevel = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBatteryLevel'", TextView.class);
    target.swBGSync = Utils.findRequiredViewAsType(source, R.id.swBGSync, "field 'swBGSync'", SwitchCompat.class);
    target.imgWarning = Utils.findRequiredViewAsType(source, R.id.imgWarning, "field 'imgWarning'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlUpdateFirmware, "method 'updateFirmware'");
    rlUpdateFirmwareView = view;
    // The debouncing listener drops repeat taps that arrive in quick succession, so a double tap
    // opens one firmware screen or one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateFirmware();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlUnpair, "method 'onRemoveBand'");
    rlUnpairView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveBand();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDeviceDetail target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStatus = null;
    target.tvFWVersion = null;
    target.tvHWVersion = null;
    target.tvSerialNumber = null;
    target.tvBatteryLevel = null;
    target.swBGSync = null;
    target.imgWarning = null;

    // Listeners are removed so the rows no longer hold references to the activity.
    rlUpdateFirmwareView.setOnClickListener(null);
    rlUpdateFirmwareView = null;
    rlUnpairView.setOnClickListener(null);
    rlUnpairView = null;
  }
}
