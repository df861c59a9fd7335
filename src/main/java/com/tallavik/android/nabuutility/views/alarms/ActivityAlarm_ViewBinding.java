/*
 * Connects ActivityAlarm to the views of its alarm-list screen. The constructor finds each
 * required view by id under a root view and stores most of them in the activity's fields. It
 * attaches listeners that pass list item positions and debounced clicks on to the activity's
 * handlers. The list gets both a tap and a long-press listener, and the five views carrying
 * listeners are also kept here. unbind nulls the activity's fields and detaches every listener,
 * and throws if called a second time.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.wheel.WheelView;

public class ActivityAlarm_ViewBinding implements Unbinder {
  private ActivityAlarm target;

  private View lvAlarmView;

  private View llSyncView;

  private View btnAddView;

  private View rlSendTestNotificationView;

  private View rlVibrationView;

  @UiThread
  public ActivityAlarm_ViewBinding(ActivityAlarm target) {
    // The decor view is the lookup root, so this must run after the activity's content view is
    // set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAlarm_ViewBinding(final ActivityAlarm target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    // Field and id names differ here: tvEmptyAlarm comes from R.id.tvEmpty and imgEmptyAlarm from
    // R.id.imgSilentAlarm.
    target.tvEmptyAlarm = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmptyAlarm'", TextView.class);
    target.imgEmptyAlarm = Utils.findRequiredViewAsType(source, R.id.imgSilentAlarm, "field 'imgEmptyAlarm'", ImageView.class);
    // One list view carries two listeners, item click and item long click, which is why unbind
    // clears both on lvAlarmView.
    view = Utils.findRequiredView(source, R.id.lvAlarm, "field 'lvList', method 'onDeviceClicked', and method 'onLongClick'");
    target.lvList = Utils.castView(view, R.id.lvAlarm, "field 'lvList'", ListView.class);
    lvAlarmView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the adapter position is forwarded; the row view and row id are dropped.
        target.onDeviceClicked(p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The handler's boolean goes straight back to the list; under the AdapterView contract,
        // true marks the long press as consumed.
        return target.onLongClick(p2);
      }
    });
    target.imgVibration = Utils.findRequiredViewAsType(source, R.id.imgVibration, "field 'imgVibration'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llSync, "field 'llSync' and method 'onSyncClicked'");
    // llSync is stored as a plain View with no cast, so any view type under that id is accepted.
    target.llSync = view;
    llSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSyncClicked();
      }
    });
    target.pgSync = Utils.findRequiredViewAsType(source, R.id.pgSync, "field 'pgSync'", ProgressBar.class);
    target.imgSync = Utils.findRequiredViewAsType(source, R.id.imgSync, "field 'imgSync'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onAddClick'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", Button.class);
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
    target.llAlarmBase = Utils.findRequiredViewAsType(source, R.id.llAlarmBase, "field 'llAlarmBase'", LinearLayout.class);
    // The three wheels come from ids slot_1, slot_2 and slot_3, assigned to wv1, wv2 and wv3 in
    // that order.
    target.wv1 = Utils.findRequiredViewAsType(source, R.id.slot_1, "field 'wv1'", WheelView.class);
    target.wv2 = Utils.findRequiredViewAsType(source, R.id.slot_2, "field 'wv2'", WheelView.class);
    target.wv3 = Utils.findRequiredViewAsType(source, R.id.slot_3, "field 'wv3'", WheelView.class);
    // rlSendTestNotification and rlVibration are bound only for their clicks; the activity gets no
    // field for either.
    view = Utils.findRequiredView(source, R.id.rlSendTestNotification, "method 'sendTestNotification'");
    rlSendTestNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTestNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlVibration, "method 'onVibrationClick'");
    rlVibrationView = view;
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
    ActivityAlarm target = this.target;
    // Nulling target before clearing the fields makes a repeated unbind throw at this check
    // instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the view hierarchy be released even if the activity
    // object lives on.
    target.rlMain = null;
    target.tvEmptyAlarm = null;
    target.imgEmptyAlarm = null;
    target.lvList = null;
    target.imgVibration = null;
    target.llSync = null;
    target.pgSync = null;
    target.imgSync = null;
    target.btnAdd = null;
    target.llAlarmBase = null;
    target.wv1 = null;
    target.wv2 = null;
    target.wv3 = null;

    ((AdapterView<?>) lvAlarmView).setOnItemClickListener(null);
    ((AdapterView<?>) lvAlarmView).setOnItemLongClickListener(null);
    lvAlarmView = null;
    // Every listener set in the constructor is removed, including both on the list, so the views
    // stop holding the activity through the anonymous listeners that captured it.
    llSyncView.setOnClickListener(null);
    llSyncView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    rlSendTestNotificationView.setOnClickListener(null);
    rlSendTestNotificationView = null;
    rlVibrationView.setOnClickListener(null);
    rlVibrationView = null;
  }
}
