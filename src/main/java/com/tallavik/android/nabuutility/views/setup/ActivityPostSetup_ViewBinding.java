/*
 * Binds ActivityPostSetup's image view and Done button to the activity's view tree, and undoes
 * that binding in unbind. The button's listener forwards clicks to onSetupDone, and
 * DebouncingOnClickListener drops rapid repeat taps.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityPostSetup_ViewBinding implements Unbinder {
  private ActivityPostSetup target;

  private View btnDone;

  @UiThread
  public ActivityPostSetup_ViewBinding(ActivityPostSetup target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityPostSetup_ViewBinding(final ActivityPostSetup target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing, and the message names the field or method that needed it.
    target.imgBand = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imgBand'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onSetupDone'");
    btnDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupDone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityPostSetup target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBand = null;

    // Removing the listener stops clicks from reaching the released activity.
    btnDone.setOnClickListener(null);
    btnDone = null;
  }
}
