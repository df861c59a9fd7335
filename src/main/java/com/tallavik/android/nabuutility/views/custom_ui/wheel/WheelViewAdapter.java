package com.tallavik.android.nabuutility.views.custom_ui.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Gets number of items
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index       the item index
     * @param cachedItem  the old view item which could be used
     * @param parent      the parent ViewGroup
     * @return the wheel item View
     */
    View getItem(int index, View cachedItem, ViewGroup parent);

    /**
     * Gets an empty item
     *
     * @param cachedItem  the old view item which could be used
     * @param parent      the parent ViewGroup
     * @return the empty item View
     */
    View getEmptyItem(View cachedItem, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * @param observer  the observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via registerDataSetObserver(DataSetObserver).
     * @param observer  the observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
