/*
 * Binds the rvBadges field of a FragmentBadges to its view in the inflated layout and clears it on
 * unbind, which may be called only once per binding.
 */
package com.tallavik.android.nabuutility.views.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class FragmentBadges_ViewBinding implements Unbinder {
    private FragmentBadges target;

    @UiThread
    public FragmentBadges_ViewBinding(FragmentBadges target, View source) {
        this.target = target;

        target.rvBadges = Utils.findRequiredViewAsType(source, R.id.rvBadges, "field 'rvBadges'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FragmentBadges target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvBadges = null;
    }
}
