/*
 * Wires ActivityWelcome's views by looking up each required id under a source view and assigning
 * the result to the activity's fields. The sign-in and join buttons get debounced click listeners
 * that call gotoSignIn and gotoJoin. unbind reverses this by nulling those fields and detaching
 * both listeners, and it can run only once per binding.
 */
package com.tallavik.android.nabuutility.views.welcome;

import android.view.View;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityWelcome_ViewBinding implements Unbinder {
    /**
     * Held until unbind; the two click views are kept so their listeners can be detached there.
     */
    private ActivityWelcome target;

    private View signInClickView;
    private View joinClickView;

    @UiThread
    public ActivityWelcome_ViewBinding(ActivityWelcome target) {
        // Uses the window's decor view as the search root, so ids are looked up across the whole
        // content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityWelcome_ViewBinding(final ActivityWelcome target, View source) {
        this.target = target;
        // The lookup fails with an error containing this description string if the id is not in
        // the layout.
        View view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btnSignIn' and method 'gotoSignIn'");
        target.btnSignIn = Utils.castView(view, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
        this.signInClickView = view;
        // DebouncingOnClickListener filters rapid repeated clicks before forwarding them to
        // doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoSignIn();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnJoin, "field 'btnJoin' and method 'gotoJoin'");
        target.btnJoin = Utils.castView(view, R.id.btnJoin, "field 'btnJoin'", Button.class);
        this.joinClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoJoin();
            }
        });
        // The remaining views have no click handlers and are only looked up and cast to their
        // field types.
        target.imgSwitcher = Utils.findRequiredViewAsType(source, R.id.imgSwitcher, "field 'imgSwitcher'", ImageSwitcher.class);
        target.allDistance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'allDistance'", LinearLayout.class);
        target.allSteps = Utils.findRequiredViewAsType(source, R.id.steps, "field 'allSteps'", LinearLayout.class);
        target.allSleep = Utils.findRequiredViewAsType(source, R.id.sleep, "field 'allSleep'", LinearLayout.class);
        target.allCalories = Utils.findRequiredViewAsType(source, R.id.calories, "field 'allCalories'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ActivityWelcome target = this.target;
        // Target is cleared first, so a second unbind call hits this check and throws instead of
        // nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSignIn = null;
        target.btnJoin = null;
        target.imgSwitcher = null;
        target.allDistance = null;
        target.allSteps = null;
        target.allSleep = null;
        target.allCalories = null;

        this.signInClickView.setOnClickListener(null);
        this.signInClickView = null;
        this.joinClickView.setOnClickListener(null);
        this.joinClickView = null;
    }
}
