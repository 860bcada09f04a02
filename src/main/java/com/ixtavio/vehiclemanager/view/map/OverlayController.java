/*
 * Places IOverlayItem markers on one BaiduMap and remembers which item owns each returned Overlay.
 * addOverlayItem returns an OverlayKey that removeOverlayItem takes back later. The marker click
 * listener looks up the tapped marker in the same table to forward onClick. Every access to that
 * table holds the controller's own lock.
 */
package com.ixtavio.vehiclemanager.view.map;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.HashMap;
import java.util.Map;

public class OverlayController {
	/**
	 * This controller has no map, so addOverlayItem on it returns null and adds nothing.
	 */
	public static final OverlayController DEFAULT_CONTROLLER = new OverlayController(null, null);
	private HashMap<Overlay, IOverlayItem> mOverlayMap = new HashMap<>();
	private Context mContext;
	private BaiduMap mBaiduMap;

	OverlayController(Context cxt, BaiduMap baiduMap) {
		mContext = cxt;
		mBaiduMap = baiduMap;
	}

	public OverlayKey addOverlayItem(IOverlayItem item) {
		if (mBaiduMap == null) {
			return null;
		}

		synchronized (this) {
			OverlayOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(item.getIcon(mContext)))
					.position(item.getItemPosition());

			Overlay overlay = mBaiduMap.addOverlay(options);
			mOverlayMap.put(overlay, item);
			mBaiduMap.setOnMarkerClickListener(mMarkerClickListener);

			return new OverlayKey(overlay);
		}
	}

	public void removeOverlayItem(OverlayKey key) {
		synchronized (this) {
			// onRelease runs only if the overlay is still in the table, so a second removal with
			// the same key skips the callback.
			key.overlay.remove();
			IOverlayItem item = mOverlayMap.remove(key.overlay);
			if (item != null) {
				item.onRelease();
			}
		}
	}

	public void clearOverlayItem() {
		synchronized (this) {
			for (Map.Entry<Overlay, IOverlayItem> entry : mOverlayMap.entrySet()) {
				entry.getKey().remove();
				entry.getValue().onRelease();
			}
			// The table is cleared after the loop, because removing entries while iterating over
			// them would throw.
			mOverlayMap.clear();
		}
	}

	private BaiduMap.OnMarkerClickListener mMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			synchronized (OverlayController.this) {
				IOverlayItem item = mOverlayMap.get(marker);

				if (item != null) {
					item.onClick(mContext, mBaiduMap);
				}

				return false;
			}
		}
	};
}
