/*
 * ButterKnife binding for the day pager screen: the constructor finds the pager in the window's
 * decor view, or in a given root, and stores it in the activity's field. unbind clears that field,
 * and a second call throws.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.CustomViewPager;

public class ActivityFitnessDay_Land_ViewBinding implements Unbinder {
  private ActivityFitnessDay_Land target;

  @UiThread
  public ActivityFitnessDay_Land_ViewBinding(ActivityFitnessDay_Land target) {
    // Without an explicit root view, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFitnessDay_Land_ViewBinding(ActivityFitnessDay_Land target, View source) {
    this.target = target;

    // ButterKnife fails with an exception if the view is missing or is not a CustomViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFitnessDay_Land target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
