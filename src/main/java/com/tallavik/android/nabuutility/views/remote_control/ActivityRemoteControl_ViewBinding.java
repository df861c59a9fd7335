/*
 * Wires ActivityRemoteControl's four view fields and two handlers to the layout. Checked-change
 * events on the switch go to onControlChanged, and taps on the rlAction row go to onActionClicked.
 * The two listener views are kept, so unbind can detach their listeners after nulling every field;
 * a second unbind throws.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityRemoteControl_ViewBinding implements Unbinder {
  private ActivityRemoteControl target;

  /**
   * Kept so unbind can remove the checked-change listener after the activity's field has been
   * nulled.
   */
  private View swRemoteControlView;

  private View rlActionView;

  @UiThread
  public ActivityRemoteControl_ViewBinding(ActivityRemoteControl target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityRemoteControl_ViewBinding(final ActivityRemoteControl target, View source) {
    this.target = target;

    View view;
    target.tvRCStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvRCStatus'", TextView.class);
    // One lookup serves both the field and the listener, so the description names both; castView
    // then checks that the view is a SwitchCompat.
    view = Utils.findRequiredView(source, R.id.swRemoteControl, "field 'swRemoteControl' and method 'onControlChanged'");
    target.swRemoteControl = Utils.castView(view, R.id.swRemoteControl, "field 'swRemoteControl'", SwitchCompat.class);
    swRemoteControlView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Forwards only the new checked state and drops the CompoundButton argument.
        target.onControlChanged(p1);
      }
    });
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
    target.imgAction = Utils.findRequiredViewAsType(source, R.id.imgAction, "field 'imgAction'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlAction, "method 'onActionClicked'");
    rlActionView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable, posted to the
    // main thread, has run, so a quick double tap does not start the detail activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityRemoteControl target = this.target;
    // Calling unbind a second time is rejected with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRCStatus = null;
    target.swRemoteControl = null;
    target.tvAction = null;
    target.imgAction = null;

    ((CompoundButton) swRemoteControlView).setOnCheckedChangeListener(null);
    swRemoteControlView = null;
    // Listeners are removed through the stored views, because the activity's own fields were
    // already nulled above.
    rlActionView.setOnClickListener(null);
    rlActionView = null;
  }
}
