/*
 * Binds ActivityType entries to list rows: the base adapter creates an ExtensionTypeItem for each
 * new row and reuses it, and each bind passes the entry at that position to
 * ExtensionTypeItem.setContent; the position is not used.
 */
package com.ixtavio.vehiclemanager.view.adapter.extension;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class ExtensionTypeAdapter extends CustomListAdapter<ExtensionTypeItem, ActivityType> {
    public ExtensionTypeAdapter(Context context, ListContent<ActivityType> listContent) {
        super(context, listContent);
    }

    @Override
    protected ExtensionTypeItem createItem(Context context) {
        return new ExtensionTypeItem(context);
    }

    @Override
    protected void fillContent(ExtensionTypeItem item, int position, ActivityType content) {
        item.setContent(content);
    }
}
