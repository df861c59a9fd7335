/*
 * Binds the fragment's progress bar, summary texts and bar chart from an inflated view, and clears
 * them again on unbind.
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

public class F_MonthlyDetails_ViewBinding implements Unbinder
{
  private F_MonthlyDetails target;

  @UiThread
  public F_MonthlyDetails_ViewBinding(F_MonthlyDetails target, View source)
  {
    this.target = target;

    // Each lookup fails with an error that names the field if the id is missing or belongs to
    // another view type.
    target.pgBar = Utils.findRequiredViewAsType(source, R.id.pgBar, "field 'pgBar'", ProgressBar.class);
    target.tvAverage = Utils.findRequiredViewAsType(source, R.id.tvAverage, "field 'tvAverage'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tvRange, "field 'tvRange'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'mChart'", BarChart.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    F_MonthlyDetails target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.pgBar = null;
    target.tvAverage = null;
    target.tvRange = null;
    target.tvTotal = null;
    target.mChart = null;
  }
}
