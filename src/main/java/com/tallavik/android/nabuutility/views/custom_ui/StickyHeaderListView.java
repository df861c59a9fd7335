package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a StickyListHeadersAdapter: the first row of each section shows the section
 * header above it, and the header of the section at the top stays pinned while its rows scroll
 * under it. Header views added with addHeaderView come before the adapter's rows as usual.
 */
public class StickyHeaderListView extends ListView {

    private StickyListHeadersAdapter mAdapter;
    private View mStickyHeader;
    private DataSetObserver mObserver;

    public StickyHeaderListView(Context context) {
        super(context);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter must be a StickyListHeadersAdapter. Its data changes reach the list through the
     * wrapper.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = (StickyListHeadersAdapter) adapter;
        mStickyHeader = null;
        final SectionAdapter sectionAdapter = new SectionAdapter();
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                sectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                sectionAdapter.notifyDataSetInvalidated();
            }
        };
        mAdapter.registerDataSetObserver(mObserver);
        super.setAdapter(sectionAdapter);
    }

    /**
     * The adapter that was set, not the wrapper the list draws with.
     */
    @Override
    public StickyListHeadersAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public Object getItemAtPosition(int position) {
        ListAdapter adapter = super.getAdapter();
        return (adapter == null || position < 0) ? null : adapter.getItem(position);
    }

    private boolean isSectionStart(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mAdapter == null || getChildCount() == 0 || position < 0 || position >= mAdapter.getCount())
            return;
        // A section's first row fully in view already shows its own header.
        if (getChildAt(0).getTop() >= 0 && isSectionStart(position))
            return;

        mStickyHeader = mAdapter.getHeaderView(position, mStickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());

        // The next section's header pushes the pinned one up as it arrives.
        int offset = 0;
        if (getChildCount() > 1 && position + 1 < mAdapter.getCount() && isSectionStart(position + 1)) {
            offset = Math.min(0, getChildAt(1).getTop() - mStickyHeader.getMeasuredHeight());
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * One list row: the section header when the row starts a section, then the adapter's row.
     */
    private static class SectionRow extends LinearLayout {
        View header;
        View item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void bind(View newHeader, View newItem) {
            removeAllViews();
            if (newHeader != null) {
                header = newHeader;
                addView(newHeader);
            }
            item = newItem;
            addView(newItem);
        }
    }

    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(getContext());
            View item = mAdapter.getView(position, row.item, row);
            View header = isSectionStart(position) ? mAdapter.getHeaderView(position, row.header, row) : null;
            row.bind(header, item);
            return row;
        }
    }
}
