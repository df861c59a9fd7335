/*
 * Connects ActivityFeedback's annotated view fields and its submit click handler to views found
 * under a source view, and unbind undoes that connection. The one-argument constructor searches
 * the activity's window decor view. The submit button is looked up once, cast to Button for
 * btnSend, and also kept in btnSubmitView so unbind can remove its listener.
 */
package com.tallavik.android.nabuutility.views.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tallavik.android.nabuutility.R;

public class ActivityFeedback_ViewBinding implements Unbinder {
  private ActivityFeedback target;

  private View btnSubmitView;

  @UiThread
  public ActivityFeedback_ViewBinding(ActivityFeedback target) {
    // The decor view is the root of the window, so every view in the activity's layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFeedback_ViewBinding(final ActivityFeedback target, View source) {
    this.target = target;

    // Required lookups fail when the id is missing or has the wrong type; the quoted text names
    // the field in that error.
    target.rdGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup1, "field 'rdGroup'", RadioGroup.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSend' and method 'onSendButtonClicked'");
    target.btnSend = Utils.castView(view, R.id.btnSubmit, "field 'btnSend'", Button.class);
    btnSubmitView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a fast double tap does not start
    // two submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClicked();
      }
    });
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFeedback target = this.target;
    // target is cleared first, so a second unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rdGroup = null;
    target.etComment = null;
    target.btnSend = null;
    target.tvMessage = null;

    // The listener holds target, so removing it drops that last reference.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
