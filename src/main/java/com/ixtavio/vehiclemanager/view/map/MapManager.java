/*
 * A process-wide singleton that tracks which BaiduMap is current and keeps one OverlayController
 * per map instance. initializeMap must run before getMapCenter, and it selects or creates the
 * controller that getOverlayController then returns. uninitializeMap drops a map's controller
 * after clearing its markers, and falls back to the inert default controller.
 */
package com.ixtavio.vehiclemanager.view.map;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;

public class MapManager {
	private HashMap<BaiduMap, OverlayController> mOverlayControllerMap = new HashMap<>();
	private OverlayController mCurrentOverlayController;
	private volatile BaiduMap mCurrentBaiduMap;

	private MapManager() {
	}

	private static MapManager instanceObject;

	public static MapManager instance() {
		if (instanceObject == null) {
			synchronized (MapManager.class) {
				if (instanceObject == null) {
					instanceObject = new MapManager();
				}
			}
		}

		return instanceObject;
	}

	/**
	 * Initializing the same map again reuses its existing controller, so its markers survive. In
	 * either case that map becomes current.
	 */
	public void initializeMap(Context cxt, BaiduMap baiduMap) {
		mCurrentBaiduMap = baiduMap;
		OverlayController controller = mOverlayControllerMap.get(baiduMap);
		if (controller == null) {
			controller = new OverlayController(cxt, baiduMap);
			mOverlayControllerMap.put(baiduMap, controller);
		}

		mCurrentOverlayController = controller;
	}

	public void uninitializeMap(BaiduMap baiduMap) {
		OverlayController controller = mOverlayControllerMap.remove(baiduMap);
		if (controller != null) {
			controller.clearOverlayItem();
		}

		// Only the current map is reset; a newer map stays current when an older one goes.
		if (baiduMap == mCurrentBaiduMap) {
			mCurrentBaiduMap = null;
			mCurrentOverlayController = OverlayController.DEFAULT_CONTROLLER;
		}
	}

	/**
	 * This returns null until the first call to initializeMap.
	 */
	public OverlayController getOverlayController() {
		return mCurrentOverlayController;
	}

	public LatLng getMapCenter() {
		// The volatile field is read once into a local, so the null check and the status read see
		// the same map.
		BaiduMap baiduMap = mCurrentBaiduMap;
		if (baiduMap == null) {
			throw new MapNotInitializedException();
		}

		MapStatus mapStatus = baiduMap.getMapStatus();

		return mapStatus.target;
	}
}
