/*
 * Binds the views of an F_YearlyDetails instance from an inflated layout and clears them again.
 * The constructor looks up each required id in the source view and stores the cast result on the
 * target. unbind nulls those same fields and drops the target, so it can run only once per
 * binding.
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

public class F_YearlyDetails_ViewBinding implements Unbinder {
  private F_YearlyDetails target;

  @UiThread
  public F_YearlyDetails_ViewBinding(F_YearlyDetails target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type; the string names
    // the field in that error message.
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
    target.tvAverage = Utils.findRequiredViewAsType(source, R.id.tvAverage, "field 'tvAverage'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tvRange, "field 'tvRange'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'mChart'", BarChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_YearlyDetails target = this.target;
    // A second unbind call throws here, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pgBar = null;
    target.tvAverage = null;
    target.tvRange = null;
    target.tvTotal = null;
    target.mChart = null;
  }
}
