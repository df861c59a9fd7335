package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Number field that refuses any input that would put its value above the range's maximum.
 */
public class RangedEditText extends AppCompatEditText {

    public RangedEditText(Context context) {
        super(context);
    }

    public RangedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Values below min can still be typed, since they may be the start of a valid number; the
     * screens check the minimum when they save.
     */
    public void setRange(int min, float max) {
        setFilters(new InputFilter[]{rangeFilter(max)});
    }

    /**
     * Rejects an edit whose resulting text is a number above max. Text that is not a number yet,
     * such as "" or ".", is let through.
     */
    static InputFilter rangeFilter(final float max) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                try {
                    if (Float.parseFloat(result) > max)
                        return "";
                } catch (NumberFormatException e) {
                    // not a number yet
                }
                return null;
            }
        };
    }
}
