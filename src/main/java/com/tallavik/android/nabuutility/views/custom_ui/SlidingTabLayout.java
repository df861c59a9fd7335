/*
 * Builds a horizontal, scrollable row of text tabs from a ViewPager's adapter and keeps it in step
 * with the pager. setViewPager clears the strip, registers an InternalViewPagerListener on the
 * pager and fills the strip with one clickable TextView per page, and tapping a tab calls
 * setCurrentItem on that pager. As the pager scrolls, the listener hands position and offset to
 * TabStrip to redraw its indicator, scrolls the whole layout to that tab, and then forwards the
 * event to the optional outside listener. The colorizer and the outside listener are read only
 * when the strip draws or an event arrives, so they can be set before or after setViewPager.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page title, a tap selects the page, and an indicator
 * under the tabs follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * TabStrip asks for this colour on every draw, passing the selected position, and uses dark
     * grey when no colorizer is set.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of this scroll view; it holds the tab views and draws the indicator, so its
     * width is what scrolls.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Optional; while null, page events stop at the internal listener.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the viewport width, so weighted tabs fill the view when
        // they fit.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mTabColorizer = tabColorizer;
        // Redraws at once so the new colour shows without waiting for the next scroll.
        mTabStrip.invalidate();
    }

    /**
     * Listener for the pager's page changes; the tab strip listens to the pager itself and passes
     * every change on to it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * One tab per page, sharing the width equally.
     */
    public void setViewPager(ViewPager viewPager) {
        // The adapter must already be set on the pager; with 4 pages each tab, weighted 1, gets a
        // quarter of the width.
        setViewPager(viewPager, viewPager.getAdapter().getCount());
    }

    /**
     * Each tab gets 1/tabsAcross of the width.
     */
    public void setViewPager(ViewPager viewPager, int tabsAcross) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // Each tab is added with width 0 and weight 1, so a weight sum of 3 with 5 pages makes
        // each tab a third of the width and the last two lie past the edge, reachable by
        // scrolling.
        mTabStrip.setWeightSum(tabsAcross);
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // 12 dp in pixels for the current screen density, used on all four sides of each tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setAllCaps(true);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));
            // A final copy, so each click listener keeps its own index rather than the loop
            // variable.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Puts the indicator under the pager's current page straight away, with no offset, before
        // any scroll event arrives.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Aligns the tab's left edge with the view's left edge, moved on by the share of the
            // tab the pager has travelled: offset 0.5 on a 200-pixel tab scrolls 100 pixels
            // further. HorizontalScrollView.scrollTo keeps the value within the child's width.
            int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator and the scroll position are fed the same position and offset, so they
            // move together.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Nothing is done here for the selection itself; the indicator follows onPageScrolled
            // only.
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the indicator under the selected tab, sliding towards the next one
     * by the scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        /**
         * Index of the tab under the indicator; with mSelectionOffset, from 0 to 1, telling how
         * far it has moved towards the next tab.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;
        TabColorizer mTabColorizer;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns drawing on so the indicator
            // appears.
            setWillNotDraw(false);
            // 3 dp in pixels; the indicator band runs along the bottom edge of the strip.
            mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(mSelectedPosition);
            if (selectedTab == null)
                return;
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && nextTab != null) {
                // A linear blend of the two tabs' edges: with offset 0.25, a left edge of 0 and a
                // next tab starting at 200, the indicator starts at 0.25 × 200 + 0.75 × 0 = 50.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1.0f - mSelectionOffset) * right);
            }
            mIndicatorPaint.setColor(mTabColorizer != null ? mTabColorizer.getIndicatorColor(mSelectedPosition) : Color.DKGRAY);
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
