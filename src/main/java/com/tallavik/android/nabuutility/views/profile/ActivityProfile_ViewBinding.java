/*
 * Connects ActivityProfile's four view fields to views in its layout and routes clicks on
 * imgProfile and tvName, through debouncing listeners, to onAvatarClick and nickName. Each lookup
 * throws if the id is missing or the view has the wrong type. unbind nulls the fields, removes
 * both click listeners and can run only once per binding.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.SlidingTabLayout;

public class ActivityProfile_ViewBinding implements Unbinder {
    private ActivityProfile target;

    private View imgProfileView;
    private View tvNameView;

    /**
     * Binds against the window's decor view, so the content view must already be set;
     * ActivityProfile.onCreate binds right after setContentView.
     */
    @UiThread
    public ActivityProfile_ViewBinding(ActivityProfile target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityProfile_ViewBinding(final ActivityProfile target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.imgProfile, "field 'imgProfile' and method 'onAvatarClick'");
        target.imgProfile = Utils.castView(view, R.id.imgProfile, "field 'imgProfile'", ImageView.class);
        imgProfileView = view;
        // The debouncing listener collapses rapid repeated taps into one onAvatarClick call, so a
        // double tap does not launch two pickers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAvatarClick();
            }
        });
        // findRequiredViewAsType combines the lookup and the type check for fields that have no
        // click method.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
        // The view id tvName fills the field tvNickName; the id and field names differ.
        view = Utils.findRequiredView(source, R.id.tvName, "field 'tvNickName' and method 'nickName'");
        target.tvNickName = Utils.castView(view, R.id.tvName, "field 'tvNickName'", TextView.class);
        tvNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nickName();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The copy lets the fields be cleared after this.target is nulled; a null target means
        // unbind already ran, and that case throws.
        ActivityProfile target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imgProfile = null;
        target.mViewPager = null;
        target.mSlidingTabLayout = null;
        target.tvNickName = null;

        // Removing the listeners drops the anonymous classes' references to the activity, and
        // nulling the views drops these references to them.
        imgProfileView.setOnClickListener(null);
        imgProfileView = null;
        tvNameView.setOnClickListener(null);
        tvNameView = null;
    }
}
