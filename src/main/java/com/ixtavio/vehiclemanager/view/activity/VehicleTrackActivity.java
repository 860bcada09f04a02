/*
 * Shows one vehicle, passed in under the "vehicle_info" channel key, on a map with its details,
 * and lets the user switch its power and, for vehicles with a Bluetooth lock, unlock it over BLE.
 * initComponent fills the views and wires the power switch. A click sends a power request, and on
 * success refreshPowerOn polls the server until the vehicle reports the requested state. onResume
 * centres the map once, and onDestroy clears the overlay and stops the scanner and the latest poll
 * timer.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.ble.STScanResultListener;
import com.ixtavio.vehiclemanager.engine.ble.STScanner;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.server.order.TrackBikeRequire;
import com.ixtavio.vehiclemanager.engine.server.other.GetConfigRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.engine.server.vehicle.PowerOnRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.VehicleTypeUtils;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.actor.StarBar;
import com.ixtavio.vehiclemanager.view.map.MapManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 车辆定位
 */
public class VehicleTrackActivity extends BaseActivity implements IMapActivity {

	private MapView mMapView;
	private CheckBox mSwitchButton;

	/**
	 * The poll fails once 10 seconds have passed since it started, and it ticks every 2 seconds,
	 * so about five status requests fit before the failure toast.
	 */
	private static final int REFRESH_TIMEOUT = 10000;
	private static final int REFRESH_MIN_SPAN = 2000;

	/**
	 * Set on the timer thread before a status request and cleared in that request's callback, so a
	 * tick that comes while a request is outstanding is skipped rather than sending a second one.
	 */
	private volatile boolean mIsRefreshing;

	/**
	 * Holds the timer of the most recent power poll so onDestroy can cancel it.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_track);

		initComponent();

	}

	@Override
	protected void onResume(){
		super.onResume();
		// Only the first resume adds the vehicle overlay and animates the map to the vehicle at
		// zoom level 18; later resumes leave the overlay and camera as they are.
		if (isFirstOnResume()) {
			final  VehicleInfo info = getChannelValue("vehicle_info", VehicleInfo.class);
			MapManager.instance().getOverlayController().addOverlayItem(info);

			MapStatus mMapStatus = new MapStatus.Builder()
					.target(info.getPosition())
					.zoom(18)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mMapView.getMap().animateMapStatus(mMapStatusUpdate);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the overlay added in onResume, since the overlay controller comes from the
		// MapManager instance rather than from this screen.
		MapManager.instance().getOverlayController().clearOverlayItem();

		if (scanner != null) {
			scanner.cancelScan();
		}
		// A power-state poll still running stops with the screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Created only for vehicles with a Bluetooth lock and null otherwise, which is why onDestroy
	 * checks it.
	 */
	private STScanner scanner;

