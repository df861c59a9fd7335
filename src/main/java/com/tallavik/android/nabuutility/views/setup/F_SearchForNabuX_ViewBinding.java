/*
 * Binds F_SearchForNabuX to its inflated layout. The constructor finds each required view by id,
 * casts it to the declared type and stores it in the fragment's fields, including the two
 * AnimatedImageView fields and the plain ImageView. It also sends debounced clicks on rlAction to
 * nextStep. unbind nulls every field and removes the click listener; calling it a second time
 * throws.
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
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_SearchForNabuX_ViewBinding implements Unbinder {
  private F_SearchForNabuX target;

  private View rlActionView;

  @UiThread
  public F_SearchForNabuX_ViewBinding(final F_SearchForNabuX target, View source) {
    this.target = target;

    View view;
    // The same rlAction view fills the btnAction field and takes the click listener, so it is kept
    // in rlActionView for unbind.
    view = Utils.findRequiredView(source, R.id.rlAction, "field 'btnAction' and method 'nextStep'");
    target.btnAction = Utils.castView(view, R.id.rlAction, "field 'btnAction'", RelativeLayout.class);
    rlActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'tvAction'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // img2 and img1 must be AnimatedImageView in the layout, or the cast check fails with the
    // given field name.
    target.imgView2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'imgView2'", AnimatedImageView.class);
    target.imgView1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'imgView1'", AnimatedImageView.class);
    target.imgView3 = Utils.findRequiredViewAsType(source, R.id.img3, "field 'imgView3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_SearchForNabuX target = this.target;
    // target is set to null on the first unbind, which is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAction = null;
    target.tvAction = null;
    target.progressBar = null;
    target.tvTitle = null;
    target.imgView2 = null;
    target.imgView1 = null;
    target.imgView3 = null;

    // Detaching the listener means the view no longer calls into the fragment after unbind.
    rlActionView.setOnClickListener(null);
    rlActionView = null;
  }
}
