/*
 * Connects ActivityNotificationDetailsX's annotated fields and handlers to views in its layout.
 * The constructor looks up each required id under the source view, casts it, assigns it to the
 * target, and attaches listeners that forward to the target's methods. The four views that carry
 * listeners are kept so that unbind can detach them. unbind clears every field and listener and
 * may run only once.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.wheel.WheelView;

public class ActivityNotificationDetailsX_ViewBinding implements Unbinder {
  private ActivityNotificationDetailsX target;

  private View btnSaveBinding;
  private View swEnableBinding;
  private View sendTestBinding;
  private View vibrationBinding;

  @UiThread
  public ActivityNotificationDetailsX_ViewBinding(ActivityNotificationDetailsX target) {
    // By default, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityNotificationDetailsX_ViewBinding(final ActivityNotificationDetailsX target,
      View source) {
    this.target = target;

    View view;
    target.wv1 = Utils.findRequiredViewAsType(source, R.id.slot_1, "field 'wv1'", WheelView.class);
    target.wv2 = Utils.findRequiredViewAsType(source, R.id.slot_2, "field 'wv2'", WheelView.class);
    target.wv3 = Utils.findRequiredViewAsType(source, R.id.slot_3, "field 'wv3'", WheelView.class);
    target.imgVibration = Utils.findRequiredViewAsType(source, R.id.imgVibration, "field 'imgVibration'", ImageView.class);
    // findRequiredView throws if the id is absent. The text argument names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClick'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveBinding = view;
    // Debouncing listeners drop rapid repeat clicks, so Save cannot run twice in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.swEnable, "field 'swEnable' and method 'onEnableChanged'");
    target.swEnable = Utils.castView(view, R.id.swEnable, "field 'swEnable'", SwitchCompat.class);
    swEnableBinding = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onEnableChanged();
      }
    });
    target.vDisable = Utils.findRequiredView(source, R.id.vDisable, "field 'vDisable'");
    view = Utils.findRequiredView(source, R.id.rlSendTestNotification, "method 'sendTestNotification'");
    sendTestBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTestNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlVibration, "method 'onVibrationClick'");
    vibrationBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVibrationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityNotificationDetailsX target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv1 = null;
    target.wv2 = null;
    target.wv3 = null;
    target.imgVibration = null;
    target.btnSave = null;
    target.swEnable = null;
    target.vDisable = null;

    // Detaching the listeners removes the views' references to the target.
    btnSaveBinding.setOnClickListener(null);
    btnSaveBinding = null;
    ((CompoundButton) swEnableBinding).setOnCheckedChangeListener(null);
    swEnableBinding = null;
    sendTestBinding.setOnClickListener(null);
    sendTestBinding = null;
    vibrationBinding.setOnClickListener(null);
    vibrationBinding = null;
  }
}
