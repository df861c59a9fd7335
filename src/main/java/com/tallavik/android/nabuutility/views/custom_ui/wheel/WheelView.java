/*
 * Draws a list of drawables as a vertical wheel and lets a drag change which one is current.
 * onTouchEvent turns finger movement into mScrollOffset and steps mCurrentItem each time the
 * offset passes half an item height, and onDraw places up to five items around the view's centre,
 * shifted by that offset. Listeners hear onScrollingStarted on touch down and onScrollingFinished
 * on release or cancel, after which the current item is settled for that drag. The offset is reset
 * to zero on release, so the wheel snaps to the current item.
 */
package com.tallavik.android.nabuutility.views.custom_ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of images. Dragging up or down turns it one image per item height; the image in
 * the middle is the current item, with its neighbours faded above and below.
 */
public class WheelView extends View {

    /**
     * The height is split into this many slots, so a 300-pixel view gives 100-pixel items.
     */
    private static final int VISIBLE_ITEMS = 3;

    /**
     * Empty until setImageResource; while empty, touches are refused and nothing is drawn.
     */
    private Drawable[] mItems = new Drawable[0];
    private int mCurrentItem = 0;
    /**
     * How far the wheel is dragged past the current item, in pixels; positive is downwards.
     */
    private float mScrollOffset = 0;
    /**
     * Y of the previous touch event, so each move adds only the distance since the last one.
     */
    private float mLastTouchY;
    private boolean mScrolling = false;

    private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The wheel's items, one drawable resource each.
     */
    public void setImageResource(int[] resIds) {
        mItems = new Drawable[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            // mutate gives each drawable its own state, so the alpha set in onDraw does not carry
            // over to other users of the same resource.
            mItems[i] = ContextCompat.getDrawable(getContext(), resIds[i]).mutate();
        }
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Index values outside the items are clamped to the first or last item.
     */
    public void setCurrentItem(int index) {
        // With no items this still gives 0, since min(index, -1) is raised to 0.
        mCurrentItem = Math.max(0, Math.min(index, mItems.length - 1));
        mScrollOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemHeight() {
        // Integer division, so a 301-pixel view still gives 100-pixel items.
        return getHeight() / VISIBLE_ITEMS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mItems.length == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The wheel keeps the drag even inside a scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastTouchY = event.getY();
                mScrolling = true;
                for (OnWheelScrollListener listener : mScrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's travel since the last event; dragging down 30 pixels raises
                // the offset by 30.
                mScrollOffset += event.getY() - mLastTouchY;
                mLastTouchY = event.getY();
                int itemHeight = getItemHeight();
                // Each time the offset passes half an item, the wheel moves back one item and the
                // offset drops by a full item: with 100-pixel items an offset of 60 becomes the
                // previous item and -40. The loops cover fast drags that cross several items in
                // one event.
                while (mScrollOffset > itemHeight / 2f && mCurrentItem > 0) {
                    mCurrentItem--;
                    mScrollOffset -= itemHeight;
                }
                while (mScrollOffset < -itemHeight / 2f && mCurrentItem < mItems.length - 1) {
                    mCurrentItem++;
                    mScrollOffset += itemHeight;
                }
                // No turning past the first or last item.
                if ((mCurrentItem == 0 && mScrollOffset > 0) || (mCurrentItem == mItems.length - 1 && mScrollOffset < 0))
                    mScrollOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drops any partial drag, so the wheel always comes to rest exactly on the current
                // item.
                mScrollOffset = 0;
                invalidate();
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        if (itemHeight == 0)
            return;
        int centerX = getWidth() / 2;
        // Centre of the current item, moved along with the drag.
        float centerY = getHeight() / 2f + mScrollOffset;
        // Two items either side of the current one; with 3 slots the outer pair lie outside the
        // view until a drag brings them in.
        for (int i = mCurrentItem - 2; i <= mCurrentItem + 2; i++) {
            if (i < 0 || i >= mItems.length || mItems[i] == null)
                continue;
            Drawable item = mItems[i];
            // Items are square, sized to the smaller of the slot height and the view width.
            int size = Math.min(itemHeight, getWidth());
            int top = (int) (centerY + (i - mCurrentItem) * itemHeight - size / 2f);
            item.setBounds(centerX - size / 2, top, centerX + size / 2, top + size);
            item.setAlpha(i == mCurrentItem ? 255 : 96);
            item.draw(canvas);
        }
    }
}
