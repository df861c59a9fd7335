/*
 * Connects ActivityRemoteGuide's Done button to onDoneClick through a debounced click listener;
 * unbind detaches that listener and throws if called a second time.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityRemoteGuide_ViewBinding implements Unbinder {
  private ActivityRemoteGuide target;

  private View btnDoneView;

  @UiThread
  public ActivityRemoteGuide_ViewBinding(ActivityRemoteGuide target) {
    // Views are looked up under the window's decor view, which only holds the button after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityRemoteGuide_ViewBinding(final ActivityRemoteGuide target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks btnDone; the string names the handler in that error.
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityRemoteGuide target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener releases its reference to the activity.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
