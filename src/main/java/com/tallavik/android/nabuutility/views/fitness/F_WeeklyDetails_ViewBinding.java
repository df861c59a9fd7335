/*
 * Assigns the weekly fragment's text views, chart and progress bar from the inflated layout by id,
 * and nulls them on unbind so the fragment no longer holds those views.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.tallavik.android.nabuutility.R;

public class F_WeeklyDetails_ViewBinding implements Unbinder {
  private F_WeeklyDetails target;

  @UiThread
  public F_WeeklyDetails_ViewBinding(F_WeeklyDetails target, View source) {
    this.target = target;

    // Throws naming the field when an id is absent or has the wrong type, so binding fails at once
    // rather than later on a null view.
    target.tvAverage = Utils.findRequiredViewAsType(source, R.id.tvAverage, "field 'tvAverage'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tvRange, "field 'tvRange'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'mChart'", BarChart.class);
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_WeeklyDetails target = this.target;
    // A second unbind throws, since the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAverage = null;
    target.tvRange = null;
    target.tvTotal = null;
    target.mChart = null;
    target.pgBar = null;
  }
}
