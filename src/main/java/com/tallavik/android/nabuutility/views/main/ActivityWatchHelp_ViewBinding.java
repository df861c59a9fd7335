/*
 * Connects ActivityWatchHelp's two rows to their click handlers. Each row is required in the
 * layout and gets a debouncing listener that calls onFAQClicked or onWatchClicked. The
 * one-argument constructor uses the window's decor view as the search root. unbind removes both
 * listeners and drops the references, and a second call throws.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityWatchHelp_ViewBinding implements Unbinder {
  private ActivityWatchHelp target;

  private View llFaq;

  private View llWatch;

  @UiThread
  public ActivityWatchHelp_ViewBinding(ActivityWatchHelp target) {
    // The decor view holds the content only after setContentView, so binding must follow it, as in
    // onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityWatchHelp_ViewBinding(final ActivityWatchHelp target, View source) {
    this.target = target;

    View view;
    // Required lookup: binding fails if the layout has no llFaq; the same applies to llWatch
    // below.
    view = Utils.findRequiredView(source, R.id.llFaq, "method 'onFAQClicked'");
    llFaq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFAQClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llWatch, "method 'onWatchClicked'");
    llWatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWatchClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityWatchHelp target = this.target;
    // A cleared target marks the bindings as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    llFaq.setOnClickListener(null);
    llFaq = null;
    llWatch.setOnClickListener(null);
    llWatch = null;
  }
}
