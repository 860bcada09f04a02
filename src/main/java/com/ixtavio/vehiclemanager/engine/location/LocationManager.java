/*
 * Lazily created singleton around a Baidu LocationClient that asks for bd09ll coordinates every
 * 3000 ms with GPS enabled. It keeps the newest fix and passes each fix to every registered
 * LocationObserver. initialize must run before resume and pause do anything, while observers can
 * be added or removed at any time.
 */
package com.ixtavio.vehiclemanager.engine.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图定位管理类，统一提供应用内定位服务。
 */
public class LocationManager {
	
	/** 实例单例对象 */
	private static LocationManager instanceObject = null;
	/** 当前定位客户端 */
	private LocationClient mLocationClient;
	/** 当前最后一次定位回调位置 */
	private BDLocation mLastLocation;
	/** 当前已注册的地图位置响应接口 */
	private List<LocationObserver> mLocationObservers = new ArrayList<LocationObserver>();
	
	private LocationManager() {
		
	}
	
	/**
	 * 获取实例单例对象。
	 * 
	 * @return 实例单例
	 */
	public static LocationManager instance() {
		if(instanceObject == null) {
			synchronized(LocationManager.class) {
				if(instanceObject == null) {
					instanceObject = new LocationManager();
				}
			}
		}
		
		return instanceObject;
	}
	
	/**
	 * 服务初始化。
	 * 
	 * @param ctx 上下文
	 */
	public void initialize(Context ctx) {
		// Only the first call builds the client; later calls, even with another context, are
		// ignored.
		if(mLocationClient == null) {
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setScanSpan(3000);//开始定位时若需要定时请求则需要设置该参数
			option.setOpenGps(true);
			
			mLocationClient = new LocationClient(ctx);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BDLocationListener(){
				@Override
				public void onReceiveLocation(BDLocation location) {
					// The newest fix is stored before observers are notified, so getLastLocation
					// already returns it inside their callbacks.
					mLastLocation = location;
					
					// The list stays locked while callbacks run, so add and remove calls from
					// other threads wait until dispatch ends.
					synchronized(mLocationObservers) {
						for(LocationObserver l: mLocationObservers) {
							l.onReceiveLocation(location);
						}
					}
				}
			});
			
			mLocationClient.start();
		}
	}
	
	/**
	 * 重新开始位置监听服务。
	 */
	public void resume() {
		if(mLocationClient != null) {
			mLocationClient.start();
		}
	}
	
	/**
	 * 停止地图位置监听服务。
	 */
	public void pause() {
		if(mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	
	/**
	 * 增加位置变化处理回调对象。
	 * 
	 * @param observer 地图位置变化回调对象
	 */
	public void addObserver(LocationObserver observer) {
		synchronized(mLocationObservers) {
			// Duplicates are ignored, so each observer is called at most once per fix.
			if(!mLocationObservers.contains(observer)) {
				mLocationObservers.add(observer);
			}
		}
	}
	
	/**
	 * 删除位置变化处理回调对象。
	 * 
	 * @param observer 地图位置变化回调对象
	 */
	public void removeObserver(LocationObserver observer) {
		synchronized(mLocationObservers) {
			mLocationObservers.remove(observer);
		}
	}
	
	/**
	 * 获取当前最后一次定位信息
	 * @return 当前最后一次定位信息
	 */
	public BDLocation getLastLocation() {
		// Returns null until the first fix arrives after initialize.
		return mLastLocation;
	}
}
