/*
 * ButterKnife binding for the fitness summary screen: it finds the sticky-header list view and
 * stores it in the activity's field. unbind clears that field and throws if called twice.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.StickyHeaderListView;

public class ActivityFitnessSummary_ViewBinding implements Unbinder {
  private ActivityFitnessSummary target;

  @UiThread
  public ActivityFitnessSummary_ViewBinding(ActivityFitnessSummary target) {
    // Without an explicit root view, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFitnessSummary_ViewBinding(ActivityFitnessSummary target, View source) {
    this.target = target;

    // ButterKnife fails with an exception if the view is missing or is not a StickyHeaderListView.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", StickyHeaderListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFitnessSummary target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
  }
}
