/*
 * Fills F_MeetYourDevice's title, name and image fields from the inflated view, checking each one
 * against its expected widget class. Next taps are forwarded to setup through a debounced
 * listener. unbind nulls those fields and detaches the listener, and it may run only once.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_MeetYourDevice_ViewBinding implements Unbinder {
  private F_MeetYourDevice target;

  private View btnNext;

  @UiThread
  public F_MeetYourDevice_ViewBinding(F_MeetYourDevice target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or if the view is not of the given class.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tvDeviceName, "field 'tvDeviceName'", TextView.class);
    target.imgCable = Utils.findRequiredViewAsType(source, R.id.imgCable, "field 'imgCable'", ImageView.class);
    target.imgDevice = Utils.findRequiredViewAsType(source, R.id.imgDevice, "field 'imgDevice'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'setup'");
    btnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    F_MeetYourDevice target = this.target;
    // A repeated unbind throws here, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDeviceName = null;
    target.imgCable = null;
    target.imgDevice = null;

    // Detaches the listener so taps no longer reach the fragment.
    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
