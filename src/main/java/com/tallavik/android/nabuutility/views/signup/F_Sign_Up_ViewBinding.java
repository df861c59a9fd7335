/*
 * Binds F_Sign_Up's email, password, terms checkbox and terms text fields to views in its layout,
 * and routes btnNext clicks to nextStep through a debounced listener. unbind may run once; it
 * nulls those fields and detaches the button listener, which is why the button is kept in btnNext.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class F_Sign_Up_ViewBinding implements Unbinder {

    private F_Sign_Up target;

    @UiThread
    public F_Sign_Up_ViewBinding(F_Sign_Up target, View view) {
        this.target = target;

        target.email = Utils.findRequiredViewAsType(view, R.id.etEmail, "field 'email'", EditText.class);
        target.password = Utils.findRequiredViewAsType(view, R.id.etPassword, "field 'password'", EditText.class);
        target.chkTNC = Utils.findRequiredViewAsType(view, R.id.chkTNC, "field 'chkTNC'", CheckBox.class);
        target.tvTNC = Utils.findRequiredViewAsType(view, R.id.tvTNC, "field 'tvTNC'", TextView.class);

        View view2;
        view2 = Utils.findRequiredView(view, R.id.btnNext, "method 'nextStep'");
        this.btnNext = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextStep();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        F_Sign_Up target = this.target;
        // Throws on a second call, because target is cleared just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.email = null;
        target.password = null;
        target.chkTNC = null;
        target.tvTNC = null;

        btnNext.setOnClickListener(null);
        btnNext = null;
    }

    /**
     * This is the only reference to the next button, since the fragment has no field for it.
     */
    private View btnNext;
}