	/*
		初始化界面组件
	 */
	private void initComponent() {
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mMapView.setEnabled(false);

		CommonTitle title = (CommonTitle) findViewById(R.id.title);
		title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
			@Override
			public void onLeftClicked() {
				finish();
			}

			@Override
			public void onRightClicked() {

			}
		});

		final VehicleInfo info = getChannelValue("vehicle_info", VehicleInfo.class);
		((TextView) findViewById(R.id.vehicle_code_text)).setText(info.getDeviceNo());
		((TextView) findViewById(R.id.vehicle_type_text)).setText(VehicleTypeUtils.getTypeText(info));
		// Bicycles hide the battery block, and other vehicles show battery percent and drivable
		// distance. Below, the distance is cast to int, so 12.7 shows as "12米". The price line
		// reads "0.10-0.20元/分钟" for a ten-price of 0.1 and a before-price of 0.2.
		if (info.isBicycle()) {
			//电单车才有电量信息
			findViewById(R.id.battery_layout).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.vehicle_battery_text)).setText(info.getCurrentBattery() + "%");
			((TextView) findViewById(R.id.vehicle_drivable_distance_text)).setText(info.getRunDistance() + "米");
		}
		((TextView) findViewById(R.id.vehicle_distance_text)).setText((int) info.getDistance() + "米");
		((TextView) findViewById(R.id.vehicle_price_text)).setText(String.format("%.2f-%.2f元/分钟", info.getTenPrice(), info.getBeforePrice()));
		((TextView) findViewById(R.id.vehicle_lock_text)).setText(info.getLockPassword());
		((TextView) findViewById(R.id.manager_phone_text)).setText(info.getManagerPhone());

		((StarBar) findViewById(R.id.star_bar)).setStars(info.getCondition());

		// switchPowerOn sets the initial label and checked state from the vehicle's reported power
		// state.
		mSwitchButton = (CheckBox) findViewById(R.id.switch_button);
		switchPowerOn(info.isPowerOn());

		findViewById(R.id.switch_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success the dialog stays up through the poll and refreshPowerOn dismisses it;
				// on failure it is dismissed at once below.
				showDialog("数据提交中");
				PowerOnRequire require = new PowerOnRequire() {

					@Override
					public void onPowerOn(boolean isSuccessful, String msg) {
						if(isSuccessful) {

							// A successful request does not flip the switch by itself; the poll
							// first confirms that the vehicle reached the requested state.
							refreshPowerOn(mSwitchButton.isChecked());

						} else{

							dismissDialog();

							if (TextUtils.isEmpty(msg)) {
								showToast("数据提交失败");
							} else {
								showToast(msg);
							}
						}
					}
				};

				require.setBikeID(info.getId());
				// The checkbox state is sent as the target power state, and switchPowerOn keeps it
				// the inverse of the shown power state.
				require.setPowerOn(mSwitchButton.isChecked());

				new VehicleRequest().powerOn(require);
			}
		});

		// Starts a BLE scan for the device number with its Bluetooth password, and the scan result
		// enables or disables the unlock view.
		if (info.isBluetoothLock()) {
			final View bleLock = findViewById(R.id.ble_lock_text);
			bleLock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// scanner is assigned just below, in the same call, before any click can be
					// handled.
					scanner.unlock();
				}
			});
			scanner = new STScanner(info.getDeviceNo(), info.getBluetoothPassword());
			scanner.startScan(this, new STScanResultListener() {
				@Override
				public void onScanFinish(int result) {
					// Success enables the unlock button, failure and disconnect disable it, missing
					// BLE or bluetooth is reported, and other codes are ignored. Each branch posts
					// to the UI thread.
					switch (result) {
						case STScanResultListener.RESULT_SUCCESS: {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bleLock.setEnabled(true);
								}
							});
							break;
						}
						case STScanResultListener.RESULT_FAILURE:
                    case STScanResultListener.RESULT_DISCONNECT: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bleLock.setEnabled(false);
                            }
                        });
                        break;
                    }
						case STScanResultListener.RESULT_BLE_NOT_SUPPORT: {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast("该设备不支持BLE");
								}
							});
							break;
						}
						case STScanResultListener.RESULT_BLUETOOTH_NOT_SUPPORT: {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showToast("该设备不支持蓝牙");
								}
							});
							break;
						}
					}
				}
			});
			findViewById(R.id.ble_lock_help_image).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog("数据获取中");
					GetConfigRequire require = new GetConfigRequire() {
						@Override
						public void onGetConfig(String value, String msg) {
							dismissDialog();
							// A null value means failure. The server message is shown when it is
							// non-empty, otherwise a generic toast.
							if(value != null) {
								Intent intent = new Intent(VehicleTrackActivity.this, BluetoothHelpActivity.class);
								intent.putExtra("content", value);
								startActivity(intent);
							} else {
								if(TextUtils.isEmpty(msg)){
									showToast("数据获取失败");
								} else {
									showToast(msg);
								}
							}
						}
					};
					// Fetches the "bluetooth" config entry and passes its value to the help page
					// as the "content" extra.
					require.setKey("bluetooth");
					new OtherRequest().getConfigure(require);
				}

			});
		} else {
			// Other vehicles hide the BLE lock block and never create a scanner.
			findViewById(R.id.ble_lock_layout).setVisibility(View.GONE);
		}

	}

	/*
		切换电源显示
	 */
	private void switchPowerOn(boolean isPowerOn) {

		// The label names the action a click will take, "断电" when powered on and "通电" when off,
		// and the checked flag holds the target state, so the power-on request follows from a
		// checked box.
		if (isPowerOn) {
			mSwitchButton.setText("断电");
			mSwitchButton.setChecked(false);
		} else {
			mSwitchButton.setText("通电");
			mSwitchButton.setChecked(true);
		}

	}

	/**
	 * 	刷新数据
	 */
	private void refreshPowerOn(final boolean isPowerOn) {

		// Captured once, so every tick measures the 10-second timeout from the same start.
		final long refreshTime = System.currentTimeMillis();

		// Each call makes a new timer and stores it in mTimer; the task cancels its local copy, so
		// it always stops its own timer.
		final Timer timer = mTimer = new Timer();

		// The first tick runs at once and then one every 2 seconds: ticks at 0, 2, 4, 6 and 8
		// seconds may send requests, and the tick at about 10 seconds times out.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Skips the tick while the previous status request has not answered.
				if (!mIsRefreshing) {

					if (System.currentTimeMillis() - refreshTime < REFRESH_TIMEOUT) {
						mIsRefreshing = true;
						TrackBikeRequire require = new TrackBikeRequire() {
							@Override
							public void onTrackBike(VehicleInfo info, String msg) {

								// Only a reply whose power state equals the requested one ends the
								// poll with success; a null info or a different state leaves the
								// timer running for the next tick.
								if (info != null && info.isPowerOn() == isPowerOn) {
									switchPowerOn(isPowerOn);
									dismissDialog();

									showToast("操作成功");

									timer.cancel();
								}

								// Cleared whatever the reply, so the next tick may send another
								// request.
								mIsRefreshing = false;
							}
						};
						// The status comes from trackBike keyed by the user ID, and the
						// VehicleInfo in the reply is what gets compared.
						require.setUserID(AccountManager.instance().getUserID());
						new OrderRequest().trackBike(require);
					} else {
						// After the timeout with no matching reply, the dialog is dismissed, a
						// failure toast is posted to the UI thread and the timer stops.
						dismissDialog();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BaseActivity.showToastExternal("操作失败");
							}
						});
						timer.cancel();
					}
				}
			}
		}, 0, REFRESH_MIN_SPAN);



	}

	/**
	 * Lets code that works through IMapActivity reach this screen's map view.
	 */
	@Override
	public MapView obtainMap() {
		return mMapView;
	}
}
