/*
 * A plain colored block whose size, background color and start margin come from init, not from its
 * layout spec. onMeasure applies those values, ignoring the parent's measure specs, and rewrites
 * the block's LinearLayout params only when they differ, so a parent LinearLayout places it with
 * the given margin.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CustomProgressBarThumb extends LinearLayout {

  int color = 0;
  int height = 2;
  int width = 0;
  int marginStart = 0;

  public CustomProgressBarThumb(Context context) {
    super(context);
  }

  public CustomProgressBarThumb(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomProgressBarThumb(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Stores the values for the next measure. invalidate does not remeasure, so the values take
   * effect on a layout pass, as CustomHorizontalProgressBar provides from its own onMeasure.
   */
  public void init(int width, int height, int color, int gap) {
    this.width = width;
    this.height = height;
    this.color = color;
    this.marginStart = gap;

    invalidate();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The color is applied during measure, so a new color shows only after a layout pass.
    setBackgroundColor(color);
    setMeasuredDimension(width, height);
    ViewGroup.LayoutParams current = getLayoutParams();
    // setLayoutParams requests another layout, so the params are replaced only when a value has
    // changed.
    if (!(current instanceof LayoutParams) || current.width != width || current.height != height
        || ((LayoutParams) current).getMarginStart() != marginStart) {
      LayoutParams params = new LayoutParams(width, height);
      params.setMarginStart(marginStart);
      setLayoutParams(params);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  protected void onDraw(Canvas canvas) {
    // Runs whenever the block draws, since onMeasure always gives it a background, and reapplies
    // the same size and margin as onMeasure.
    LayoutParams params = new LayoutParams(width, height);
    params.setMarginStart(marginStart);
    setMeasuredDimension(width, height);
    setLayoutParams(params);

    super.onDraw(canvas);
  }
}
