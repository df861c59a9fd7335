/*
 * Attaches ActivityActivities to its layout. Four required views go into the activity's fields,
 * and the rlAction row gets a debounced click that calls onActionClick. unbind clears those fields
 * and the listener.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobeta.android.dslv.DragSortListView;
import com.tallavik.android.nabuutility.R;

public class ActivityActivities_ViewBinding implements Unbinder {
  private ActivityActivities target;

  private View view7f0901e8;

  @UiThread
  public ActivityActivities_ViewBinding(ActivityActivities target) {
    // Without an explicit root, views are searched from the activity window's decor view, so the
    // content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityActivities_ViewBinding(final ActivityActivities target, View source) {
    this.target = target;

    View view;
    target.lv = Utils.findRequiredViewAsType(source, R.id.lvActivities, "field 'lv'", DragSortListView.class);
    target.imgMusicControl = Utils.findRequiredViewAsType(source, R.id.imgMusicControl, "field 'imgMusicControl'", ImageView.class);
    target.tvMusicControlText = Utils.findRequiredViewAsType(source, R.id.tvMusicControlText, "field 'tvMusicControlText'", TextView.class);
    target.swClockActive = Utils.findRequiredViewAsType(source, R.id.swClockActive, "field 'swClockActive'", SwitchCompat.class);
    // rlAction is bound only for its click, so none of the activity's fields receives it.
    view = Utils.findRequiredView(source, R.id.rlAction, "method 'onActionClick'");
    view7f0901e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityActivities target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.imgMusicControl = null;
    target.tvMusicControlText = null;
    target.swClockActive = null;

    // The row view is kept in view7f0901e8 so that its listener, which refers to the activity, can
    // be removed here.
    view7f0901e8.setOnClickListener(null);
    view7f0901e8 = null;
  }
}
