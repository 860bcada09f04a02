/*
 * One marker for OverlayController: supplies its position and icon, and receives tap and removal
 * callbacks.
 */
package com.ixtavio.vehiclemanager.view.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

public interface IOverlayItem {
	LatLng getItemPosition();

	Bitmap getIcon(Context cxt);

	void onClick(Context cxt, BaiduMap map);

	void onRelease();
}
