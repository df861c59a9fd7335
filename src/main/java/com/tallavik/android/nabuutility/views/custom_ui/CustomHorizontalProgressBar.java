/*
 * A horizontal progress bar made of two child thumb views in a LinearLayout: a taller block whose
 * width is the progress percentage of the bar's width, and a thin bar that fills the rest after a
 * small gap. setProgress and setColor store their value and request a layout. onMeasure, and
 * onDraw as well, recompute both children's sizes from the measured width and push them through
 * init before the children are measured.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomHorizontalProgressBar extends LinearLayout {

  CustomProgressBarThumb mProgressView;
  CustomProgressBarThumb mBarView;

  int mParentWidth = 0;
  int mParentHeight = 0;
  /**
   * Percent of the bar's width; values above 100 are capped at full width.
   */
  int mProgress = 20;
  /**
   * Holds a resolved color int that the thumbs pass to setBackgroundColor. The 0 default is
   * replaced in init by the platform's dark gray.
   */
  int mColorResourcce = 0;

  /**
   * Heights in pixels, which the thumbs use directly as their measured height.
   */
  int mProgressViewHeight = 25;
  int mBarHeight = 4;

  public CustomHorizontalProgressBar(Context context) {
    super(context);
    init(context);
  }

  public CustomHorizontalProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CustomHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    removeAllViews();
    mProgressView = new CustomProgressBarThumb(context);
    mBarView = new CustomProgressBarThumb(context);

    if(mColorResourcce == 0)
      mColorResourcce = getResources().getColor(android.R.color.darker_gray);

    // The progress block is added first, so it sits at the start of the row.
    addView(mProgressView);
    addView(mBarView);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    mParentWidth = MeasureSpec.getSize(widthMeasureSpec);
    mParentHeight = MeasureSpec.getSize(heightMeasureSpec);

    // Example: mProgress 20 on a 500 px bar gives 100 px of progress and 400 px left for the thin
    // bar. A value of 150 gives 750, which is capped to 500 and leaves 0.
    int progressWidth = (mProgress * mParentWidth) / 100;
    progressWidth = progressWidth > mParentWidth ? mParentWidth : progressWidth;
    int leftWidth = mParentWidth - progressWidth;

    mProgressView.init(progressWidth, mProgressViewHeight, mColorResourcce, 0);
    // The thin bar gets a 5 px start margin, so it begins 5 px after the progress block.
    mBarView.init(leftWidth, mBarHeight, mColorResourcce, 5);

    // Runs after the thumbs are configured, so LinearLayout measures them with their new sizes.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Triggers a new measure pass, where the widths are recomputed.
   */
  public void setProgress(int progress) {
    mProgress = progress;
    requestLayout();
  }

  public void setColor(int colorResource) {
    mColorResourcce = colorResource;
    requestLayout();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Recomputed here too; setProgress and setColor request a new layout, as the bar itself draws
    // nothing unless it has a background.
    int progressWidth = (mProgress * mParentWidth) / 100;
    progressWidth = progressWidth > mParentWidth ? mParentWidth : progressWidth;
    int leftWidth = mParentWidth - progressWidth;

    mProgressView.init(progressWidth, mProgressViewHeight, mColorResourcce, 0);
    mBarView.init(leftWidth, mBarHeight, mColorResourcce, 5);

    super.onDraw(canvas);
  }
}
