/*
 * Holds one vehicle's data as filled from server responses and lets it act as a map overlay item.
 * Both coordinates are stored raw and converted from GPS to the Baidu map coordinate system on
 * every read. getIcon picks a marker image from the type, and onClick shows a popup over the
 * marker. Tapping that popup fetches the vehicle's full record by id and opens the detail screen
 * with it.
 */
package com.ixtavio.vehiclemanager.engine.vehicle.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.server.vehicle.GetBikeByIdRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.view.activity.BaseActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleDetailActivity;
import com.ixtavio.vehiclemanager.view.map.IOverlayItem;
import com.ixtavio.vehiclemanager.view.map.PopupView;

import java.io.Serializable;
import java.util.HashMap;

public class VehicleInfo implements Serializable, IOverlayItem {

    private String id;
    private int condition;
    private String typeName;
    /**
     * Selects the marker image in getIcon and the label in VehicleTypeUtils; the usable values are
     * 1 to 10.
     */
    private int type; //类型
    private int status;
    private String deviceNo;
    private int runDistance;
    /**
     * onClick copies this value onto the vehicle it fetches by id, replacing whatever that object
     * held.
     */
    private double distance; //距离
    /**
     * Stored as given, in GPS coordinates. getPosition converts on each read, so passing
     * getPosition's result back into setPosition would convert it twice.
     */
    private LatLng position;
    private boolean isPowerOn;
    private int currentBattery;
    private double price;
    private double beforePrice;
    private double tenPrice;
    private String lockPassword;
    private String batteryPassword;
    private String managerPhone;
    private String orderTime; //订车时间
    private String batteryTime; //换电池时间
    private LatLng phonePosition;
    /**
     * Starts false, so onClick does nothing until setClickable(true) is called.
     */
    private boolean isClickable;
    private boolean isBicycle;
    private boolean isBluetoothLock;
    private String bluetoothPassword;

    /**
     * Builds a new converter on every call; the stored value itself stays in GPS form.
     */
    public LatLng getPhonePosition() {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(this.phonePosition);
        return converter.convert();
    }

    public void setPhonePosition(LatLng phonePosition) {
        this.phonePosition = phonePosition;
    }


    public String getBatteryTime() {
        return batteryTime;
    }

