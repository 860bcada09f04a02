/*
 * Binds a ListContent of OrderInfo records to rental rows: createItem inflates a new RentItem, and
 * fillContent passes the record at the given position straight to RentItem.setContent without a
 * null check.
 */
package com.ixtavio.vehiclemanager.view.adapter.rent;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.account.beans.OrderInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class RentAdapter extends CustomListAdapter<RentItem, OrderInfo> {
    public RentAdapter(Context context, ListContent<OrderInfo> data) {
        super(context, data);
    }

    @Override
    protected RentItem createItem(Context context) {
        return new RentItem(context);
    }

    @Override
    protected void fillContent(RentItem item, int position, OrderInfo data) {
        item.setContent(data);
    }
}
