package com.ixtavio.vehiclemanager.engine.location;

import com.baidu.location.BDLocation;

/**
 * 地图监听回调对象。
 *
 * 当地图位置发生变化时进行相关回调处理。
 */
public interface LocationObserver {
	/**
	 * 地图位置变化响应，每次位置变化都会触发该方法调用。
	 * 
	 * @param location 当前位置
	 */
	void onReceiveLocation(BDLocation location);
}
