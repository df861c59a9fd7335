/*
 * Connects ActivityManuallySetWatch to its layout: it looks up the required views, stores them in
 * the activity's fields and routes the row and Save clicks to the activity's handler methods. The
 * second constructor does all the work from any root view, and the first uses the window's decor
 * view as that root. unbind may run only once; it clears the activity's fields and detaches every
 * click listener it set.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityManuallySetWatch_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ActivityManuallySetWatch target;

  /**
   * This field and the five after it keep the clicked views so unbind can remove their listeners.
   */
  private View view7f090080;

  private View view7f090212;

  private View view7f090210;

  private View view7f09021b;

  private View view7f090214;

  private View view7f090213;

  @UiThread
  public ActivityManuallySetWatch_ViewBinding(ActivityManuallySetWatch target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityManuallySetWatch_ViewBinding(final ActivityManuallySetWatch target, View source) {
    this.target = target;

    View view;
    // Each lookup fails when the view is missing or has the wrong type; the quoted text names the
    // field in that error.
    target.tvWatchDate = Utils.findRequiredViewAsType(source, R.id.tvWatchDate, "field 'tvWatchDate'", TextView.class);
    target.tvWatchTime = Utils.findRequiredViewAsType(source, R.id.tvWatchTime, "field 'tvWatchTime'", TextView.class);
    target.tvTimeFormatStatus = Utils.findRequiredViewAsType(source, R.id.tvTimeFormatStatus, "field 'tvTimeFormatStatus'", TextView.class);
    target.tvWatchTimeZone = Utils.findRequiredViewAsType(source, R.id.tvWatchTimeZone, "field 'tvWatchTimeZone'", TextView.class);
    target.tvWorldTime = Utils.findRequiredViewAsType(source, R.id.tvWorldTime, "field 'tvWorldTime'", TextView.class);
    // The Save button is looked up once and used both for the btnSave field and for its click
    // handler.
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    view7f090080 = view;
    // The debouncing listener drops a click that follows another too closely, so rapid taps do not
    // save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.rlSetWatchTime, "method 'onWatchTimeClick'");
    view7f090212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWatchTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSetWatchDate, "method 'onWatchDateClick'");
    view7f090210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWatchDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlTimeFormat, "method 'onTimeFormatClick'");
    view7f09021b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeFormatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSetWorldTime, "method 'onWorldTimeClick'");
    view7f090214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorldTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSetWatchTimeZone, "method 'onWatchTimeZoneClick'");
    view7f090213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWatchTimeZoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityManuallySetWatch target = this.target;
    // A second call throws instead of clearing already-cleared bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWatchDate = null;
    target.tvWatchTime = null;
    target.tvTimeFormatStatus = null;
    target.tvWatchTimeZone = null;
    target.tvWorldTime = null;
    target.btnSave = null;
    target.pgBar = null;

    // Removing the listeners drops the views' references to the activity's handlers.
    view7f090080.setOnClickListener(null);
    view7f090080 = null;
    view7f090212.setOnClickListener(null);
    view7f090212 = null;
    view7f090210.setOnClickListener(null);
    view7f090210 = null;
    view7f09021b.setOnClickListener(null);
    view7f09021b = null;
    view7f090214.setOnClickListener(null);
    view7f090214 = null;
    view7f090213.setOnClickListener(null);
    view7f090213 = null;
  }
}
