/*
 * Wires the summary screen's layout into a FragmentSummary. The constructor looks up each required
 * child of source, stores it in a field of target, and attaches click listeners that forward taps
 * to target's handler methods. Each view that gets a listener is also kept in a field of this
 * object, so that unbind can detach the listener later. The constructor must run with the inflated
 * root before unbind is called, and unbind may run only once: a second call throws.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class FragmentSummary_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private FragmentSummary target;

  /**
   * Each of these View fields holds one view that has a click listener, so that unbind can remove
   * it. Views bound only as fields on target are not kept here.
   */
  private View view7f0902ea;

  private View view7f090207;

  private View view7f0901f9;

  private View view7f09013f;

  private View view7f090138;

  private View view7f090219;

  private View view7f0901f2;

  private View view7f0901fb;

  private View view7f0901ec;

  private View view7f090216;

  /**
   * Every lookup is required. If an id is missing, or a view has the wrong class, an exception
   * ends the constructor and target is left partly bound.
   */
  @UiThread
  public FragmentSummary_ViewBinding(final FragmentSummary target, View source) {
    this.target = target;

    // Reused holder. When a view needs both a typed field and a listener, it is found once as a
    // plain View, cast for the field, and then stored untyped for unbind.
    View view;
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.srLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    // The description text only goes into the error thrown when R.id.tvDate is absent. It names
    // both the field and the handler, so the failure shows everything that depends on the view.
    view = Utils.findRequiredView(source, R.id.tvDate, "field 'tvDate' and method 'onDateClicked'");
    target.tvDate = Utils.castView(view, R.id.tvDate, "field 'tvDate'", TextView.class);
    view7f0902ea = view;
    // The anonymous listener captures target, so the fragment stays reachable from this view until
    // unbind removes the listener. The debouncing base class filters rapid repeat taps before it
    // calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDateClicked();
      }
    });
    // rlNoDevice is stored as a plain View, so no cast is needed. Tapping it calls addNewDevice.
    view = Utils.findRequiredView(source, R.id.rlNoDevice, "field 'rlNoDevice' and method 'addNewDevice'");
    target.rlNoDevice = view;
    view7f090207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addNewDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDevice, "field 'rlDevice' and method 'onDeviceClicked'");
    target.rlDevice = view;
    view7f0901f9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeviceClicked();
      }
    });
    target.imgDevice = Utils.findRequiredViewAsType(source, R.id.imgDevice, "field 'imgDevice'", ImageView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tvDeviceName, "field 'tvDeviceName'", TextView.class);
    target.tvConnectionStatus = Utils.findRequiredViewAsType(source, R.id.tvConnectionStatus, "field 'tvConnectionStatus'", TextView.class);
    target.imgSync = Utils.findRequiredViewAsType(source, R.id.imgSync, "field 'imgSync'", ImageView.class);
    // The server status icon also serves as the sync button. Its taps go to onSyncBtnClicked, not
    // to a handler named after the field.
    view = Utils.findRequiredView(source, R.id.imgServerStatus, "field 'imgServerStatus' and method 'onSyncBtnClicked'");
    target.imgServerStatus = Utils.castView(view, R.id.imgServerStatus, "field 'imgServerStatus'", ImageView.class);
    view7f09013f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSyncBtnClicked();
      }
    });
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
    target.rlError = Utils.findRequiredViewAsType(source, R.id.rlError, "field 'rlError'", RelativeLayout.class);
    // Field and id names differ here (tvError comes from tvErrorMessage). They also differ for
    // tvDistanceUnit (tvDistanceGoal) and tvSleepGoals (tvSleepGoal) below. A rename on either
    // side must be matched in this lookup.
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tvErrorMessage, "field 'tvError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgError, "field 'imgError' and method 'onErrorIconClicked'");
    target.imgError = Utils.castView(view, R.id.imgError, "field 'imgError'", ImageView.class);
    view7f090138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onErrorIconClicked();
      }
    });
    // Steps, distance, calories and active minutes each get an icon, a value text, a goal text and
    // a ProgressBar, and distance also gets a unit text. Sleep has only text views.
    target.imgSteps = Utils.findRequiredViewAsType(source, R.id.imgSteps, "field 'imgSteps'", ImageView.class);
    target.tvSteps = Utils.findRequiredViewAsType(source, R.id.tvSteps, "field 'tvSteps'", TextView.class);
    target.sbSteps = Utils.findRequiredViewAsType(source, R.id.sbSteps, "field 'sbSteps'", ProgressBar.class);
    target.tvStepGoals = Utils.findRequiredViewAsType(source, R.id.tvStepGoals, "field 'tvStepGoals'", TextView.class);
    target.imgDistance = Utils.findRequiredViewAsType(source, R.id.imgDistance, "field 'imgDistance'", ImageView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvDistanceGoals = Utils.findRequiredViewAsType(source, R.id.tvDistanceGoals, "field 'tvDistanceGoals'", TextView.class);
    target.tvDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tvDistanceGoal, "field 'tvDistanceUnit'", TextView.class);
    target.sbDistance = Utils.findRequiredViewAsType(source, R.id.sbDistance, "field 'sbDistance'", ProgressBar.class);
    target.imgCalories = Utils.findRequiredViewAsType(source, R.id.imgCalories, "field 'imgCalories'", ImageView.class);
    target.tvCalories = Utils.findRequiredViewAsType(source, R.id.tvCalories, "field 'tvCalories'", TextView.class);
    target.tvCaloriesGoals = Utils.findRequiredViewAsType(source, R.id.tvCaloriesGoals, "field 'tvCaloriesGoals'", TextView.class);
    target.sbCalories = Utils.findRequiredViewAsType(source, R.id.sbCalories, "field 'sbCalories'", ProgressBar.class);
    target.imgActive = Utils.findRequiredViewAsType(source, R.id.imgActive, "field 'imgActive'", ImageView.class);
    target.tvActive = Utils.findRequiredViewAsType(source, R.id.tvActive, "field 'tvActive'", TextView.class);
    target.tvActiveGoals = Utils.findRequiredViewAsType(source, R.id.tvActiveGoals, "field 'tvActiveGoals'", TextView.class);
    target.sbActive = Utils.findRequiredViewAsType(source, R.id.sbActive, "field 'sbActive'", ProgressBar.class);
    target.tvSleep = Utils.findRequiredViewAsType(source, R.id.tvSleep, "field 'tvSleep'", TextView.class);
    target.tvSleepError = Utils.findRequiredViewAsType(source, R.id.tvSleepError, "field 'tvSleepError'", TextView.class);
    target.tvSleepGoals = Utils.findRequiredViewAsType(source, R.id.tvSleepGoal, "field 'tvSleepGoals'", TextView.class);
    // The bg views are bound as plain Views with no cast, so any view class in the layout
    // satisfies them.
    target.bgSteps = Utils.findRequiredView(source, R.id.bgSteps, "field 'bgSteps'");
    target.bgDistance = Utils.findRequiredView(source, R.id.bgDistance, "field 'bgDistance'");
    target.bgCalories = Utils.findRequiredView(source, R.id.bgCalories, "field 'bgCalories'");
    target.bgActiveMin = Utils.findRequiredView(source, R.id.bgActiveMin, "field 'bgActiveMin'");
    target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
    // rlSteps and the containers after it are looked up only to attach handlers. The fragment has
    // no field for them, so the matching view7f field is their only reference here.
    view = Utils.findRequiredView(source, R.id.rlSteps, "method 'onStepsClick'");
    view7f090219 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStepsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlCalories, "method 'onCaloriesClick'");
    view7f0901f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCaloriesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDistance, "method 'onDistanceClick'");
    view7f0901fb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDistanceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlActiveMins, "method 'onActiveMinsClick'");
    view7f0901ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActiveMinsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSleep, "method 'onSleepClick'");
    view7f090216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSleepClick();
      }
    });
  }

  /**
   * Marked CallSuper, so a subclass that overrides this must still call it. Without it, the
   * fragment's fields and the listeners stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentSummary target = this.target;
    // Guards against a second call, since the first call left this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so even if a later step throws, the binding already counts as
    // unbound and cannot be unbound again.
    this.target = null;

    target.swipeLayout = null;
    target.tvDate = null;
    target.rlNoDevice = null;
    target.rlDevice = null;
    target.imgDevice = null;
    target.tvDeviceName = null;
    target.tvConnectionStatus = null;
    target.imgSync = null;
    target.imgServerStatus = null;
    target.pgBar = null;
    target.rlError = null;
    target.tvError = null;
    target.imgError = null;
    target.imgSteps = null;
    target.tvSteps = null;
    target.sbSteps = null;
    target.tvStepGoals = null;
    target.imgDistance = null;
    target.tvDistance = null;
    target.tvDistanceGoals = null;
    target.tvDistanceUnit = null;
    target.sbDistance = null;
    target.imgCalories = null;
    target.tvCalories = null;
    target.tvCaloriesGoals = null;
    target.sbCalories = null;
    target.imgActive = null;
    target.tvActive = null;
    target.tvActiveGoals = null;
    target.sbActive = null;
    target.tvSleep = null;
    target.tvSleepError = null;
    target.tvSleepGoals = null;
    target.bgSteps = null;
    target.bgDistance = null;
    target.bgCalories = null;
    target.bgActiveMin = null;
    target.tvBattery = null;

    // Removing each listener drops the view's link back to the fragment captured by the anonymous
    // listener. These fields are used without null checks, which assumes the constructor finished.
    view7f0902ea.setOnClickListener(null);
    view7f0902ea = null;
    view7f090207.setOnClickListener(null);
    view7f090207 = null;
    view7f0901f9.setOnClickListener(null);
    view7f0901f9 = null;
    view7f09013f.setOnClickListener(null);
    view7f09013f = null;
    view7f090138.setOnClickListener(null);
    view7f090138 = null;
    view7f090219.setOnClickListener(null);
    view7f090219 = null;
    view7f0901f2.setOnClickListener(null);
    view7f0901f2 = null;
    view7f0901fb.setOnClickListener(null);
    view7f0901fb = null;
    view7f0901ec.setOnClickListener(null);
    view7f0901ec = null;
    view7f090216.setOnClickListener(null);
    view7f090216 = null;
  }
}
