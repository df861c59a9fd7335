/*
 * Binds the fragment's five views and the btnExpand click for ButterKnife. The constructor looks
 * each view up in the inflated layout and assigns it to the fragment field, then attaches a
 * debouncing click listener that calls close(). unbind nulls those fields and detaches the
 * listener, and throws if called a second time.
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

public class F_DailyDetails_ViewBinding implements Unbinder {
  private F_DailyDetails target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View btnExpandView;

  @UiThread
  public F_DailyDetails_ViewBinding(final F_DailyDetails target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type. The quoted text names the field
    // in that error.
    target.mChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'mChart'", BarChart.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnExpand, "field 'btnExpand' and method 'close'");
    target.btnExpand = Utils.castView(view, R.id.btnExpand, "field 'btnExpand'", ImageButton.class);
    btnExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.imgStar = Utils.findRequiredViewAsType(source, R.id.imgStar, "field 'imgStar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_DailyDetails target = this.target;
    // target doubles as the bound flag, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChart = null;
    target.tvTotal = null;
    target.tvDate = null;
    target.btnExpand = null;
    target.imgStar = null;

    btnExpandView.setOnClickListener(null);
    btnExpandView = null;
  }
}
