/*
 * Feeds ConsumeInfo records to list rows: the base adapter makes a ConsumptionItem for each new
 * row and reuses it, while each bind passes the record at that position to setContent, ignoring
 * the position itself.
 */
package com.ixtavio.vehiclemanager.view.adapter.consumption;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class ConsumptionAdapter extends CustomListAdapter<ConsumptionItem, ConsumeInfo> {
    public ConsumptionAdapter(Context context, ListContent<ConsumeInfo> listContent) {
        super(context, listContent);
    }

    protected ConsumptionItem createItem(Context context) {
        return new ConsumptionItem(context);
    }

    protected void fillContent(ConsumptionItem item, int position, ConsumeInfo content) {
        item.setContent(content);
    }
}
