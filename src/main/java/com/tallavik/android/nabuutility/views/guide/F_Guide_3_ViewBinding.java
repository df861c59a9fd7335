/*
 * Binds F_Guide_3's two animated images and its background as optional fields, and wires the
 * required btnNext view to next() with a debouncing listener. unbind nulls those fields, detaches
 * the listener and drops the target; calling it again throws.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_Guide_3_ViewBinding implements Unbinder {
  private F_Guide_3 target;

  private View btnNextView;

  @UiThread
  public F_Guide_3_ViewBinding(final F_Guide_3 target, View source) {
    this.target = target;

    // Optional lookups leave a field null when its id is not in the inflated layout, so the
    // fragment must check a field before using it.
    target.aImg1 = Utils.findOptionalViewAsType(source, R.id.aImg1, "field 'aImg1'", AnimatedImageView.class);
    target.aImg2 = Utils.findOptionalViewAsType(source, R.id.aImg2, "field 'aImg2'", AnimatedImageView.class);
    target.imgBackground = Utils.findOptionalViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
    View view;
    // The button has no field; the lookup is kept only to attach the click listener and to remove
    // it later.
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
    F_Guide_3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aImg1 = null;
    target.aImg2 = null;
    target.imgBackground = null;

    // Removing the listener stops a late click from calling next on a fragment whose bindings are
    // gone.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
