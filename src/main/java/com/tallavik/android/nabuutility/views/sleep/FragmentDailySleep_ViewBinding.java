/*
 * ButterKnife view binding for FragmentDailySleep: the constructor fills the fragment's six view
 * fields from the inflated layout, and unbind clears them again, so the two run in that order,
 * once each.
 */
package com.tallavik.android.nabuutility.views.sleep;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.tallavik.android.nabuutility.R;

public class FragmentDailySleep_ViewBinding implements Unbinder {
  private FragmentDailySleep target;

  /**
   * Each lookup fails at bind time if the id is missing from the layout or holds a view of another
   * type, rather than leaving a field null.
   */
  @UiThread
  public FragmentDailySleep_ViewBinding(FragmentDailySleep target, View source) {
    this.target = target;

    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tvStart, "field 'tvStart'", TextView.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tvEnd, "field 'tvEnd'", TextView.class);
    target.tvCurrentDate = Utils.findRequiredViewAsType(source, R.id.tvCurrentDate, "field 'tvCurrentDate'", TextView.class);
    target.tvSleepDuration = Utils.findRequiredViewAsType(source, R.id.tvSleepDuration, "field 'tvSleepDuration'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'mChart'", BarChart.class);
    target.tvNoMeasurement = Utils.findRequiredViewAsType(source, R.id.tvNoMeasurement, "field 'tvNoMeasurement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this.target first makes a second unbind throw instead of repeating; the fragment's
    // view fields are then set to null.
    FragmentDailySleep target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStart = null;
    target.tvEnd = null;
    target.tvCurrentDate = null;
    target.tvSleepDuration = null;
    target.mChart = null;
    target.tvNoMeasurement = null;
  }
}
