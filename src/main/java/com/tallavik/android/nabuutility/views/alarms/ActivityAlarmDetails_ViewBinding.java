/*
 * Connects the views of an alarm-details screen to the fields and handler methods of
 * ActivityAlarmDetails, and can later undo that connection. The constructor looks up each view by
 * resource id under a root view and stores it in the activity's fields. It also attaches listeners
 * that pass checked-state changes or debounced clicks on to the activity's methods. Views that
 * carry a listener are also kept in private fields here, so that unbind can detach those listeners
 * after it has cleared the activity's fields. Both constructor and unbind are marked for the UI
 * thread, and unbind may succeed only once per binding.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityAlarmDetails_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; finding it already null is how a second unbind call is detected and
   * rejected.
   */
  private ActivityAlarmDetails target;

  /**
   * Each view that receives a listener is kept in its own field like this one, so unbind can still
   * reach it after the activity's fields are nulled.
   */
  private View swAlarmView;

  private View tvClockView;

  private View rdRepeatEverydayView;

  private View rdRepeatWeeklyView;

  private View tvRepeatEverydaySubView;

  /**
   * The seven weekday toggles whose names end in 2 all get the same click handler; the same view
   * objects are also gathered into repeatWeekly at the end of the constructor.
   */
  private View tbSun2View;

  private View tbMon2View;

  private View tbTue2View;

  private View tbWed2View;

  private View tbThu2View;

  private View tbFri2View;

  private View tbSat2View;

  private View tvSaveView;

  @UiThread
  public ActivityAlarmDetails_ViewBinding(ActivityAlarmDetails target) {
    // The window's decor view is the lookup root, so this must run after the activity's content
    // view is set; otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAlarmDetails_ViewBinding(final ActivityAlarmDetails target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting this description if the id is missing,
    // and castView throws likewise if the view is not a SwitchCompat.
    view = Utils.findRequiredView(source, R.id.swAlarm, "field 'swAlarm' and method 'onSWAlarmCheckedChanged'");
    target.swAlarm = Utils.castView(view, R.id.swAlarm, "field 'swAlarm'", SwitchCompat.class);
    swAlarmView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked flag is forwarded; the button that changed is not passed on.
        target.onSWAlarmCheckedChanged(p1);
      }
    });
    // swRepeats is bound as a field only, with no listener, so unbind has nothing to detach for
    // it.
    target.swRepeats = Utils.findRequiredViewAsType(source, R.id.swRepeats, "field 'swRepeats'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.tvClock, "field 'tvClock' and method 'onClockClick'");
    target.tvClock = Utils.castView(view, R.id.tvClock, "field 'tvClock'", TextView.class);
    tvClockView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // processed, so a quick double tap runs onClockClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClockClick();
      }
    });
    target.llSilentAlarm = Utils.findRequiredViewAsType(source, R.id.llSilentAlarm, "field 'llSilentAlarm'", LinearLayout.class);
    target.llWatchAlarm = Utils.findRequiredViewAsType(source, R.id.llWatchAlarm, "field 'llWatchAlarm'", LinearLayout.class);
    target.tvLegend = Utils.findRequiredViewAsType(source, R.id.tvLegend, "field 'tvLegend'", TextView.class);
    // Both repeat radio buttons forward to the same onRepeatDaillyClicked with only the checked
    // flag, so the handler is not told which button changed, and it gets one call for each button
    // whose state flips.
    view = Utils.findRequiredView(source, R.id.rdRepeatEveryday, "field 'rdRepeatEveryday' and method 'onRepeatDaillyClicked'");
    target.rdRepeatEveryday = Utils.castView(view, R.id.rdRepeatEveryday, "field 'rdRepeatEveryday'", RadioButton.class);
    rdRepeatEverydayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRepeatDaillyClicked(p1);
      }
    });
    // The layout id rdRepeatEveryWeek differs from the field name rdRepeatWeekly; search the
    // layout by the id.
    view = Utils.findRequiredView(source, R.id.rdRepeatEveryWeek, "field 'rdRepeatWeekly' and method 'onRepeatDaillyClicked'");
    target.rdRepeatWeekly = Utils.castView(view, R.id.rdRepeatEveryWeek, "field 'rdRepeatWeekly'", RadioButton.class);
    rdRepeatWeeklyView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onRepeatDaillyClicked(p1);
      }
    });
    // tvRepeatEverydaySub has no activity field; only its click is bound, and the view is kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.tvRepeatEverydaySub, "method 'onRepeatDailySubClicked'");
    tvRepeatEverydaySubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatDailySubClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tbSun2, "method 'onRepeatWeeklyClicked'");
    tbSun2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam throws if the clicked view is not a ToggleButton; passing the clicked view
        // lets one handler serve all seven weekday toggles and tell them apart.
        target.onRepeatWeeklyClicked(Utils.<ToggleButton>castParam(p0, "doClick", 0, "onRepeatWeeklyClicked", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tbMon2, "method 'onRepeatWeeklyClicked'");
    tbMon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatWeeklyClicked(Utils.<ToggleButton>castParam(p0, "doClick", 0, "onRepeatWeeklyClicked", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tbTue2, "method 'onRepeatWeeklyClicked'");
    tbTue2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatWeeklyClicked(Utils.<ToggleButton>castParam(p0, "doClick", 0, "onRepeatWeeklyClicked", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tbWed2, "method 'onRepeatWeeklyClicked'");
    tbWed2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatWeeklyClicked(Utils.<ToggleButton>castParam(p0, "doClick", 0, "onRepeatWeeklyClicked", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tbThu2, "method 'onRepeatWeeklyClicked'");
    tbThu2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatWeeklyClicked(Utils.<ToggleButton>castParam(p0, "doClick", 0, "onRepeatWeeklyClicked", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tbFri2, "method 'onRepeatWeeklyClicked'");
    tbFri2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatWeeklyClicked(Utils.<ToggleButton>castParam(p0, "doClick", 0, "onRepeatWeeklyClicked", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tbSat2, "method 'onRepeatWeeklyClicked'");
    tbSat2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatWeeklyClicked(Utils.<ToggleButton>castParam(p0, "doClick", 0, "onRepeatWeeklyClicked", 0, ToggleButton.class));
      }
    });
    // The save view is bound only for its click; the activity holds no field for it.
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'onSaveClicked'");
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    // Every lookup is required and throws rather than yield null, so listFilteringNull always
    // returns all seven toggles in argument order, index 0 for tbSun through index 6 for tbSat;
    // these toggles get no listeners.
    target.repeatViews = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tbSun, "field 'repeatViews'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbMon, "field 'repeatViews'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbTue, "field 'repeatViews'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbWed, "field 'repeatViews'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbThu, "field 'repeatViews'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbFri, "field 'repeatViews'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbSat, "field 'repeatViews'", ToggleButton.class));
    // tbSun2 through tbSat2 are looked up again here and return the same views that got click
    // listeners above, listed in order, index 0 for tbSun2 through index 6 for tbSat2.
    target.repeatWeekly = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tbSun2, "field 'repeatWeekly'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbMon2, "field 'repeatWeekly'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbTue2, "field 'repeatWeekly'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbWed2, "field 'repeatWeekly'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbThu2, "field 'repeatWeekly'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbFri2, "field 'repeatWeekly'", ToggleButton.class), Utils.findRequiredViewAsType(source, R.id.tbSat2, "field 'repeatWeekly'", ToggleButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // @CallSuper requires any override to call this; copying target to a local and nulling the
    // field first makes a repeat call fail at the check below.
    ActivityAlarmDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields, including both toggle lists, lets the view hierarchy be
    // released even if the activity object lives on.
    target.swAlarm = null;
    target.swRepeats = null;
    target.tvClock = null;
    target.llSilentAlarm = null;
    target.llWatchAlarm = null;
    target.tvLegend = null;
    target.rdRepeatEveryday = null;
    target.rdRepeatWeekly = null;
    target.repeatViews = null;
    target.repeatWeekly = null;

    ((CompoundButton) swAlarmView).setOnCheckedChangeListener(null);
    swAlarmView = null;
    // Each listener removed here captured the activity, so clearing it stops views that outlive
    // the binding from keeping the activity reachable; each private view field is nulled right
    // after.
    tvClockView.setOnClickListener(null);
    tvClockView = null;
    ((CompoundButton) rdRepeatEverydayView).setOnCheckedChangeListener(null);
    rdRepeatEverydayView = null;
    ((CompoundButton) rdRepeatWeeklyView).setOnCheckedChangeListener(null);
    rdRepeatWeeklyView = null;
    tvRepeatEverydaySubView.setOnClickListener(null);
    tvRepeatEverydaySubView = null;
    // Only the toggles ending in 2 had listeners to remove; the repeatViews toggles had none.
    tbSun2View.setOnClickListener(null);
    tbSun2View = null;
    tbMon2View.setOnClickListener(null);
    tbMon2View = null;
    tbTue2View.setOnClickListener(null);
    tbTue2View = null;
    tbWed2View.setOnClickListener(null);
    tbWed2View = null;
    tbThu2View.setOnClickListener(null);
    tbThu2View = null;
    tbFri2View.setOnClickListener(null);
    tbFri2View = null;
    tbSat2View.setOnClickListener(null);
    tbSat2View = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
  }
}
