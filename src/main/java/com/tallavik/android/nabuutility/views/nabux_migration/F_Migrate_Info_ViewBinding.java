/*
 * Wires the fragment's btnNext view to F_Migrate_Info.onNext through a debouncing click listener,
 * and removes that listener in unbind.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Migrate_Info_ViewBinding implements Unbinder {
    private F_Migrate_Info target;

    private View btnNextView;

    @UiThread
    public F_Migrate_Info_ViewBinding(final F_Migrate_Info target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no btnNext; the text names the bound method
        // for that error message.
        view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNext'");
        btnNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNext();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared on the first unbind, so a second call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        btnNextView.setOnClickListener(null);
        btnNextView = null;
    }
}
