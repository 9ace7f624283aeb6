package com.zallelin.nologin.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for wheel adapter.
 */
public interface WheelViewAdapter {

    /**
     * Gets items quantity.
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by its index.
     *
     * @param index
     *            the item index
     * @param convertView
     *            the wheel item View to reuse if possible
     * @param parent
     *            the view group parent of the wheel item
     * @return the wheel item
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets empty item View, or null if not present.
     *
     * @return the empty item View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     *
     * @param observer
     *            the observer to register
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that is called when changes happen to the data
     * used by this adapter.
     *
     * @param observer
     *            the observer to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
