/*
 * Connects F_SearchForDevice to its inflated layout. The constructor finds each required view by
 * id, casts it and stores it in the fragment's package-private fields, then sends clicks on
 * rlAction to nextStep. unbind undoes all of this and may run only once.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_SearchForDevice_ViewBinding implements Unbinder {
  private F_SearchForDevice target;

  private View rlActionView;

  @UiThread
  public F_SearchForDevice_ViewBinding(final F_SearchForDevice target, View source) {
    this.target = target;

    View view;
    // rlAction is both the btnAction field and the click source. The description string names them
    // in the error raised when the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.rlAction, "field 'btnAction' and method 'nextStep'");
    target.btnAction = Utils.castView(view, R.id.rlAction, "field 'btnAction'", RelativeLayout.class);
    rlActionView = view;
    // The debouncing listener drops rapid repeat taps before it calls nextStep.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'tvAction'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
    target.imgDevice = Utils.findRequiredViewAsType(source, R.id.imgDevice, "field 'imgDevice'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_SearchForDevice target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAction = null;
    target.tvAction = null;
    target.progressBar = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.imgDevice = null;

    // Removing the listener stops the view from holding a path back to the fragment.
    rlActionView.setOnClickListener(null);
    rlActionView = null;
  }
}
