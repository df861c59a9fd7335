/*
 * Assigns F_DeviceNotFound's two panel views from the inflated fragment view and wires Try Again
 * to tryAgain through a debounced listener. unbind clears the panel fields and detaches the
 * listener.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_DeviceNotFound_ViewBinding implements Unbinder {
  private F_DeviceNotFound target;

  private View btnTryAgain;

  @UiThread
  public F_DeviceNotFound_ViewBinding(F_DeviceNotFound target, View source) {
    this.target = target;

    View view;
    // A plain lookup with no type check, because the target fields are declared as View.
    target.llNotWorking = Utils.findRequiredView(source, R.id.llNotWorking, "field 'llNotWorking'");
    target.llMultipleDeviceFound = Utils.findRequiredView(source, R.id.llMultipleDeviceFound, "field 'llMultipleDeviceFound'");
    view = Utils.findRequiredView(source, R.id.btnTryAgain, "method 'tryAgain'");
    btnTryAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgain();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    F_DeviceNotFound target = this.target;
    // Throws on a second unbind, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llNotWorking = null;
    target.llMultipleDeviceFound = null;

    // Detaches the listener so taps no longer reach the fragment.
    btnTryAgain.setOnClickListener(null);
    btnTryAgain = null;
  }
}
