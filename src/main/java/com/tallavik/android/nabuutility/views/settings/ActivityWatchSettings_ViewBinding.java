/*
 * Connects ActivityWatchSettings to its views in one pass over the layout. Required lookups fill
 * its fields and attach listeners that forward to its handlers. The five views that get listeners
 * are also kept here, so unbind can detach them after clearing the target's fields. unbind runs
 * once; a second call throws.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

/**
 * Binds the fields of ActivityWatchSettings, routes the two switches' checked changes and the
 * row and error-bar taps to its handlers. rlWorldTime gets a click handler only, no field.
 */
public class ActivityWatchSettings_ViewBinding implements Unbinder {
  private ActivityWatchSettings target;

  private View swWatchTimeView;

  private View swChimeView;

  private View rlSetWatchManuallyView;

  private View rlErrorView;

  private View rlWorldTimeView;

  @UiThread
  public ActivityWatchSettings_ViewBinding(ActivityWatchSettings target) {
    // The decor view holds the whole content, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityWatchSettings_ViewBinding(final ActivityWatchSettings target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing, and castView fails when the view is not a
    // SwitchCompat; each names the field in its error.
    view = Utils.findRequiredView(source, R.id.swWatchTime, "field 'swWatchTime' and method 'onWatchTimeCheckChange'");
    target.swWatchTime = Utils.castView(view, R.id.swWatchTime, "field 'swWatchTime'", SwitchCompat.class);
    swWatchTimeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // Checked-change listeners are not debounced and fire on every state change, including one
      // made by setChecked from code, so the handler also runs when the activity sets the switch
      // itself.
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the switch's new checked state.
        target.onWatchTimeCheckChange(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.swChime, "field 'swChime' and method 'onChimeClicked'");
    target.swChime = Utils.castView(view, R.id.swChime, "field 'swChime'", SwitchCompat.class);
    swChimeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChimeClicked(p1);
      }
    });
    // One lookup serves both the field and the click handler for this row.
    view = Utils.findRequiredView(source, R.id.rlSetWatchManually, "field 'rlSetWatchManually' and method 'onSetWatchManually'");
    target.rlSetWatchManually = Utils.castView(view, R.id.rlSetWatchManually, "field 'rlSetWatchManually'", RelativeLayout.class);
    rlSetWatchManuallyView = view;
    // Row taps go through DebouncingOnClickListener, which ignores further debounced taps until
    // the main thread has handled its next message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetWatchManually();
      }
    });
    target.tvWorldTimeStatus = Utils.findRequiredViewAsType(source, R.id.tvWorldTimeStatus, "field 'tvWorldTimeStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlError, "field 'rlError' and method 'onErrorClicked'");
    target.rlError = Utils.castView(view, R.id.rlError, "field 'rlError'", RelativeLayout.class);
    rlErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrorClicked();
      }
    });
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tvErrorMessage, "field 'tvErrorMessage'", TextView.class);
    target.imgError = Utils.findRequiredViewAsType(source, R.id.imgError, "field 'imgError'", ImageView.class);
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
    // These three are bound as plain View with no cast, so any view type in the layout fits.
    target.vDisableWorldTime = Utils.findRequiredView(source, R.id.vDisableWorldTime, "field 'vDisableWorldTime'");
    target.vDisableSetWatchManually = Utils.findRequiredView(source, R.id.vDisableSetWatchManually, "field 'vDisableSetWatchManually'");
    target.vDisable = Utils.findRequiredView(source, R.id.vDisable, "field 'vDisable'");
    // This row is looked up only to attach the handler; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.rlWorldTime, "method 'onWorldTime'");
    rlWorldTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorldTime();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityWatchSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's fields are cleared first, then the five kept views lose their listeners; the
    // switches are cast back to CompoundButton because they were stored as plain View.
    target.swWatchTime = null;
    target.swChime = null;
    target.rlSetWatchManually = null;
    target.tvWorldTimeStatus = null;
    target.rlError = null;
    target.tvErrorMessage = null;
    target.imgError = null;
    target.pgBar = null;
    target.vDisableWorldTime = null;
    target.vDisableSetWatchManually = null;
    target.vDisable = null;

    ((CompoundButton) swWatchTimeView).setOnCheckedChangeListener(null);
    swWatchTimeView = null;
    ((CompoundButton) swChimeView).setOnCheckedChangeListener(null);
    swChimeView = null;
    rlSetWatchManuallyView.setOnClickListener(null);
    rlSetWatchManuallyView = null;
    rlErrorView.setOnClickListener(null);
    rlErrorView = null;
    rlWorldTimeView.setOnClickListener(null);
    rlWorldTimeView = null;
  }
}
