/*
 * Renders one ActivityType as a list row with a picture loaded from its filtered URL and the
 * type's name as title.
 */
package com.ixtavio.vehiclemanager.view.adapter.extension;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;
import com.ixtavio.vehiclemanager.engine.server.ImageRequest;
import com.ixtavio.vehiclemanager.utils.UrlUtils;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class ExtensionTypeItem implements ContentItem {
    private View mRootView;
    private ImageView mImageView;
    private TextView mTitleText;

    ExtensionTypeItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_listview_activity_type, null);
        mImageView = (ImageView) mRootView.findViewById(R.id.activity_image);
        mTitleText = (TextView) mRootView.findViewById(R.id.activity_title_text);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    public void setContent(ActivityType type) {
        // A null type leaves the row untouched, so a reused row keeps what it showed before.
        if (type != null) {
            String imageUrl = UrlUtils.filterUrl(type.getImageUrl());
            // Volley's standard listener puts photo_default_small in place while no bitmap is
            // available and again on error; it writes to this row's image view whenever the
            // response arrives, without comparing URLs.
            new ImageRequest().loadImage(imageUrl, ImageLoader.getImageListener(mImageView, R.drawable.photo_default_small, R.drawable.photo_default_small));
            mTitleText.setText(type.getName());
        }
    }
}
