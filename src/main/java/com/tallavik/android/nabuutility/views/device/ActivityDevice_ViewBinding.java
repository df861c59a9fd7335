/*
 * Connects ActivityDevice to its layout. The constructor looks up two status TextViews and three
 * title TextViews and assigns them to the activity's fields. It also attaches click listeners that
 * forward the notification row to onNotificationClicked and the detail, sleep, alarm, social and
 * connected-apps rows to onBtnClicked. Each clickable view is kept in a field so that unbind can
 * detach its listener and drop the reference; unbind may run only once per binding.
 */
package com.tallavik.android.nabuutility.views.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityDevice_ViewBinding implements Unbinder {
  private ActivityDevice target;

  private View rlNotificationView;
  private View rlDetailView;
  private View rlSleepView;
  private View rlAlarmView;
  private View rlSocilaSettingsView;
  private View rlConnectedAppsView;

  @UiThread
  public ActivityDevice_ViewBinding(ActivityDevice target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDevice_ViewBinding(final ActivityDevice target, View source) {
    this.target = target;

    View view;
    // Required lookups throw an exception naming the field or method when the id is absent or has
    // the wrong type, instead of leaving a null.
    target.tvAlarmStatus = Utils.findRequiredViewAsType(source, R.id.tvAlarmSub, "field 'tvAlarmStatus'", TextView.class);
    target.tvSleepStatus = Utils.findRequiredViewAsType(source, R.id.tvSleepSub, "field 'tvSleepStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlNotification, "method 'onNotificationClicked'");
    rlNotificationView = view;
    // The debouncing listener drops rapid repeated clicks, so one quick double tap cannot open the
    // same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDetail, "method 'onBtnClicked'");
    rlDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so that onBtnClicked can switch on its id.
        target.onBtnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSleep, "method 'onBtnClicked'");
    rlSleepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAlarm, "method 'onBtnClicked'");
    rlAlarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSocilaSettings, "method 'onBtnClicked'");
    rlSocilaSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlConnectedApps, "method 'onBtnClicked'");
    rlConnectedAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClicked(p0);
      }
    });
    // listFilteringNull builds the list without null entries. All three lookups are required, so
    // the list ends up holding three TextViews.
    target.titleList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvNotification, "field 'titleList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvSocialSettings, "field 'titleList'", TextView.class), 
        Utils.<TextView>findRequiredViewAsType(source, R.id.tvConnectedApps, "field 'titleList'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDevice target = this.target;
    // A second unbind throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlarmStatus = null;
    target.tvSleepStatus = null;
    target.titleList = null;

    // Removing the listeners means the views no longer hold the activity through the forwarding
    // callbacks.
    rlNotificationView.setOnClickListener(null);
    rlNotificationView = null;
    rlDetailView.setOnClickListener(null);
    rlDetailView = null;
    rlSleepView.setOnClickListener(null);
    rlSleepView = null;
    rlAlarmView.setOnClickListener(null);
    rlAlarmView = null;
    rlSocilaSettingsView.setOnClickListener(null);
    rlSocilaSettingsView = null;
    rlConnectedAppsView.setOnClickListener(null);
    rlConnectedAppsView = null;
  }
}
