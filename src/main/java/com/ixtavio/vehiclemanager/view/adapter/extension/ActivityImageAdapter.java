/*
 * Pages through ActivityPhoto entries: each page item is built and filled in one step by
 * createItem, and the page count reads the same ListContent that was handed to the superclass.
 */
package com.ixtavio.vehiclemanager.view.adapter.extension;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityPhoto;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomPagerAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class ActivityImageAdapter extends CustomPagerAdapter<ActivityImageItem, ActivityPhoto> {

    /**
     * Kept here as well so getCount can read the size directly.
     */
    private ListContent<ActivityPhoto> mContent;

    public ActivityImageAdapter(Context context, ListContent<ActivityPhoto> content) {
        super(context, content);
        mContent = content;
    }

    @Override
    public int getCount() {
        return mContent.getCount();
    }

    @Override
    protected void destroyItem(ActivityImageItem item) {

    }

    @Override
    protected ActivityImageItem createItem(Context context, ActivityPhoto content) {
        ActivityImageItem item = new ActivityImageItem(context);
        item.setContent(content);
        return item;
    }
}