    public void setBatteryTime(String batteryTime) {
        this.batteryTime = batteryTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public boolean isBicycle() {
        return isBicycle;
    }

    public void setBicycle(boolean bicycle) {
        isBicycle = bicycle;
    }

    public boolean isBluetoothLock() {
        return isBluetoothLock;
    }

    public void setBluetoothLock(boolean bluetoothLock) {
        isBluetoothLock = bluetoothLock;
    }

    public String getBluetoothPassword() {
        return bluetoothPassword;
    }

    public void setBluetoothPassword(String bluetoothPassword) {
        this.bluetoothPassword = bluetoothPassword;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(int runDistance) {
        this.runDistance = runDistance;
    }

    public int getCurrentBattery() {
        return currentBattery;
    }

    public void setCurrentBattery(int currentBattery) {
        this.currentBattery = currentBattery;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getBeforePrice() {
        return beforePrice;
    }

    public void setBeforePrice(double beforePrice) {
        this.beforePrice = beforePrice;
    }

    public double getTenPrice() {
        return tenPrice;
    }

    public void setTenPrice(double tenPrice) {
        this.tenPrice = tenPrice;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLockPassword() {
        return lockPassword;
    }

    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }

    public String getBatteryPassword() {
        return batteryPassword;
    }

    public void setBatteryPassword(String batteryPassword) {
        this.batteryPassword = batteryPassword;
    }

    public String getManagerPhone() {
        return managerPhone;
    }

    public void setManagerPhone(String managerPhone) {
        this.managerPhone = managerPhone;
    }

    /**
     * Same conversion as getPhonePosition. getItemPosition and the info window placement in
     * onClick both use this converted value.
     */
    public LatLng getPosition() {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(this.position);
        return converter.convert();
    }

    @Override
    public LatLng getItemPosition() {
        return this.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isPowerOn() {
        return isPowerOn;
    }

    public void setPowerOn(boolean powerOn) {
        isPowerOn = powerOn;
    }

    @Override
    public Bitmap getIcon(Context context) {
        // Every branch of the switch overwrites this initial value. Types 1 to 10 map in order to
        // overlay_a through overlay_j; for example, type 3 gives overlay_c. Any other value,
        // including the unset 0, falls back to overlay_a.
        int drawableID = R.drawable.overlay_a;
        switch (this.type) {
            case 1:
                drawableID = R.drawable.overlay_a;
                break;
            case 2:
                drawableID = R.drawable.overlay_b;
                break;
            case 3:
                drawableID = R.drawable.overlay_c;
                break;
            case 4:
                drawableID = R.drawable.overlay_d;
                break;
            case 5:
                drawableID = R.drawable.overlay_e;
                break;
            case 6:
                drawableID = R.drawable.overlay_f;
                break;
            case 7:
                drawableID = R.drawable.overlay_g;
                break;
            case 8:
                drawableID = R.drawable.overlay_h;
                break;
            case 9:
                drawableID = R.drawable.overlay_i;
                break;
            case 10:
                drawableID = R.drawable.overlay_j;
                break;
            default:
                drawableID = R.drawable.overlay_a;
                break;
        }
        // The cast succeeds only if each of these resources is a bitmap drawable.
        return ((BitmapDrawable) context.getResources().getDrawable(drawableID)).getBitmap();
    }

    public void setClickable(boolean clickable) {
        this.isClickable = clickable;
    }

    @Override
    public void onClick(Context context, final BaiduMap map) {
        // Returns before any popup is built when clicks are not enabled or when either argument is
        // missing.
        if (!isClickable || context == null || map == null) {
            return;
        }
        PopupView popupView = new PopupView(context, new PopupView.IPopupObserver() {
            @Override
            public void onPopupClicked() {

                // Closes the popup before the loading dialog appears and the request is sent.
                map.hideInfoWindow();

                BaseActivity.showDialogExternal("数据获取中");
                GetBikeByIdRequire require = new GetBikeByIdRequire() {
                    @Override
                    public void onGetBikeByID(VehicleInfo vehicleInfo, String error) {
                        // Dismisses the loading dialog on both outcomes, before either opening the
                        // detail screen or showing the toast.
                        BaseActivity.dismissDialogExternal();
                        if (vehicleInfo != null) {
                            // The fetched object takes this entry's distance, then goes under the
                            // key vehicle_info to the detail activity.
                            vehicleInfo.setDistance(VehicleInfo.this.distance);
                            HashMap<String, Object> bundle = new HashMap<String, Object>();
                            bundle.put("vehicle_info", vehicleInfo);
                            BaseActivity.startActivityEx(VehicleDetailActivity.class, bundle);
                        } else {
                            // Shows the server's error text, or a fixed fallback message when that
                            // text is null.
                            BaseActivity.showToastExternal(error == null? "数据获取失败":error);
                        }
                    }
                };
                // The fetch is keyed by this item's id.
                require.setId(VehicleInfo.this.id);
                VehicleRequest request = new VehicleRequest();
                request.getBikeByID(require);
            }
        });
        popupView.setText(this.deviceNo);
        // The negative offset equals the height of the overlay_a bitmap, which lifts the window by
        // one marker height so it sits above the icon instead of covering it. overlay_a sets this
        // offset whatever the item's type is.
        InfoWindow infoWindow = new InfoWindow(popupView, this.getPosition(), -((BitmapDrawable) context.getResources().getDrawable(R.drawable.overlay_a)).getBitmap().getHeight());
        map.showInfoWindow(infoWindow);
    }

    /**
     * Has nothing to free and only fulfils the IOverlayItem method.
     */
    @Override
    public void onRelease() {

    }

}
