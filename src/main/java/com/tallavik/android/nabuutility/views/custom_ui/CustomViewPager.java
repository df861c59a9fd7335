package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that leaves touches on the page's child with the given id, such as a chart, to that
 * child instead of turning them into a page swipe.
 */
public class CustomViewPager extends ViewPager {

    private int mChildId = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildId(int childId) {
        mChildId = childId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mChildId != 0) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i).findViewById(mChildId);
                // Pages off screen have no visible rect, so only the shown page counts.
                if (child != null && child.getGlobalVisibleRect(rect)
                        && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
