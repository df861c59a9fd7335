/*
 * Fills the viewpager field of a FragmentDashboard from the inflated view, and sets it back to
 * null on unbind.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

/**
 * Binds the dashboard's view pager to its field.
 */
public class FragmentDashboard_ViewBinding implements Unbinder {
  private FragmentDashboard target;

  @UiThread
  public FragmentDashboard_ViewBinding(FragmentDashboard target, View source) {
    this.target = target;

    // Throws, naming the field, when the id is absent or the view is not a ViewPager.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDashboard target = this.target;
    // Unbinding twice is an error, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
  }
}
