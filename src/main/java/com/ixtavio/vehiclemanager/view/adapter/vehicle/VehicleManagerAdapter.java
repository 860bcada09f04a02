/*
 * Binds a ListContent of VehicleInfo records to the manager's vehicle rows: createItem inflates a
 * new VehicleManagerItem, and fillContent forwards the record at each position to its setContent.
 */
package com.ixtavio.vehiclemanager.view.adapter.vehicle;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class VehicleManagerAdapter extends CustomListAdapter<VehicleManagerItem, VehicleInfo> {
    public VehicleManagerAdapter(Context context, ListContent<VehicleInfo> data) {
        super(context, data);
    }

    @Override
    protected VehicleManagerItem createItem(Context context) {
        return new VehicleManagerItem(context);
    }

    @Override
    protected void fillContent(VehicleManagerItem item, int position, VehicleInfo data) {
        // A null item is skipped, so that row stays unbound rather than throwing.
        if (item != null) {
            item.setContent(data);
        }
    }
}
