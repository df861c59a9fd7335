/*
 * Binds the navigation drawer's layout into a NavigationDrawerFragment. The constructor finds each
 * required view under source, assigns the fragment's fields, and points every clickable entry at
 * the fragment's single onClick(View). Views that carry a listener are also held here so unbind
 * can detach them. unbind clears the fragment's fields and these listeners, and may be called only
 * once.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment. unbind sets it to null, so a second unbind throws.
   */
  private NavigationDrawerFragment target;

  /**
   * One slot for each clickable view, ten in all, used only by unbind to remove the listeners.
   */
  private View view7f0902e9;

  private View view7f090302;

  private View view7f0902ee;

  private View view7f090310;

  private View view7f09037d;

  private View view7f090313;

  private View view7f090304;

  private View view7f0902b8;

  private View view7f0902cd;

  private View view7f090209;

  /**
   * Every lookup is required. If the drawer layout lacks one of these ids, or holds a view of a
   * different class there, construction fails with an exception.
   */
  @UiThread
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvDashboard, "field 'tvDashboard' and method 'onClick'");
    target.tvDashboard = Utils.castView(view, R.id.tvDashboard, "field 'tvDashboard'", TextView.class);
    view7f0902e9 = view;
    // Every listener passes clickedView through to the same onClick. That method receives the
    // tapped view and is the one place where the entries are told apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGoals, "field 'tvGoals' and method 'onClick'");
    target.tvGoals = Utils.castView(view, R.id.tvGoals, "field 'tvGoals'", TextView.class);
    view7f090302 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDevices, "field 'tvDevices' and method 'onClick'");
    target.tvDevices = Utils.castView(view, R.id.tvDevices, "field 'tvDevices'", TextView.class);
    view7f0902ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The field tvLogout is bound from the id tvLogOut. Field and id spellings also differ for
    // tvMarketPlace and tvMarketplace below, and each side must keep its exact spelling.
    view = Utils.findRequiredView(source, R.id.tvLogOut, "field 'tvLogout' and method 'onClick'");
    target.tvLogout = Utils.castView(view, R.id.tvLogOut, "field 'tvLogout'", TextView.class);
    view7f090310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The v views are bound as plain Views with no listener and no cast, separate from the text
    // entries that handle clicks.
    target.vDashboard = Utils.findRequiredView(source, R.id.vDashboard, "field 'vDashboard'");
    target.vGoals = Utils.findRequiredView(source, R.id.vGoals, "field 'vGoals'");
    target.vDevices = Utils.findRequiredView(source, R.id.vDevices, "field 'vDevices'");
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.imgProfile = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgProfile'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvWeChat, "field 'tvWeChat' and method 'onClick'");
    target.tvWeChat = Utils.castView(view, R.id.tvWeChat, "field 'tvWeChat'", TextView.class);
    view7f09037d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMarketplace, "field 'tvMarketPlace' and method 'onClick'");
    target.tvMarketPlace = Utils.castView(view, R.id.tvMarketplace, "field 'tvMarketPlace'", TextView.class);
    view7f090313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHelp, "field 'tvHelp' and method 'onClick'");
    target.tvHelp = Utils.castView(view, R.id.tvHelp, "field 'tvHelp'", TextView.class);
    view7f090304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAbout, "field 'tvAbout' and method 'onClick'");
    target.tvAbout = Utils.castView(view, R.id.tvAbout, "field 'tvAbout'", TextView.class);
    view7f0902b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.svBase = Utils.findRequiredViewAsType(source, R.id.svBase, "field 'svBase'", ScrollView.class);
    // vBadges is bound without a listener, while its companion tvBadges, bound next, forwards taps
    // to onClick.
    target.vBadges = Utils.findRequiredView(source, R.id.vBadges, "field 'vBadges'");
    view = Utils.findRequiredView(source, R.id.tvBadges, "field 'tvBadges' and method 'onClick'");
    target.tvBadges = Utils.castView(view, R.id.tvBadges, "field 'tvBadges'", TextView.class);
    view7f0902cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The profile row is clickable but has no field on the fragment, so view7f090209 is its only
    // reference. The id is spelled rlProflie, and the layout must use that exact spelling.
    view = Utils.findRequiredView(source, R.id.rlProflie, "method 'onClick'");
    view7f090209 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Sets target to null first, then nulls all sixteen view fields of the fragment, then removes
   * and releases the ten listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second call throws, because the first one set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDashboard = null;
    target.tvGoals = null;
    target.tvDevices = null;
    target.tvLogout = null;
    target.vDashboard = null;
    target.vGoals = null;
    target.vDevices = null;
    target.tvUserName = null;
    target.imgProfile = null;
    target.tvWeChat = null;
    target.tvMarketPlace = null;
    target.tvHelp = null;
    target.tvAbout = null;
    target.svBase = null;
    target.vBadges = null;
    target.tvBadges = null;

    // Clearing each listener drops the view's reference to the fragment held by the anonymous
    // listener. These fields are used without null checks, which assumes the constructor ran to
    // completion.
    view7f0902e9.setOnClickListener(null);
    view7f0902e9 = null;
    view7f090302.setOnClickListener(null);
    view7f090302 = null;
    view7f0902ee.setOnClickListener(null);
    view7f0902ee = null;
    view7f090310.setOnClickListener(null);
    view7f090310 = null;
    view7f09037d.setOnClickListener(null);
    view7f09037d = null;
    view7f090313.setOnClickListener(null);
    view7f090313 = null;
    view7f090304.setOnClickListener(null);
    view7f090304 = null;
    view7f0902b8.setOnClickListener(null);
    view7f0902b8 = null;
    view7f0902cd.setOnClickListener(null);
    view7f0902cd = null;
    view7f090209.setOnClickListener(null);
    view7f090209 = null;
  }
}
