/*
 * Connects ActivityTimeZonePicker's annotated fields and click handlers to its layout. The
 * constructor finds each required view under the source view. It casts the four minute buttons and
 * the label and stores them into the activity's fields. Each clickable view gets a debouncing
 * listener that forwards to the matching handler; the plus and minus buttons get a listener only,
 * with no field. Every clickable view is also kept here, so unbind can detach its listener and
 * drop each reference, after which the binding cannot be used again.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityTimeZonePicker_ViewBinding implements Unbinder {
  private ActivityTimeZonePicker target;

  private View btn00View;

  private View btn15View;

  private View btn30View;

  private View btn45View;

  private View btnPlusView;

  private View btnMinusView;

  @UiThread
  public ActivityTimeZonePicker_ViewBinding(ActivityTimeZonePicker target) {
    // With no explicit source, views are looked up under the activity window's decor view, so this
    // must run after setContentView has filled it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityTimeZonePicker_ViewBinding(final ActivityTimeZonePicker target, View source) {
    this.target = target;

    View view;
    // The description string only names the field and method involved; ButterKnife puts it in the
    // exception it throws when the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.btn00, "field 'btn00' and method 'on00Click'");
    target.btn00 = Utils.castView(view, R.id.btn00, "field 'btn00'", Button.class);
    btn00View = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap runs on00Click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on00Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn15, "field 'btn15' and method 'on15Click'");
    target.btn15 = Utils.castView(view, R.id.btn15, "field 'btn15'", Button.class);
    btn15View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on15Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn30, "field 'btn30' and method 'on30Click'");
    target.btn30 = Utils.castView(view, R.id.btn30, "field 'btn30'", Button.class);
    btn30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on30Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn45, "field 'btn45' and method 'on45Click'");
    target.btn45 = Utils.castView(view, R.id.btn45, "field 'btn45'", Button.class);
    btn45View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on45Click();
      }
    });
    // The label only fills a field and gets no listener, so no view is kept for it and unbind just
    // clears the field.
    target.tvTimeZone = Utils.findRequiredViewAsType(source, R.id.tvTimeZone, "field 'tvTimeZone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPlus, "method 'onPlusClick'");
    btnPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMinus, "method 'onMinusClick'");
    btnMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinusClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityTimeZonePicker target = this.target;
    // A second call to unbind fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn00 = null;
    target.btn15 = null;
    target.btn30 = null;
    target.btn45 = null;
    target.tvTimeZone = null;

    // Listeners are removed from the kept views so those views no longer forward clicks to the
    // activity.
    btn00View.setOnClickListener(null);
    btn00View = null;
    btn15View.setOnClickListener(null);
    btn15View = null;
    btn30View.setOnClickListener(null);
    btn30View = null;
    btn45View.setOnClickListener(null);
    btn45View = null;
    btnPlusView.setOnClickListener(null);
    btnPlusView = null;
    btnMinusView.setOnClickListener(null);
    btnMinusView = null;
  }
}
