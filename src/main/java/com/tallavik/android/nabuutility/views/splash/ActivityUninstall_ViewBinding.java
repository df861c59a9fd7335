/*
 * Connects ActivityUninstall's views: it finds tvUninstall and btnNext under a root view, stores
 * the text view in the activity's field, and attaches click listeners that call uninstall and
 * next. unbind undoes this once, clearing the field and both listeners, and throws if it is called
 * again.
 */
package com.tallavik.android.nabuutility.views.splash;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityUninstall_ViewBinding implements Unbinder {
  private ActivityUninstall target;

  private View tvUninstallView;
  private View btnNextView;

  @UiThread
  public ActivityUninstall_ViewBinding(ActivityUninstall target) {
    // The one-argument form searches from the window's decor view, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityUninstall_ViewBinding(final ActivityUninstall target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method that need this id, for the failure raised
    // when the view is missing.
    view = Utils.findRequiredView(source, R.id.tvUninstall, "field 'tvUninstall' and method 'uninstall'");
    target.tvUninstall = Utils.castView(view, R.id.tvUninstall, "field 'tvUninstall'", TextView.class);
    tvUninstallView = view;
    // A debouncing listener ignores a repeat click that arrives before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uninstall();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'next'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityUninstall target = this.target;
    // Target is nulled before the views are released, so a second unbind call hits this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUninstall = null;

    tvUninstallView.setOnClickListener(null);
    tvUninstallView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
