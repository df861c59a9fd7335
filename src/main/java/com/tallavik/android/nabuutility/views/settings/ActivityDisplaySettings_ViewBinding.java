/*
 * Connects ActivityDisplaySettings to its layout: six fields get their views, and five setting
 * rows get click listeners that call the activity's handler for that row. The row views are kept
 * in this binding's own fields only so that unbind can detach their listeners. unbind then nulls
 * those views and the target's fields, and a second unbind throws.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

/**
 * Binds the value labels and the gesture switch of ActivityDisplaySettings, and sends a tap on
 * each setting row to the method that opens its dialog. The switch gets no listener here; the
 * activity sets one itself.
 */
public class ActivityDisplaySettings_ViewBinding implements Unbinder {
  private ActivityDisplaySettings target;

  private View wrapperClockStyleView;

  private View wrapperBrightnessView;

  private View wrapperScreenTimeoutView;

  private View wrapperWristPlacementView;

  private View wrapperWakeOnView;

  @UiThread
  public ActivityDisplaySettings_ViewBinding(ActivityDisplaySettings target) {
    // Binding against the window's decor view means the activity must already have set its content
    // view, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDisplaySettings_ViewBinding(final ActivityDisplaySettings target, View source) {
    this.target = target;

    // One local is reused for each row: found, remembered in its field, then given its listener.
    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, and names
    // the field in the message.
    target.tvWristplacementValue = Utils.findRequiredViewAsType(source, R.id.tvWristplacementValue, "field 'tvWristplacementValue'", TextView.class);
    target.swGesture = Utils.findRequiredViewAsType(source, R.id.swGesture, "field 'swGesture'", SwitchCompat.class);
    target.tvWakeOnValue = Utils.findRequiredViewAsType(source, R.id.tvWakeOnValue, "field 'tvWakeOnValue'", TextView.class);
    target.tvBrightnessValue = Utils.findRequiredViewAsType(source, R.id.tvBrightnessValue, "field 'tvBrightnessValue'", TextView.class);
    target.tvScreenTimeoutValue = Utils.findRequiredViewAsType(source, R.id.tvScreenTimeoutValue, "field 'tvScreenTimeoutValue'", TextView.class);
    target.tvClockStyleValue = Utils.findRequiredViewAsType(source, R.id.tvClockStyleValue, "field 'tvClockStyleValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wrapperClockStyle, "method 'clockStyle'");
    wrapperClockStyleView = view;
    // DebouncingOnClickListener drops further debounced taps, on any view, until the main thread
    // has handled its next message, so a quick double tap calls clockStyle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clockStyle();
      }
    });
    view = Utils.findRequiredView(source, R.id.wrapperBrightness, "method 'screenBrightness'");
    wrapperBrightnessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenBrightness();
      }
    });
    view = Utils.findRequiredView(source, R.id.wrapperScreenTimeout, "method 'screenTimeOut'");
    wrapperScreenTimeoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenTimeOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.wrapperWristPlacement, "method 'wristPlacement'");
    wrapperWristPlacementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wristPlacement();
      }
    });
    view = Utils.findRequiredView(source, R.id.wrapperWakeOn, "method 'wakeOn'");
    wrapperWakeOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wakeOn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDisplaySettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWristplacementValue = null;
    target.swGesture = null;
    target.tvWakeOnValue = null;
    target.tvBrightnessValue = null;
    target.tvScreenTimeoutValue = null;
    target.tvClockStyleValue = null;

    // The anonymous listeners hold target, so detaching them stops the views from keeping the
    // activity reachable after unbind.
    wrapperClockStyleView.setOnClickListener(null);
    wrapperClockStyleView = null;
    wrapperBrightnessView.setOnClickListener(null);
    wrapperBrightnessView = null;
    wrapperScreenTimeoutView.setOnClickListener(null);
    wrapperScreenTimeoutView = null;
    wrapperWristPlacementView.setOnClickListener(null);
    wrapperWristPlacementView = null;
    wrapperWakeOnView.setOnClickListener(null);
    wrapperWakeOnView = null;
  }
}
