/*
 * Binds F_Restart_BT's btnNext and rlAction fields from the view tree and routes btnNext clicks,
 * debounced, to onNextClicked; unbind nulls both fields and removes the click listener.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Restart_BT_ViewBinding implements Unbinder {
    private F_Restart_BT target;

    private View btnNextView;

    @UiThread
    public F_Restart_BT_ViewBinding(final F_Restart_BT target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click method; it throws if the id is absent
        // from the layout.
        view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
        // castView throws if the view with this id is not a Button.
        target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
        btnNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClicked();
            }
        });
        target.rlAction = Utils.findRequiredView(source, R.id.rlAction, "field 'rlAction'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fields be cleared after this.target is nulled, which marks the
        // binding as used so a second call throws.
        F_Restart_BT target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnNext = null;
        target.rlAction = null;

        btnNextView.setOnClickListener(null);
        btnNextView = null;
    }
}
