/*
 * An EditText that shows an error only as an icon in the right compound drawable slot, with no
 * message popup. The icon comes from the EditTextWithCustomError styleable in XML. Any text change
 * clears the error by removing the icon.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.tallavik.android.nabuutility.R;

public class CustomEditText extends AppCompatEditText {

  Drawable mErrorIcon;

  public CustomEditText(Context context) {
    super(context);
    init(context, null);
  }

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithCustomError);
    // index 2 of EditTextWithCustomError holds the custom error icon
    if (attributes.hasValue(2)) {
      mErrorIcon = attributes.getDrawable(2);
    }
    // Returns the TypedArray to the shared pool; the drawable has already been read out of it.
    attributes.recycle();
  }

  @Override
  public void setError(CharSequence error) {
    if (error == null) {
      setError(null, null);
    } else {
      Drawable dr = mErrorIcon;

      if (dr != null) {
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would draw
        // at zero size.
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
      }

      // When no icon attribute was given, dr is null, so an error removes the compound drawables
      // but shows nothing.
      setError(error, dr);
    }
  }

  @Override
  public void setError(CharSequence error, Drawable icon) {
    // The message text is dropped. The icon replaces all four compound drawables, which clears the
    // left, top and bottom ones too.
    setCompoundDrawables(null, null, icon, null);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    // Any edit, whether typed or from setText, clears the error icon.
    setError(null);
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
  }
}
