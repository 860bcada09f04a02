/*
 * Drives the rider's screens under Robolectric against the BackendServer from Backend.server():
 * the home map and its markers, the vehicle list, renting by scan or typed number, Bluetooth
 * unlocking, tracking, giving back, feedback and help. Position comes from Location objects handed
 * to the shadowed Android LocationManager that the app's location client holds, with fix() setting
 * a fix and noFixYet() clearing the app's last one. Screens follow each other through
 * nextScreen(), which reads the application-wide queue of started intents. Tests that rent call
 * endRide() in a finally block, so the vehicle is returned on the server even when an assertion
 * fails.
 */
package com.ixtavio.vehiclemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.server.order.ReturnBikeRequire;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.activity.AccountActivity;
import com.ixtavio.vehiclemanager.view.activity.BluetoothHelpActivity;
import com.ixtavio.vehiclemanager.view.activity.GiveBackActivity;
import com.ixtavio.vehiclemanager.view.activity.GiveBackSuccessActivity;
import com.ixtavio.vehiclemanager.view.activity.LoginActivity;
import com.ixtavio.vehiclemanager.view.activity.MainActivity;
import com.ixtavio.vehiclemanager.view.activity.RentConfirmActivity;
import com.ixtavio.vehiclemanager.view.activity.RentSuccessActivity;
import com.ixtavio.vehiclemanager.view.activity.ScanActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleDetailActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleFeedbackActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleHelpActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleTrackActivity;
import com.ixtavio.vehiclemanager.view.actor.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** Rider's riding jobs: home map and vehicle list, scan and rent, track, give back, feedback, help pages. */
@RunWith(RobolectricTestRunner.class)
public class RidingJobsTest {
    /**
     * Logged in with "123456"; the tests read this user's balance and Id from the server.
     */
    private static final String RIDER = "13800000001";
    /**
     * The device numbers expected near INSIDE; free() keeps the ones whose status is 0 when the
     * test runs.
     */
    private static final List<String> SCHOOL_VEHICLES = Arrays.asList("10001", "10002", "10003", "10004", "10005", "10006", "10007", "10008");
    /** GPS fixes: near the centre of school 1, and about 2 km north of it (outside its area). */
    private static final double[] INSIDE = {30.5192, 114.3487};
    private static final double[] OUTSIDE = {30.5370, 114.3490};

    /**
     * Static, so it carries the last fix's elapsed time across tests in the same JVM.
     */
    private static long lastFixNanos;

    private final BackendServer server = Backend.server();

