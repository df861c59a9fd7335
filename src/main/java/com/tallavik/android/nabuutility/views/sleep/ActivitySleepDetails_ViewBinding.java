/*
 * Looks up each sleep-details view in a root view, stores it in the matching field of the
 * activity, and sends taps on two of them to activity methods. The constructor and unbind() are a
 * pair. The constructor fills the fields and attaches the listeners. unbind() nulls the same
 * fields and detaches the listeners, and it may run only once.
 */
package com.tallavik.android.nabuutility.views.sleep;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.CustomViewPager;

/**
 * Binds the pager, chart, range selector and summary views of ActivitySleepDetails, and sends
 * taps on the collapse button and the type label to collapse() and onTypeClick().
 */
public class ActivitySleepDetails_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which then uses that null to refuse a second call.
   */
  private ActivitySleepDetails target;

  /**
   * Kept only so unbind() can remove the click listener from this view.
   */
  private View btnCollapseView;

  private View tvTypeView;

  @UiThread
  public ActivitySleepDetails_ViewBinding(ActivitySleepDetails target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySleepDetails_ViewBinding(final ActivitySleepDetails target, View source) {
    this.target = target;

    View view;
    // Throws with the given description if the id is missing from the layout, so an out-of-date
    // layout fails here rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.btnCollapse, "field 'btnCollapse' and method 'collapse'");
    target.btnCollapse = Utils.castView(view, R.id.btnCollapse, "field 'btnCollapse'", ImageButton.class);
    btnCollapseView = view;
    // ButterKnife's debouncing listener drops a second tap that arrives before the first one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collapse();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", CustomViewPager.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'mChart'", BarChart.class);
    target.rgLength = Utils.findRequiredViewAsType(source, R.id.rgLength, "field 'rgLength'", RadioGroup.class);
    target.tvAverage = Utils.findRequiredViewAsType(source, R.id.tvAverage, "field 'tvAverage'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tvRange, "field 'tvRange'", TextView.class);
    target.llSummary = Utils.findRequiredViewAsType(source, R.id.llSummary, "field 'llSummary'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvType, "field 'tvType' and method 'onTypeClick'");
    target.tvType = Utils.castView(view, R.id.tvType, "field 'tvType'", TextView.class);
    tvTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTypeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySleepDetails target = this.target;
    // A second unbind() call ends here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCollapse = null;
    target.viewPager = null;
    target.mChart = null;
    target.rgLength = null;
    target.tvAverage = null;
    target.tvRange = null;
    target.llSummary = null;
    target.tvType = null;

    btnCollapseView.setOnClickListener(null);
    btnCollapseView = null;
    tvTypeView.setOnClickListener(null);
    tvTypeView = null;
  }
}
