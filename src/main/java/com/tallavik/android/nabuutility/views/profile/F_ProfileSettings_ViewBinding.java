/*
 * Binds the profile settings screen's views from an inflated layout into fields of
 * F_ProfileSettings and routes user input to its methods: three switches forward their new checked
 * state, and four rows forward clicks. The constructor must run against the root view before the
 * target touches any of these fields, and unbind reverses every step once the views go away. The
 * private View fields exist only so unbind can detach listeners after the target's typed fields
 * have already been cleared.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_ProfileSettings_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, which is also how a second unbind call is
   * detected.
   */
  private F_ProfileSettings target;

  /**
   * Kept for unbind; the target's typed fields cannot be used to detach listeners because unbind
   * nulls them first.
   */
  private View pushNotificationView;
  private View autoTimeZoneView;
  private View autoLocationView;
  private View setTimeZoneView;
  private View setLocationView;
  private View lengthUnitsView;
  private View weightUnitsView;

  @UiThread
  public F_ProfileSettings_ViewBinding(final F_ProfileSettings target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.swPushNotifications, "field 'swPushNotifications' and method 'onPushNotification'");
    target.swPushNotifications = Utils.castView(view, R.id.swPushNotifications, "field 'swPushNotifications'", SwitchCompat.class);
    pushNotificationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPushNotification(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.swAutoTimeZone, "field 'swAutoTimeZone' and method 'onAutoTimeZone'");
    target.swAutoTimeZone = Utils.castView(view, R.id.swAutoTimeZone, "field 'swAutoTimeZone'", SwitchCompat.class);
    autoTimeZoneView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onAutoTimeZone(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.swAutoLocation, "field 'swAutoLocation' and method 'onAutoLocation'");
    target.swAutoLocation = Utils.castView(view, R.id.swAutoLocation, "field 'swAutoLocation'", SwitchCompat.class);
    autoLocationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onAutoLocation(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSetTimeZone, "field 'rlSetTimeZone' and method 'setTimeZone'");
    target.rlSetTimeZone = Utils.castView(view, R.id.rlSetTimeZone, "field 'rlSetTimeZone'", RelativeLayout.class);
    setTimeZoneView = view;
    // The debouncing listener ignores repeated clicks arriving in quick succession, so a double
    // tap on the row runs setTimeZone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setTimeZone();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSetLocation, "field 'rlSetLocation' and method 'setLocation'");
    target.rlSetLocation = Utils.castView(view, R.id.rlSetLocation, "field 'rlSetLocation'", RelativeLayout.class);
    setLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLengthUnits, "field 'rlLengthUnits' and method 'setLengthUnits'");
    target.rlLengthUnits = Utils.castView(view, R.id.rlLengthUnits, "field 'rlLengthUnits'", RelativeLayout.class);
    lengthUnitsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLengthUnits();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlWeightUnits, "field 'rlWeightUnits' and method 'setWeightUnits'");
    target.rlWeightUnits = Utils.castView(view, R.id.rlWeightUnits, "field 'rlWeightUnits'", RelativeLayout.class);
    weightUnitsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setWeightUnits();
      }
    });
    // These status and label views get no listener, so lookup and cast happen in one step and no
    // View field is needed for unbind.
    target.tvWeightUnitStatus = Utils.findRequiredViewAsType(source, R.id.tvWeightUnitStatus, "field 'tvWeightUnitStatus'", TextView.class);
    target.tvLengthUnitStatus = Utils.findRequiredViewAsType(source, R.id.tvLengthUnitStatus, "field 'tvLengthUnitStatus'", TextView.class);
    target.tvSetLocationStatus = Utils.findRequiredViewAsType(source, R.id.tvSetLocationStatus, "field 'tvSetLocationStatus'", TextView.class);
    target.tvSetLocation = Utils.findRequiredViewAsType(source, R.id.tvSetLocation, "field 'tvSetLocation'", TextView.class);
    target.tvTimeZoneStatus = Utils.findRequiredViewAsType(source, R.id.tvSetTimeZoneStatus, "field 'tvTimeZoneStatus'", TextView.class);
    target.tvSetTimeZone = Utils.findRequiredViewAsType(source, R.id.tvSetTimeZone, "field 'tvSetTimeZone'", TextView.class);
    target.tvPushNotification = Utils.findRequiredViewAsType(source, R.id.tvPushNotification, "field 'tvPushNotification'", TextView.class);
    target.tvPushNotificationStatus = Utils.findRequiredViewAsType(source, R.id.tvPushNotificationStatus, "field 'tvPushNotificationStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and clearing this.target before anything else makes a second call throw
    // instead of touching the views again.
    F_ProfileSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to views of a layout that is being
    // torn down.
    target.swPushNotifications = null;
    target.swAutoTimeZone = null;
    target.swAutoLocation = null;
    target.rlSetTimeZone = null;
    target.rlSetLocation = null;
    target.rlLengthUnits = null;
    target.rlWeightUnits = null;
    target.tvWeightUnitStatus = null;
    target.tvLengthUnitStatus = null;
    target.tvSetLocationStatus = null;
    target.tvSetLocation = null;
    target.tvTimeZoneStatus = null;
    target.tvSetTimeZone = null;
    target.tvPushNotification = null;
    target.tvPushNotificationStatus = null;

    ((CompoundButton) pushNotificationView).setOnCheckedChangeListener(null);
    pushNotificationView = null;
    ((CompoundButton) autoTimeZoneView).setOnCheckedChangeListener(null);
    autoTimeZoneView = null;
    ((CompoundButton) autoLocationView).setOnCheckedChangeListener(null);
    autoLocationView = null;
    setTimeZoneView.setOnClickListener(null);
    setTimeZoneView = null;
    setLocationView.setOnClickListener(null);
    setLocationView = null;
    lengthUnitsView.setOnClickListener(null);
    lengthUnitsView = null;
    weightUnitsView.setOnClickListener(null);
    weightUnitsView = null;
  }
}
