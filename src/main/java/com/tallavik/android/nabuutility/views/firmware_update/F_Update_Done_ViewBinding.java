package com.tallavik.android.nabuutility.views.firmware_update;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

/**
 * Connects F_Update_Done's subtitle, button and image fields and its Next handler to views in the
 * fragment's inflated view, and unbind detaches them. The Next button serves as both the btnNext
 * field and the click target. It is looked up once, cast to Button, and kept in btnNextView so
 * unbind can remove its listener.
 */
public class F_Update_Done_ViewBinding implements Unbinder {
  private F_Update_Done target;

  private View btnNextView;

  @UiThread
  public F_Update_Done_ViewBinding(final F_Update_Done target, View source) {
    this.target = target;

    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
    // A single required lookup serves both the field and the click method; the quoted text names
    // both in any error.
    View view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNext'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    // Rapid repeat taps are filtered, so the host's onUpdateSoftwareDone runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imgView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F_Update_Done target = this.target;
    // Because target is nulled first, calling unbind twice throws on the second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSubTitle = null;
    target.btnNext = null;
    target.imgView = null;

    // The listener holds target, so it is removed together with the stored view.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
