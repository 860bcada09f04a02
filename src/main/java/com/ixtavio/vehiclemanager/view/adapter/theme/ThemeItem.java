/*
 * Inflates one pager page that holds a single ImageView and shows a drawable resource on it.
 */
package com.ixtavio.vehiclemanager.view.adapter.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class ThemeItem implements ContentItem {
    private ImageView mImageView;
    private View mRootView;

    ThemeItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_viewpager_activity, null);

        mImageView = (ImageView) mRootView.findViewById(R.id.activity_image);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * The id is applied with setBackgroundResource, so the drawable fills the view as its
     * background rather than as the ImageView's source image; the Integer is unboxed, so a null id
     * throws.
     */
    public void setContent(Integer resourceId) {
        mImageView.setBackgroundResource(resourceId);
    }
}
