/*
 * A clickable text span that is always underlined and takes a custom color once setColor is given
 * a value other than -1.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan{

  /**
   * -1 means no color was set. As an ARGB int, -1 is opaque white, so passing white also leaves
   * the paint color unchanged.
   */
  private int color = -1;

  public void setColor(int color)
  {
    this.color = color;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    ds.setUnderlineText(true);
    if(color != -1)
      ds.setColor(color);
  }
}
