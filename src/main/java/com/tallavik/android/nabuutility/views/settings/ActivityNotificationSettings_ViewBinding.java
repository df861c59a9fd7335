/*
 * Connects ActivityNotificationSettings to its layout. The constructor looks up each required view
 * under a root view and stores the switch, rows and status texts in the activity's fields. It also
 * attaches debounced click listeners that call the activity's handlers for sending a test
 * notification, filtering, vibration, scroll speed and the dismiss action. unbind undoes this
 * once, nulling the activity's fields and detaching each listener.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityNotificationSettings_ViewBinding implements Unbinder {
  private ActivityNotificationSettings target;

  /**
   * Views bound only to click handlers are kept in these fields so unbind can detach their
   * listeners later.
   */
  private View rlSendTestNotificationView;

  private View rlFilterNotificationView;

  private View rlVibrationView;

  private View rlScrollSpeedView;

  private View rlShakeView;

  @UiThread
  public ActivityNotificationSettings_ViewBinding(ActivityNotificationSettings target) {
    // The window's decor view is the lookup root, so the activity's content view must already be
    // set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityNotificationSettings_ViewBinding(final ActivityNotificationSettings target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another class; the quoted
    // string names the field in that error.
    target.rlDND = Utils.findRequiredViewAsType(source, R.id.rlDND, "field 'rlDND'", RelativeLayout.class);
    target.swDND = Utils.findRequiredViewAsType(source, R.id.swDND, "field 'swDND'", SwitchCompat.class);
    target.tvDNDStatus = Utils.findRequiredViewAsType(source, R.id.tvDND_status, "field 'tvDNDStatus'", TextView.class);
    // One lookup serves both the field and the click handler: findRequiredView fetches the row,
    // then castView checks its type for the field.
    view = Utils.findRequiredView(source, R.id.rlSendTestNotification, "field 'rlSendTestNotification' and method 'sendTestNotification'");
    target.rlSendTestNotification = Utils.castView(view, R.id.rlSendTestNotification, "field 'rlSendTestNotification'", RelativeLayout.class);
    rlSendTestNotificationView = view;
    // The listener is debounced, so quick repeated taps do not each send a test notification.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendTestNotification();
      }
    });
    target.tvVibrationStatus = Utils.findRequiredViewAsType(source, R.id.tvVibrationStatus, "field 'tvVibrationStatus'", TextView.class);
    target.tvScrollSpeedStatus = Utils.findRequiredViewAsType(source, R.id.tvScrollSpeedStatus, "field 'tvScrollSpeedStatus'", TextView.class);
    // The dismiss-action status field takes the view with the shake-to-dismiss id.
    target.tvActionToDismissStatus = Utils.findRequiredViewAsType(source, R.id.tvShakeToDismissStatus, "field 'tvActionToDismissStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlFilterNotification, "method 'filterNotification'");
    rlFilterNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.filterNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlVibration, "method 'vibration'");
    rlVibrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vibration();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlScrollSpeed, "method 'scrollingSpeed'");
    rlScrollSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scrollingSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlShake, "method 'actionToDismiss'");
    rlShakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionToDismiss();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityNotificationSettings target = this.target;
    // A second unbind fails at once rather than running on a cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlDND = null;
    target.swDND = null;
    target.tvDNDStatus = null;
    target.rlSendTestNotification = null;
    target.tvVibrationStatus = null;
    target.tvScrollSpeedStatus = null;
    target.tvActionToDismissStatus = null;

    // Detaching the listeners drops the anonymous classes' references to the activity, so the
    // views no longer keep it reachable.
    rlSendTestNotificationView.setOnClickListener(null);
    rlSendTestNotificationView = null;
    rlFilterNotificationView.setOnClickListener(null);
    rlFilterNotificationView = null;
    rlVibrationView.setOnClickListener(null);
    rlVibrationView = null;
    rlScrollSpeedView.setOnClickListener(null);
    rlScrollSpeedView = null;
    rlShakeView.setOnClickListener(null);
    rlShakeView = null;
  }
}
