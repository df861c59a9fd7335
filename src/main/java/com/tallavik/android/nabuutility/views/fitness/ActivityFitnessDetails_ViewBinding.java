/*
 * ButterKnife binding for the fitness details screen: the constructor looks up the view pager and
 * the sliding tab strip in the decor view or a given root and stores them in the activity's
 * fields. unbind clears both fields and throws if it has already been called.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.SlidingTabLayout;

public class ActivityFitnessDetails_ViewBinding implements Unbinder {
  private ActivityFitnessDetails target;

  @UiThread
  public ActivityFitnessDetails_ViewBinding(ActivityFitnessDetails target) {
    // Without an explicit root view, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFitnessDetails_ViewBinding(ActivityFitnessDetails target, View source) {
    this.target = target;

    // ButterKnife fails with an exception if either view is missing or has the wrong type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFitnessDetails target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSlidingTabLayout = null;
  }
}
