/*
 * Binds ActivityInfo entries to list rows: the base adapter creates an ExtensionItem for each new
 * row and reuses it, and each bind hands the entry at that position to ExtensionItem.setContent;
 * the position is not used.
 */
package com.ixtavio.vehiclemanager.view.adapter.extension;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class ExtensionAdapter extends CustomListAdapter<ExtensionItem, ActivityInfo> {
    public ExtensionAdapter(Context context, ListContent<ActivityInfo> listContent) {
        super(context, listContent);
    }

    @Override
    protected ExtensionItem createItem(Context context) {
        return new ExtensionItem(context);
    }

    @Override
    protected void fillContent(ExtensionItem item, int position, ActivityInfo content) {
        item.setContent(content);
    }
}
