/*
 * Assigns ActivityRCDetail's pager and tab-strip fields from views found by id, and nulls them
 * again on unbind.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.SlidingTabLayout;

public class ActivityRCDetail_ViewBinding implements Unbinder {
  private ActivityRCDetail target;

  @UiThread
  public ActivityRCDetail_ViewBinding(ActivityRCDetail target) {
    // With no explicit source, views are looked up in the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityRCDetail_ViewBinding(ActivityRCDetail target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityRCDetail target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSlidingTabLayout = null;
  }
}
