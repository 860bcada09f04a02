/*
 * Renders one UploadBitmap as a grid cell: an entry without a bitmap shows the add placeholder,
 * and one with a bitmap shows the image plus a status caption taken from its upload status.
 */
package com.ixtavio.vehiclemanager.view.adapter.authentication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class ImageItem implements ContentItem {
    private View mRootView;
    private ImageView mImageView;
    private TextView mProgressText;
    private View mAddView;

    ImageItem(Context context) {
        // Inflated without a parent, so layout params come from the root of item_gridview_image
        // alone; the three views are looked up once here and reused on every bind.
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_gridview_image, null);

        mImageView = (ImageView) mRootView.findViewById(R.id.image);
        mProgressText = (TextView) mRootView.findViewById(R.id.progress_text);
        mAddView = mRootView.findViewById(R.id.add_layout);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    public void setContent(UploadBitmap bitmap) {
        if (bitmap.getBitmap() != null) {
            mAddView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageBitmap(bitmap.getBitmap());
            // Idle entries hide the caption; success and failure get their own text, and any other
            // status, sending included, falls through to the uploading caption. The percent is not
            // shown here.
            if (!bitmap.isIdle()) {
                if (bitmap.isSuccess()) {
                    mProgressText.setText("上传完成");
                } else if (bitmap.isFailure()) {
                    mProgressText.setText("上传失败");
                } else {
                    mProgressText.setText("上传中...");
                }
                mProgressText.setVisibility(View.VISIBLE);
            } else {
                mProgressText.setVisibility(View.GONE);
            }
        } else {
            mImageView.setVisibility(View.GONE);
            mAddView.setVisibility(View.VISIBLE);
        }
    }
}
