/*
 * Renders one ActivityInfo as a list row with a remotely loaded picture, a title and an
 * introduction; the picture request starts on every bind and its answer is checked against the
 * row's latest URL.
 */
package com.ixtavio.vehiclemanager.view.adapter.extension;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.engine.server.ImageRequest;
import com.ixtavio.vehiclemanager.utils.UrlUtils;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class ExtensionItem implements ContentItem {
    private View mRootView;
    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mContentText;
    /**
     * URL of the most recent bind; callbacks compare against it so a reused row only takes the
     * picture it was last asked for.
     */
    private String mImageUrl;

    ExtensionItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_listview_activity, null);
        mImageView = (ImageView) mRootView.findViewById(R.id.activity_image);
        mTitleText = (TextView) mRootView.findViewById(R.id.activity_title_text);
        mContentText = (TextView) mRootView.findViewById(R.id.activity_content_text);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    public void setContent(final ActivityInfo info) {
        if (info != null) {
            // The placeholder is set first so a reused row does not keep the previous entry's
            // picture while the new one loads.
            mImageView.setImageResource(R.drawable.photo_default_small);
            // Assigned before the request starts, so if the listener is called before loadImage
            // returns, the comparison already sees the new URL.
            final String imageUrl = mImageUrl = UrlUtils.filterUrl(info.getImageUrl());
            new ImageRequest().loadImage(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // the view may have been recycled for another entry meanwhile, and an immediate
                    // answer from outside the cache has no bitmap yet
                    if (response.getRequestUrl().equals(mImageUrl) && response.getBitmap() != null)
                        mImageView.setImageBitmap(response.getBitmap());
                }

                // Errors are ignored, leaving the placeholder in place.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            mTitleText.setText(info.getTitle());
            mContentText.setText(info.getIntroduction());
        }
    }
}
