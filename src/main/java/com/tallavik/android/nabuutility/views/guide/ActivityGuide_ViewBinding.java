/*
 * Binds the required flHolder frame of an ActivityGuide to its llHolder field and clears it on
 * unbind. The one-argument constructor searches the activity's whole window decor view, so the
 * layout must already be set or the required lookup throws.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityGuide_ViewBinding implements Unbinder {
  private ActivityGuide target;

  @UiThread
  public ActivityGuide_ViewBinding(ActivityGuide target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityGuide_ViewBinding(ActivityGuide target, View source) {
    this.target = target;

    target.llHolder = Utils.findRequiredViewAsType(source, R.id.flHolder, "field 'llHolder'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityGuide target = this.target;
    // Unbinding twice throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHolder = null;
  }
}