    @Test
    public void homeMapCentresOnFirstFixShowsNearbyMarkersReloadsAfterFarMoveAndPopupOpensDetail() {
        // Opens the home screen with no fix and then gives it the INSIDE fix.
        ActivityController<MainActivity> home = homeScreen(INSIDE);
        MainActivity main = home.get();
        BaiduMap map = ((MapView) main.findViewById(R.id.map_view)).getMap();
        // The app's own location manager, named in full because Android's LocationManager is
        // imported.
        BDLocation here = com.ixtavio.vehiclemanager.engine.location.LocationManager.instance().getLastLocation();
        // The first fix centres the map on exactly the reported position.
        assertEquals(here.getLatitude(), map.getMapStatus().target.latitude, 1e-9);
        assertEquals(here.getLongitude(), map.getMapStatus().target.longitude, 1e-9);
        awaitLoaded(main, free(SCHOOL_VEHICLES));

        // Moving the camera far from the fix makes the screen load the vehicles around the new
        // target instead.
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng(30.4775, 114.4056)).zoom(18).build()));
        awaitLoaded(main, free(Arrays.asList("20001")));
        // Only one vehicle is expected here, so the first overlay is its marker; if 20001 is not
        // free the set is empty and this get fails.
        map.clickMarker((Marker) map.getOverlays().get(0));
        assertEquals("20001", text(map.getInfoWindow().getView(), R.id.popup_text));
        map.getInfoWindow().getView().performClick();
        // The home screen is paused before the detail is built, as it would be when the user
        // leaves it.
        home.pause();
        ActivityController<VehicleDetailActivity> detailScreen = nextScreen(VehicleDetailActivity.class);
        VehicleDetailActivity detail = detailScreen.get();
        assertEquals("20001", text(detail, R.id.vehicle_code_text));
        assertEquals("A型", text(detail, R.id.vehicle_type_text));
        // For 20001 the detail hides the battery row.
        assertEquals(View.GONE, detail.findViewById(R.id.battery_layout).getVisibility());
        assertEquals("0.05-0.10元/分钟", text(detail, R.id.vehicle_price_text));
        // The distance text ends in "米", which is stripped before parsing; the vehicle must lie
        // within 300 m.
        assertTrue(Integer.parseInt(text(detail, R.id.vehicle_distance_text).replace("米", "")) < 300);
        assertEquals(5, stars(detail));

        // Back on the home map, in Android's order: the home screen resumes before the detail's map goes.
        detailScreen.pause();
        home.resume();
        detailScreen.stop().destroy();
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng(here.getLatitude(), here.getLongitude())).zoom(18).build()));
        // Moving back to the fix loads the school vehicles again on the same home screen.
        awaitLoaded(main, free(SCHOOL_VEHICLES));
    }

    @Test
    public void vehicleListShowsLoadedVehiclesAndRowOpensDetail() {
        MainActivity main = home(INSIDE);
        TreeSet<String> free = free(SCHOOL_VEHICLES);
        awaitLoaded(main, free);
        main.findViewById(R.id.vehicle_button).performClick();
        VehicleActivity list = next(VehicleActivity.class);
        ListView rows = list.findViewById(R.id.vehicle_list);
        // populateItems lays the adapter's rows out as child views, so getChildAt can reach them.
        shadowOf(rows).populateItems();
        TreeSet<String> shown = new TreeSet<>();
        // Stays -1 unless 10004 is shown; the set check below then passes only if 10004 is free.
        int row4 = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(text(rows.getChildAt(i), R.id.vehicle_code_text));
            if ("10004".equals(text(rows.getChildAt(i), R.id.vehicle_code_text))) {
                row4 = i;
            }
        }
        // Set equality ignores order, so the list may sort its rows in any way.
        assertEquals(free, shown);
        String distance = text(rows.getChildAt(row4), R.id.vehicle_distance_text);
        // The list shows the distance with an "m" suffix and the detail with "米", for the same
        // number.
        assertTrue(Integer.parseInt(distance.replace("m", "")) < 300);
        shadowOf(rows).performItemClick(row4);
        VehicleDetailActivity detail = next(VehicleDetailActivity.class);
        assertEquals("10004", text(detail, R.id.vehicle_code_text));
        assertEquals("B型", text(detail, R.id.vehicle_type_text));
        assertEquals(server.vehicle("10004").get("CurrentBattery") + "%", text(detail, R.id.vehicle_battery_text));
        assertEquals(distance.replace("m", "米"), text(detail, R.id.vehicle_distance_text));
        assertEquals("0.20-0.30元/分钟", text(detail, R.id.vehicle_price_text));
        assertEquals(4, stars(detail));
    }

    @Test
    public void homePromptsForMobileDataAndLocationAndAsksForSecondBack() {
        Context app = RuntimeEnvironment.getApplication();
        // A null network info for mobile data leaves the app seeing no mobile data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With no fix yet, the vehicles load only after the fix below.
        noFixYet();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mobile data prompt comes first, and cancelling it brings up the location prompt.
        assertEquals("移动数据没有开启，是否进行设置？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("定位服务没有开启，是否进行设置？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming the location prompt opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        fix(INSIDE);
        awaitLoaded(main, free(SCHOOL_VEHICLES));

        // The first back press only warns with a toast, and the screen stays open.
        main.onBackPressed();
        assertEquals("再按一次返回键，关闭程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void scanningAQrCodeRentsTheVehicleWithInsuranceAndShowsItsLockPassword() {
        Backend.login(RIDER, "123456");
        double balance = ((Number) server.user(RIDER).get("Balance")).doubleValue();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The scan screen's camera is private, so it is read by reflection to feed it a frame.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        // One preview frame showing a QR code of "10003" is enough to open the confirm screen.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "10003"));
        RentConfirmActivity confirm = next(RentConfirmActivity.class);
        assertEquals("10003", text(confirm, R.id.vehicle_code_text));
        confirm.findViewById(R.id.insurance_layout).performClick();
        confirm.findViewById(R.id.confirm_btn).performClick();
        RentSuccessActivity success = next(RentSuccessActivity.class);
        try {
            Map<String, Object> vehicle = server.vehicle("10003");
            // Status 1 while the vehicle is rented, and the success screen shows the server's lock
            // password.
            assertEquals(1, vehicle.get("Status"));
            assertEquals(vehicle.get("LockPassword"), text(success, R.id.vehicle_lock_text));
            assertEquals("10003", text(success, R.id.vehicle_code_text));
            assertEquals(View.GONE, success.findViewById(R.id.ble_lock_layout).getVisibility());
        } finally {
            endRide("10003");
        }
        // Measured after endRide has run, so the drop of at least 1.0 covers the ride as it was
        // ended.
        assertTrue(balance - ((Number) server.user(RIDER).get("Balance")).doubleValue() >= 1.0);
    }

    @Test
    public void bluetoothLockIsFoundConnectedAndUnlockedWithThePasswordAndItsHelpShown() {
        Backend.login(RIDER, "123456");
        Application app = RuntimeEnvironment.getApplication();
        // The scan and connect permissions plus the LE feature let the success screen scan for the
        // lock.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        RentSuccessActivity success = rent("10002");
        try {
            View unlock = success.findViewById(R.id.ble_lock_text);
            // The unlock control stays disabled until the lock is connected.
            assertFalse(unlock.isEnabled());
            BluetoothGatt gatt = connectLock("10002");
            assertTrue(unlock.isEnabled());
            unlock.performClick();
            // Unlocking writes the vehicle's BluetoothPassword to the lock as UTF-8 bytes.
            assertArrayEquals(((String) server.vehicle("10002").get("BluetoothPassword")).getBytes(StandardCharsets.UTF_8),
                    shadowOf(gatt).getLatestWrittenBytes());

            success.findViewById(R.id.ble_lock_help_image).performClick();
            BluetoothHelpActivity help = next(BluetoothHelpActivity.class);
            assertTrue(text(help, R.id.content_text).startsWith("蓝牙锁使用说明：打开手机蓝牙"));

            home(INSIDE).findViewById(R.id.give_back_button).performClick();
            GiveBackActivity back = next(GiveBackActivity.class);
            back.findViewById(R.id.confirm_btn).performClick();
            // While the Bluetooth lock is still connected, giving back is refused with a request
            // to lock it first.
            assertEquals("请将蓝牙锁上锁", ShadowToast.getTextOfLatestToast());
        } finally {
            endRide("10002");
        }
    }

    @Test
    public void scanRefusesAnEmptyNumberShowsTheServersMessageAndAsksForLogin() {
        AccountManager.instance().logout();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        EditText input = scan.findViewById(R.id.input_edit);
        // An empty number is refused on the click itself, so the toast is read without waiting.
        scan.findViewById(R.id.scan_input).performClick();
        assertEquals("请输入车辆编号", ShadowToast.getTextOfLatestToast());
        input.setText("99999");
        scan.findViewById(R.id.scan_input).performClick();
        // An unknown number is refused by the server, so that toast is awaited.
        Backend.await(() -> "车辆不存在".equals(ShadowToast.getTextOfLatestToast()));

        input.setText("10006");
        scan.findViewById(R.id.scan_input).performClick();
        RentConfirmActivity confirm = next(RentConfirmActivity.class);
        confirm.findViewById(R.id.confirm_btn).performClick();
        // The login check happens on the click before any request; the toast and the LoginActivity
        // start are both immediate.
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        Backend.login(RIDER, "123456");
        confirm.findViewById(R.id.confirm_btn).performClick();
        // Once logged in, 10006 reaches the server and is refused as not rentable.
        Backend.await(() -> "该车辆暂不可租用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trackFromSuccessScreenOrHubShowsTheRideAndSwitchesPowerOnceTheServerReportsIt() {
        Backend.login(RIDER, "123456");
        RentSuccessActivity success = rent("10004");
        try {
            // Both the success screen and the hub open the track screen for the ride in progress.
            success.findViewById(R.id.vehicle_person_layout).performClick();
            assertEquals("10004", text(next(VehicleTrackActivity.class), R.id.vehicle_code_text));

            AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
            hub.findViewById(R.id.vehicle_track_layout).performClick();
            VehicleTrackActivity track = next(VehicleTrackActivity.class);
            assertEquals(server.vehicle("10004").get("LockPassword"), text(track, R.id.vehicle_lock_text));
            assertEquals("13900000001", text(track, R.id.manager_phone_text));
            CheckBox power = track.findViewById(R.id.switch_button);
            // The checkbox reads "断电" while the vehicle has power, and flips to "通电" only after
            // the server answers, so the change is awaited.
            assertEquals("断电", power.getText().toString());
            track.findViewById(R.id.switch_layout).performClick();
            Backend.await(() -> "通电".equals(power.getText().toString()));
            // The server now records the power as off.
            assertEquals(false, server.vehicle("10004").get("IsPowerOn"));
            assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        } finally {
            endRide("10004");
        }
    }

    @Test
    public void giveBackSwitchesPowerWarnsOutsideSchoolAndReturnsWithNewLockPassword() {
        Backend.login(RIDER, "123456");
        rent("10003");
        try {
            // The home screen gets the OUTSIDE fix, so the give-back check below sees a position
            // outside the school.
            home(OUTSIDE).findViewById(R.id.give_back_button).performClick();
            GiveBackActivity back = next(GiveBackActivity.class);
            assertEquals("10003", text(back, R.id.vehicle_code_text));
            back.findViewById(R.id.switch_button).performClick();
            // The switch button cuts power and the active button restores it, and each change is
            // confirmed by toast and on the server.
            Backend.await(() -> "断电成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(false, server.vehicle("10003").get("IsPowerOn"));
            back.findViewById(R.id.active_button).performClick();
            Backend.await(() -> "通电成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(true, server.vehicle("10003").get("IsPowerOn"));

            back.findViewById(R.id.confirm_btn).performClick();
            // The wait passes only once the newest dialog is a ConfirmDialog that is showing.
            Backend.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("当前坐标在校外，如确定车辆已在校内，重新点击还车按钮", dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            // Cancelling the outside warning leaves the vehicle rented.
            assertEquals(1, server.vehicle("10003").get("Status"));

            // A new INSIDE fix on the same give-back screen turns the warning into the plain
            // confirmation.
            fix(INSIDE);
            back.findViewById(R.id.confirm_btn).performClick();
            Backend.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("确定还车吗？", dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            GiveBackSuccessActivity done = next(GiveBackSuccessActivity.class);
            // The success screen shows the server's new lock password in the view with the id
            // vehicle_code_text, and the vehicle is free again, so endRide then returns at once.
            assertEquals(server.vehicle("10003").get("LockPassword"), text(done, R.id.vehicle_code_text));
            assertEquals(0, server.vehicle("10003").get("Status"));
        } finally {
            endRide("10003");
        }
    }

    @Test
    public void feedbackFromGiveBackSendsTickedProblemsAndText() {
        Backend.login(RIDER, "123456");
        rent("10001");
        try {
            home(INSIDE).findViewById(R.id.give_back_button).performClick();
            GiveBackActivity back = next(GiveBackActivity.class);
            back.findViewById(R.id.feedback_btn).performClick();
            VehicleFeedbackActivity feedback = next(VehicleFeedbackActivity.class);
            assertEquals("10001", text(feedback, R.id.vehicle_code_text));
            // Ticking problem_layout sets BikeWrong and ticking password_error_layout sets
            // LockWrong; NoElectric stays false because its row is left unticked.
            feedback.findViewById(R.id.problem_layout).performClick();
            feedback.findViewById(R.id.password_error_layout).performClick();
            ((EditText) feedback.findViewById(R.id.other_edit)).setText("车铃坏了");
            int before = server.feedbacks().size();
            feedback.findViewById(R.id.common_title_right_btn).performClick();
            // The screen stays open until the server has taken the report.
            assertFalse(feedback.isFinishing());
            Backend.await(feedback::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            assertEquals(before + 1, server.feedbacks().size());
            Map<String, Object> sent = server.feedbacks().get(server.feedbacks().size() - 1);
            // "1" is the server's Id for vehicle 10001; the report carries Ids, not device
            // numbers.
            assertEquals("1", sent.get("VehicleId"));
            assertEquals(server.user(RIDER).get("Id"), sent.get("UserId"));
            assertEquals(false, sent.get("NoElectric"));
            assertEquals(true, sent.get("BikeWrong"));
            assertEquals(true, sent.get("LockWrong"));
            assertEquals("车铃坏了", sent.get("Others"));
        } finally {
            endRide("10001");
        }
    }

    @Test
    public void vehicleHelpPageShowsTheServersText() {
        Backend.login(RIDER, "123456");
        RentSuccessActivity success = rent("10001");
        try {
            success.findViewById(R.id.vehicle_help_layout).performClick();
            VehicleHelpActivity help = next(VehicleHelpActivity.class);
            assertTrue(text(help, R.id.content_text).contains("1. 扫描车身二维码或输入车辆编号租车。"));
        } finally {
            endRide("10001");
        }
    }

    @Test
    public void withoutRideOrLoginOrFixTrackAndGiveBackRefuseWithTheirMessages() {
        AccountManager.instance().logout();
        MainActivity main = home(INSIDE);
        main.findViewById(R.id.give_back_button).performClick();
        // Logged out, give back is refused at once and the login screen is started.
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Backend.login(RIDER, "123456");
        main.findViewById(R.id.give_back_button).performClick();
        // Logged in without a ride, the refusal comes from the server and is awaited.
        Backend.await(() -> "您没有租用中的车辆".equals(ShadowToast.getTextOfLatestToast()));

        rent("10001");
        try {
            AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
            hub.findViewById(R.id.vehicle_track_layout).performClick();
            VehicleTrackActivity track = next(VehicleTrackActivity.class);
            track.findViewById(R.id.switch_layout).performClick();
            // 10001 has no power to switch, so the server refuses the switch.
            Backend.await(() -> "该车辆没有电源".equals(ShadowToast.getTextOfLatestToast()));

            home(INSIDE).findViewById(R.id.give_back_button).performClick();
            GiveBackActivity back = next(GiveBackActivity.class);
            // The fix is cleared after the give-back screen is open, so confirming finds no
            // position.
            noFixYet();
            back.findViewById(R.id.confirm_btn).performClick();
            assertEquals("请等待定位", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores a fix whether or not the test passed, then ends the ride.
            fix(INSIDE);
            endRide("10001");
        }
    }

    // ---- helpers ----

    /** Rents through the scan screen's typed number and the confirm screen, as a rider does. */
    private static RentSuccessActivity rent(String deviceNo) {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ((EditText) scan.findViewById(R.id.input_edit)).setText(deviceNo);
        scan.findViewById(R.id.scan_input).performClick();
        // Confirms without ticking insurance.
        next(RentConfirmActivity.class).findViewById(R.id.confirm_btn).performClick();
        return next(RentSuccessActivity.class);
    }

    /** Ends the rider's ride on the server (inside the school), whatever state the test left it in. */
    private void endRide(String deviceNo) {
        // Status 1 means rented, and anything else means there is nothing to end;
        // Integer.valueOf(1).equals also copes with a missing status.
        if (!Integer.valueOf(1).equals(server.vehicle(deviceNo).get("Status"))) {
            return;
        }
        final boolean[] done = {false};
        ReturnBikeRequire require = new ReturnBikeRequire() {
            @Override
            public void onReturnBike(String lockPassword, String error) {
                // Set on any answer, error or not, so the wait ends even when the return is
                // refused.
                done[0] = true;
            }
        };
        require.setUserID(AccountManager.instance().getUserID());
        require.setBikeID((String) server.vehicle(deviceNo).get("Id"));
        // Returns at the INSIDE position, so the outside-school warning never applies here.
        require.setPhoneLatitude(INSIDE[0]);
        require.setPhoneLongitude(INSIDE[1]);
        new OrderRequest().returnBike(require);
        Backend.await(() -> done[0]);
    }

    /** Feeds a GPS fix to the Android location service the app's location client listens to. */
    private static void fix(double[] at) {
        // The app's client reads fixes only with fine location granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The client was started with the application of the first test that ran in this JVM.
        Object client = ReflectionHelpers.getField(com.ixtavio.vehiclemanager.engine.location.LocationManager.instance(), "mLocationClient");
        // The client keeps its own reference to the Android LocationManager, and that is the one
        // the fix is simulated on.
        LocationManager device = ReflectionHelpers.getField(client, "mLocationManager");
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The service drops fixes closer than the client's 3 s span to the last one it delivered,
        // which may come from an earlier test whose clock ran further.
        lastFixNanos = Math.max(System.nanoTime(), lastFixNanos + TimeUnit.SECONDS.toNanos(4));
        location.setElapsedRealtimeNanos(lastFixNanos);
        shadowOf(device).simulateLocation(location);
        // Runs the main looper so that the fix is delivered before fix() returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The home screen as opened with no fix yet, then given one. (Every home screen a test opened
     * keeps listening for fixes, and the first fix re-centres those that never had one.)
     */
    private static MainActivity home(double[] at) {
        return homeScreen(at).get();
    }

    private static ActivityController<MainActivity> homeScreen(double[] at) {
        // Clearing the fix before the screen is built makes the fix after setup() the screen's
        // first one.
        noFixYet();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        fix(at);
        return main;
    }

    /** A phone that has had no position fix yet. */
    private static void noFixYet() {
        // Clears the app's last known location, so screens see no fix until fix() runs.
        ReflectionHelpers.setField(com.ixtavio.vehiclemanager.engine.location.LocationManager.instance(), "mLastLocation", null);
    }

    private TreeSet<String> free(List<String> deviceNos) {
        TreeSet<String> free = new TreeSet<>();
        for (String no : deviceNos) {
            // Integer.valueOf(0).equals copes with a missing status; the TreeSet makes the result
            // sorted and comparable with the shown numbers.
            if (Integer.valueOf(0).equals(server.vehicle(no).get("Status"))) {
                free.add(no);
            }
        }
        return free;
    }

    private static TreeSet<String> markerNumbers(BaiduMap map) {
        TreeSet<String> numbers = new TreeSet<>();
        for (Overlay overlay : map.getOverlays()) {
            // Each marker is clicked to read its popup's device number, and the popup is hidden
            // again before the next one; every overlay is cast to Marker.
            map.clickMarker((Marker) overlay);
            numbers.add(text(map.getInfoWindow().getView(), R.id.popup_text));
            map.hideInfoWindow();
        }
        return numbers;
    }

    /** Waits until the home screen's own nearby request has answered and its markers show those vehicles. */
    private static void awaitLoaded(MainActivity main, TreeSet<String> deviceNos) {
        BaiduMap map = ((MapView) main.findViewById(R.id.map_view)).getMap();
        Backend.await(() -> {
            // The screen's private list of loaded vehicles, read by reflection; null before the
            // first answer is treated as empty.
            List<VehicleInfo> loaded = ReflectionHelpers.getField(main, "mVehicleInfos");
            TreeSet<String> numbers = new TreeSet<>();
            for (VehicleInfo info : loaded == null ? new ArrayList<VehicleInfo>() : loaded) {
                numbers.add(info.getDeviceNo());
            }
            // Both the loaded list and the markers must match, so an answer that has arrived but
            // is not yet drawn keeps the wait going.
            return numbers.equals(deviceNos) && markerNumbers(map).equals(deviceNos);
        });
    }

    private static int stars(Activity activity) {
        ViewGroup bar = activity.findViewById(R.id.star_bar);
        int full = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // A star counts as full when its background was created from the star_yellow drawable.
            if (shadowOf(bar.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.star_yellow) {
                full++;
            }
        }
        return full;
    }

    /** Finds the lock in the running LE scan, lets it connect with one writable characteristic. */
    private static BluetoothGatt connectLock(String name) {
        BluetoothDevice lock = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(lock).setName(name);
        // One advertising record: a length byte that counts the type byte plus the name, then type
        // 0x09, then the name in ASCII; for "10002" that is 6, 0x09 and five name bytes.
        byte[] adv = new byte[name.length() + 2];
        adv[0] = (byte) (name.length() + 1);
        adv[1] = 0x09;
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, adv, 2, name.length());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Iterates over a copy, so the loop is unaffected if a callback stops the scan and the
        // adapter's callback list changes.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(lock, -60, adv);
        }
        List<BluetoothGatt> gatts = shadowOf(lock).getBluetoothGatts();
        // The newest GATT created for this device is the one the app opened after the scan result.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Random UUIDs: the lock only needs to offer one primary service with one writable
        // characteristic.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the connection as successful, and idling the main looper lets the app handle it
        // before the GATT is returned.
        shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        return gatt;
    }

    /** An NV21 preview frame whose luminance plane shows a QR code of the text. */
    private static byte[] qrFrame(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full luminance plane plus half as many chroma bytes; a 640x480 preview
        // needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xff makes the luminance plane white, so only the code's dark modules stand out.
        Arrays.fill(frame, (byte) 0xff);
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules are set to 0 with the code's top-left at (100, 100), so the
                        // preview must be at least 340 pixels in each direction.
                        frame[(y + 100) * size.width + x + 100] = 0;
                    }
                }
            }
        } catch (Exception e) {
            // An encoding failure is rethrown as an AssertionError, so the test fails instead of
            // scanning a blank frame.
            throw new AssertionError(e);
        }
        return frame;
    }

    /** Builds the next screen the app started, waiting for it while server answers arrive. */
    private static <T extends Activity> T next(Class<T> screen) {
        return nextScreen(screen).get();
    }

    private static <T extends Activity> ActivityController<T> nextScreen(Class<T> screen) {
        // Uses the application-wide queue of started activities, so the intent is found whichever
        // screen started it.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Backend.await(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        // Takes and removes the next started intent and fails if it names a different screen
        // class; the new screen is built from that intent and set up through resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String dialogText() {
        // Reads the message view of the newest dialog, which may no longer be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return text(dialog.findViewById(R.id.dialog_message));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
