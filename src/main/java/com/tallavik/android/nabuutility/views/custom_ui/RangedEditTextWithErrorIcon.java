package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

/**
 * Ranged number field that shows errors as the icon of the EditTextWithCustomError attributes,
 * like CustomEditText.
 */
public class RangedEditTextWithErrorIcon extends CustomEditText {

    public RangedEditTextWithErrorIcon(Context context) {
        super(context);
    }

    public RangedEditTextWithErrorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangedEditTextWithErrorIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same rule as RangedEditText.setRange: only the maximum is enforced while typing.
     */
    public void setRange(int min, float max) {
        setFilters(new InputFilter[]{RangedEditText.rangeFilter(max)});
    }
}
