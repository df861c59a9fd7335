/*
 * Connects an F_Music instance to its layout. The constructor looks up seven required views from a
 * source view and stores them in the target's fields, then attaches debounced click listeners to
 * the instruction text and to the three action rows. unbind reverses this, and the four View
 * fields are kept so that it can remove those listeners later.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Music_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind sees null and throws.
   */
  private F_Music target;

  private View view7f090308;

  private View view7f0901e9;

  private View view7f0901ea;

  private View view7f0901eb;

  @UiThread
  public F_Music_ViewBinding(final F_Music target, View source) {
    this.target = target;

    View view;
    target.imgAction1 = Utils.findRequiredViewAsType(source, R.id.imgAction1, "field 'imgAction1'", ImageView.class);
    target.tvAction1 = Utils.findRequiredViewAsType(source, R.id.tvAction1, "field 'tvAction1'", TextView.class);
    target.imgAction2 = Utils.findRequiredViewAsType(source, R.id.imgAction2, "field 'imgAction2'", ImageView.class);
    target.tvAction2 = Utils.findRequiredViewAsType(source, R.id.tvAction2, "field 'tvAction2'", TextView.class);
    target.imgAction3 = Utils.findRequiredViewAsType(source, R.id.imgAction3, "field 'imgAction3'", ImageView.class);
    target.tvAction3 = Utils.findRequiredViewAsType(source, R.id.tvAction3, "field 'tvAction3'", TextView.class);
    // tvInstruction is both a bound field and a click source, so it is looked up once, then cast,
    // and the same View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvInstruction, "field 'tvInstruction' and method 'onInstructionClicked'");
    target.tvInstruction = Utils.castView(view, R.id.tvInstruction, "field 'tvInstruction'", TextView.class);
    view7f090308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstructionClicked();
      }
    });
    // The three action rows share onClick and pass on the clicked view, so the target must tell
    // them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.rlAction1, "method 'onClick'");
    view7f0901e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAction2, "method 'onClick'");
    view7f0901ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAction3, "method 'onClick'");
    view7f0901eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    F_Music target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgAction1 = null;
    target.tvAction1 = null;
    target.imgAction2 = null;
    target.tvAction2 = null;
    target.imgAction3 = null;
    target.tvAction3 = null;
    target.tvInstruction = null;

    // Removing the listeners from the stored views stops them from calling into the released
    // target after unbind.
    view7f090308.setOnClickListener(null);
    view7f090308 = null;
    view7f0901e9.setOnClickListener(null);
    view7f0901e9 = null;
    view7f0901ea.setOnClickListener(null);
    view7f0901ea = null;
    view7f0901eb.setOnClickListener(null);
    view7f0901eb = null;
  }
}
