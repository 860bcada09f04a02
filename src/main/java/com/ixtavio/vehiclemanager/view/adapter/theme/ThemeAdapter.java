/*
 * Pages a ListContent of drawable resource ids through CustomPagerAdapter. createItem builds a
 * ThemeItem and sets its image from the id at once, and getCount reads the same ListContent
 * reference that was passed to the base constructor.
 */
package com.ixtavio.vehiclemanager.view.adapter.theme;

import android.content.Context;

import com.ixtavio.vehiclemanager.view.adapter.base.CustomPagerAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class ThemeAdapter extends CustomPagerAdapter<ThemeItem, Integer> {
    /**
     * Kept so that getCount asks the list for its size on every call rather than using a count
     * fixed at construction.
     */
    private ListContent<Integer> mListContent;

    public ThemeAdapter(Context context, ListContent<Integer> listContent) {
        super(context, listContent);
        mListContent = listContent;
    }

    @Override
    protected ThemeItem createItem(Context context, Integer resourceID) {
        ThemeItem item = new ThemeItem(context);
        item.setContent(resourceID);
        return item;
    }

    @Override
    protected void destroyItem(ThemeItem item) {

    }

    @Override
    public int getCount() {
        return mListContent.getCount();
    }
}
