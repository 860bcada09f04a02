/*
 * Binds upload image entries to grid cells: the base adapter creates an ImageItem for each new
 * cell and reuses it, and each bind hands the cell's UploadBitmap to ImageItem.setContent.
 */
package com.ixtavio.vehiclemanager.view.adapter.authentication;

import android.content.Context;

import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class ImageAdapter extends CustomListAdapter<ImageItem, UploadBitmap> {
    public ImageAdapter(Context context, ListContent<UploadBitmap> listContent) {
        super(context, listContent);
    }

    protected ImageItem createItem(Context context) {
        return new ImageItem(context);
    }

    protected void fillContent(ImageItem item, int position, UploadBitmap content) {
        item.setContent(content);
    }
}
