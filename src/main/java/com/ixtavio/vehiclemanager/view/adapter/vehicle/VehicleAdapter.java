/*
 * Binds a ListContent of VehicleInfo records to vehicle rows: createItem inflates a new
 * VehicleItem, and fillContent forwards the record at a position to VehicleItem.setContent.
 */
package com.ixtavio.vehiclemanager.view.adapter.vehicle;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class VehicleAdapter extends CustomListAdapter<VehicleItem, VehicleInfo> {
    public VehicleAdapter(Context context, ListContent<VehicleInfo> data) {
        super(context, data);
    }

    @Override
    protected VehicleItem createItem(Context context) {
        return new VehicleItem(context);
    }

    @Override
    protected void fillContent(VehicleItem item, int position, VehicleInfo data) {
        // A null item is skipped, which leaves that row unbound instead of throwing.
        if (item != null) {
            item.setContent(data);
        }
    }
}
