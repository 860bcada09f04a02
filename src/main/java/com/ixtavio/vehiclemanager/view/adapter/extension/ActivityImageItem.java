/*
 * Shows one ActivityPhoto as a full-page image, loaded from its filtered URL through ImageRequest.
 */
package com.ixtavio.vehiclemanager.view.adapter.extension;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityPhoto;
import com.ixtavio.vehiclemanager.engine.server.ImageRequest;
import com.ixtavio.vehiclemanager.utils.UrlUtils;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class ActivityImageItem implements ContentItem {
    private View mRootView;
    private ImageView mImageView;

    ActivityImageItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_viewpager_activity, null);
        mImageView = (ImageView) mRootView.findViewById(R.id.activity_image);
        // FIT_XY stretches the picture to the view bounds without keeping its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    public void setContent(final ActivityPhoto info) {
        if (info != null) {
            final String imageUrl = UrlUtils.filterUrl(info.getImageUrl());
            // Volley's standard listener shows photo_default_big while no bitmap has arrived and
            // the same drawable on error, so a failed load looks like a pending one. A null entry
            // starts no request.
            new ImageRequest().loadImage(imageUrl, ImageLoader.getImageListener(mImageView, R.drawable.photo_default_big, R.drawable.photo_default_big));
        }
    }
}
