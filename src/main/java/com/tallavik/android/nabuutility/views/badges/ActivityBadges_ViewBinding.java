/*
 * Wires an ActivityBadges screen to its layout. The constructor looks up three text views and the
 * WeChat share button and stores them in the activity's fields, then attaches debounced click
 * listeners to four share buttons, each calling the matching activity method. Each clicked view is
 * also kept in a field of its own so that unbind can detach its listener. unbind clears the
 * activity's fields and these references, and it may run only once.
 */
package com.tallavik.android.nabuutility.views.badges;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityBadges_ViewBinding implements Unbinder {
  private ActivityBadges target;

  /**
   * Held only so unbind can remove this button's click listener; the three view fields below serve
   * the same purpose for their buttons.
   */
  private View view7f090085;

  private View view7f090084;

  private View view7f090083;

  private View view7f090082;

  @UiThread
  public ActivityBadges_ViewBinding(ActivityBadges target) {
    // Binds against the window's decor view, so the activity's content must already be set;
    // otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityBadges_ViewBinding(final ActivityBadges target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has another type,
    // and the description string goes into that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvCongrats = Utils.findRequiredViewAsType(source, R.id.tvCongrats, "field 'tvCongrats'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
    // This button gets both a field and a click handler, so it is found once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.btnShareWeChat, "field 'btnShareWeChat' and method 'onShareWeChat'");
    target.btnShareWeChat = Utils.castView(view, R.id.btnShareWeChat, "field 'btnShareWeChat'", ImageButton.class);
    view7f090085 = view;
    // The debouncing listener drops repeat clicks that come in quick succession, so a double tap
    // runs onShareWeChat once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareWeChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareTwitter, "method 'onShareClickTwitter'");
    view7f090084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClickTwitter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareOthers, "method 'onShareOthers'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareOthers();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareFB, "method 'onShareClickFB'");
    view7f090082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClickFB();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityBadges target = this.target;
    // A second unbind throws here instead of writing to a target that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCongrats = null;
    target.tvSubTitle = null;
    target.btnShareWeChat = null;

    // Removing the listeners drops the anonymous classes' hold on the activity through the
    // captured target.
    view7f090085.setOnClickListener(null);
    view7f090085 = null;
    view7f090084.setOnClickListener(null);
    view7f090084 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
    view7f090082.setOnClickListener(null);
    view7f090082 = null;
  }
}
