/*
 * Plays an AnimationDrawable, set either as the image or as the background, only while the view is
 * visible and its window has focus. Each hook that can change that condition (a new image
 * resource, a visibility change or a focus change) calls updateAnimationsState, which starts or
 * stops both drawables. animateBlink starts them whatever the visibility or focus.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class AnimatedImageView extends AppCompatImageView {
  public AnimatedImageView(Context context) {
    super(context);
  }

  public AnimatedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void updateAnimationsState() {
    // Both conditions must hold, so losing window focus alone stops the animation.
    boolean playAnimation = getVisibility() == VISIBLE && hasWindowFocus();
    updateAnimationState(getDrawable(), playAnimation);
    updateAnimationState(getBackground(), playAnimation);
  }

  private void updateAnimationState(Drawable drawable, boolean playAnimation) {
    if (drawable == null) {
      return;
    }

    // Drawables of any other kind are left as they are.
    if (drawable instanceof AnimationDrawable) {
      AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
      if (playAnimation) {
        animationDrawable.start();
      } else {
        animationDrawable.stop();
      }
    }
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    updateAnimationsState();
  }

  @Override
  public void setVisibility(int visibility) {
    // This runs before super, so getVisibility() still reports the old value. The start after a
    // change to VISIBLE comes from onVisibilityChanged, which super triggers once the value
    // changes.
    if (visibility == VISIBLE)
      updateAnimationsState();

    super.setVisibility(visibility);
  }

  /**
   * Starts both drawables even when the view is hidden or unfocused; a later visibility or focus
   * event can stop them again.
   */
  public void animateBlink() {
    updateAnimationState(getDrawable(), true);
    updateAnimationState(getBackground(), true);
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // This also fires when an ancestor's visibility changes, so hiding a parent stops the
    // animation.
    updateAnimationsState();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    updateAnimationsState();
  }

  public void clear()
  {
    // Both calls leave no image drawable set; the background is not touched.
    setImageDrawable(null);
    setImageBitmap(null);
  }
}
