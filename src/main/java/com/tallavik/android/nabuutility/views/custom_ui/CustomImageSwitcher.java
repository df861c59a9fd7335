/*
 * An ImageSwitcher that delays image changes until an animation ends. setImageResource clears the
 * shown image at once and queues the real resource load. One listener, attached to both the in and
 * out animations, drains the queue when either animation ends. Callers can add their own work to
 * the same queue through postAfterAnim.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;

import java.util.LinkedList;
import java.util.Queue;

public class CustomImageSwitcher extends ImageSwitcher {

  public CustomImageSwitcher(Context context) {
    super(context);
  }

  public CustomImageSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * A FIFO of pending work. It is drained only when an animation ends, so queued work stays there
   * until one does.
   */
  private Queue<Runnable> mAfterAnimationQueue = new LinkedList<>();
  private Animation.AnimationListener biDirectionalCustomListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // The in and out animations share this listener, so the queue drains on whichever ends first
      // and the other finds it empty.
      onFadeToBlackEnded();
      // Returns the animation to its initial state so the next switch can start it again.
      animation.reset();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
  };

  public void postAfterAnim(Runnable runnable) {
    mAfterAnimationQueue.add(runnable);
  }

  protected void onFadeToBlackEnded() {
    // Work that a runnable queues while the queue is draining also runs in this loop.
    while (!mAfterAnimationQueue.isEmpty()) {
      mAfterAnimationQueue.remove().run();
    }
  }

  @Override
  public void setInAnimation(Animation inAnimation) {
    // This replaces any listener the caller set on the animation, and a null animation throws
    // here.
    inAnimation.setAnimationListener(biDirectionalCustomListener);
    super.setInAnimation(inAnimation);
  }

  @Override
  public void setOutAnimation(Animation outAnimation) {
    outAnimation.setAnimationListener(biDirectionalCustomListener);
    super.setOutAnimation(outAnimation);
  }

  @Override
  public void setImageResource(final int resid) {
    // Puts an empty drawable on the next view and shows it, which runs the animations. When they
    // end, the queued call sets the real resource through the superclass, which switches views
    // again.
    super.setImageDrawable(null);
    postAfterAnim(new Runnable() {
      @Override
      public void run() {
        // The qualified super call avoids re-entering this override, which would only queue the
        // load again.
        CustomImageSwitcher.super.setImageResource(resid);
      }
    });
  }
}
