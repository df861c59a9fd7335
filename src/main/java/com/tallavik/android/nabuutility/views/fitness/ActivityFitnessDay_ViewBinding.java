/*
 * ButterKnife binding for the daily fitness screen. It looks up the date, unit and value texts,
 * the bar chart, the star image and the expand button, and stores each in the activity's fields.
 * The expand button gets a debounced click listener that calls onExpand. unbind clears every
 * field, detaches that listener and throws if it was already called.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.tallavik.android.nabuutility.R;

public class ActivityFitnessDay_ViewBinding implements Unbinder {
  private ActivityFitnessDay target;

  /**
   * Keeps the expand button as a plain View so unbind can still remove its listener after the
   * typed field on the activity has been set to null.
   */
  private View btnExpandView;

  @UiThread
  public ActivityFitnessDay_ViewBinding(ActivityFitnessDay target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFitnessDay_ViewBinding(final ActivityFitnessDay target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    View view;
    // The button is found once as a View and cast separately, so the same reference serves both
    // the typed field and the click listener.
    view = Utils.findRequiredView(source, R.id.btnExpand, "field 'btnExpand' and method 'onExpand'");
    target.btnExpand = Utils.castView(view, R.id.btnExpand, "field 'btnExpand'", ImageButton.class);
    btnExpandView = view;
    // ButterKnife's debouncing listener drops clicks that come in quick succession, so onExpand is
    // not triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpand();
      }
    });
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'mChart'", BarChart.class);
    target.imgStar = Utils.findRequiredViewAsType(source, R.id.imgStar, "field 'imgStar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFitnessDay target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.btnExpand = null;
    target.tvUnit = null;
    target.tvValue = null;
    target.mChart = null;
    target.imgStar = null;

    // Detaching the listener drops its reference to the activity.
    btnExpandView.setOnClickListener(null);
    btnExpandView = null;
  }
}
