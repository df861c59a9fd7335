/*
 * Copies the PIN-entry fragment's message, "not working", action and PIN views into the target's
 * fields, and routes taps on tvNotWorking to target.notWorking(). Each lookup uses a ButterKnife
 * helper that throws if the id is missing from the source view or the view has the wrong type. The
 * constructor does all binding on the UI thread. unbind() clears the fields and the click listener
 * and can run only once.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.PinView;

public class F_SetupPinEntry_ViewBinding implements Unbinder {
  private F_SetupPinEntry target;

  /**
   * Keeps the clickable view so unbind can remove its listener; the fields alone would not let it
   * reach the view once they are nulled.
   */
  private View view2131297054;

  @UiThread
  public F_SetupPinEntry_ViewBinding(final F_SetupPinEntry target, View source) {
    this.target = target;

    View view;
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvNotWorking, "field 'tvNotWorking' and method 'notWorking'");
    target.tvNotWorking = Utils.castView(view, R.id.tvNotWorking, "field 'tvNotWorking'", TextView.class);
    view2131297054 = view;
    // ButterKnife's debouncing listener ignores a tap that comes while an earlier one is still
    // pending, so a double tap calls notWorking once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notWorking();
      }
    });
    target.rlAction = Utils.findRequiredViewAsType(source, R.id.rlAction, "field 'rlAction'", RelativeLayout.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
    // Collects p1 to p4 in that order into one list, dropping nulls; since each lookup is
    // required, the list always holds four views.
    target.pinViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.p1, "field 'pinViews'", PinView.class),
        Utils.findRequiredViewAsType(source, R.id.p2, "field 'pinViews'", PinView.class),
        Utils.findRequiredViewAsType(source, R.id.p3, "field 'pinViews'", PinView.class),
        Utils.findRequiredViewAsType(source, R.id.p4, "field 'pinViews'", PinView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    F_SetupPinEntry target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest makes a second unbind() throw instead of touching views that
    // were already released.
    this.target = null;

    target.tvMessage = null;
    target.tvNotWorking = null;
    target.rlAction = null;
    target.tvAction = null;
    target.pinViews = null;

    view2131297054.setOnClickListener(null);
    view2131297054 = null;
  }
}
