/*
 * Drives the manager's screens under Robolectric and checks each one against the BackendServer
 * records that Backend.server() exposes. Each test logs in and starts from the account hub. It
 * then walks through the vehicle list, the query filter, the vehicle detail, the order list and
 * detail, and the upkeep form. next() takes the intent the current screen started, checks its
 * class, and builds that screen from it, so each step relies on the one before it having started
 * exactly that screen. List contents are read by inflating adapter rows directly, and map checks
 * read the overlays and camera target of the screen's BaiduMap.
 */
package com.ixtavio.vehiclemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderInfo;
import com.ixtavio.vehiclemanager.view.activity.AccountActivity;
import com.ixtavio.vehiclemanager.view.activity.RentActivity;
import com.ixtavio.vehiclemanager.view.activity.RentDetailActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleManageDetailActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleManagerActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleOperationActivity;
import com.ixtavio.vehiclemanager.view.activity.VehicleQueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {
    /**
     * Both numbers log in with "123456"; hubTellsLoggedOutUserAndRiderWhyNot shows that RIDER is
     * refused the vehicle list.
     */
    private static final String MANAGER = "13900000001";
    private static final String RIDER = "13800000002";

    private BackendServer server;

    /**
     * Runs before every test so that each test reads its expected values through the server handle
     * in this field.
     */
    @Before
    public void startServer() {
        server = Backend.server();
    }

    @Test
    public void hubOpensTheManagersVehicleList() {
        Backend.login(MANAGER, "123456");
        VehicleManagerActivity list = openList().get();
        List<String> shown = deviceNos(list);
        // containsAll checks membership only, so the list may also hold vehicles other than these
        // three.
        assertTrue(shown.containsAll(Arrays.asList("10003", "10008", "20001")));
        ListView rows = list.findViewById(R.id.vehicle_list);
        // Each row is inflated from the adapter with no recycled view, and shown.get(i) is that
        // row's own device number, so the battery text must be the server's CurrentBattery plus
        // "%"; for example, 57 must read "57%".
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(server.vehicle(shown.get(i)).get("CurrentBattery") + "%", text(row, R.id.vehicle_battery_text));
        }
    }

    @Test
    public void hubTellsLoggedOutUserAndRiderWhyNot() {
        Backend.login(MANAGER, "123456");
        // Logging in and then out leaves the account manager with no user before the hub is built,
        // so the first click meets the logged-out case.
        AccountManager.instance().logout();
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        hub.findViewById(R.id.vehicle_manage_layout).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // The same hub stays open, and the next click now finds a logged-in user who is not a
        // manager.
        Backend.login(RIDER, "123456");
        hub.findViewById(R.id.vehicle_manage_layout).performClick();
        assertEquals("您还不是车辆管理员", ShadowToast.getTextOfLatestToast());
        // Started intents stay queued until they are read, so one null check after both clicks
        // proves that neither click opened a screen.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void queryListsTheVehiclesMatchingTheTickedFilters() {
        Backend.login(MANAGER, "123456");
        VehicleManagerActivity list = openList().get();
        // expected keeps the unfiltered list's order, so the final list comparison checks order as
        // well as content.
        List<String> expected = new ArrayList<>();
        for (String no : deviceNos(list)) {
            Map<String, Object> v = server.vehicle(no);
            int status = (Integer) v.get("Status");
            // Low battery means status 4, or a vehicle that is not a bicycle with under 20; a
            // non-bicycle at 15 with status 0 counts, but a bicycle at 15 does not.
            boolean lowBattery = status == 4 || (!(Boolean) v.get("IsBicycle") && (Integer) v.get("CurrentBattery") < 20);
            // Status 2 or low battery: the rows the two ticked filters below must bring back.
            if (status == 2 || lowBattery) expected.add(no);
        }
        VehicleQueryActivity query = openQuery(list);
        query.findViewById(R.id.query_battery_layout).performClick();
        query.findViewById(R.id.query_repair_layout).performClick();
        // The right-hand title button submits the ticked filters.
        query.findViewById(R.id.common_title_right_btn).performClick();

        VehicleManagerActivity found = next(query, VehicleManagerActivity.class).get();
        // Guards the row lookups below, because row() on a number missing from the results would
        // ask the adapter for position -1.
        assertTrue(expected.contains("10008"));
        assertEquals(expected, deviceNos(found));
        // The results are shown in a second VehicleManagerActivity with its query button hidden.
        assertEquals(View.GONE, found.findViewById(R.id.common_title_right_btn).getVisibility());
        View row = row(found, "10008");
        // A result row shows the server's BatteryTime behind the fixed label, while its order time
        // text matches the row for the same vehicle in the unfiltered list.
        assertEquals("电池：" + server.vehicle("10008").get("BatteryTime"), text(row, R.id.vehicle_battery_time_text));
        assertEquals(text(row(list, "10008"), R.id.vehicle_order_time_text), text(row, R.id.vehicle_order_time_text));
    }

    @Test
    public void queryWithNothingMatchingSaysSo() {
        Backend.login(MANAGER, "123456");
        VehicleQueryActivity query = openQuery(openList().get());
        // With nothing ticked the toast comes later rather than on the click, so it is awaited,
        // and no result screen may have been started.
        query.findViewById(R.id.common_title_right_btn).performClick();
        Backend.await(() -> "未检索到数据".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void detailShowsTheVehicleFramedWithTheFarPhonePosition() {
        Backend.login(MANAGER, "123456");
        VehicleManageDetailActivity detail = openDetail(openList().get(), "10008").get();
        Map<String, Object> vehicle = server.vehicle("10008");
        assertEquals("10008", text(detail, R.id.vehicle_code_text));
        assertEquals(vehicle.get("TypeName"), text(detail, R.id.vehicle_type_text));
        assertEquals(vehicle.get("CurrentBattery") + "%", text(detail, R.id.vehicle_battery_text));
        assertEquals(vehicle.get("LockPassword"), text(detail, R.id.vehicle_lock_text));
        assertEquals(vehicle.get("BatteryPassword"), text(detail, R.id.battery_lock_text));
        // The vehicle's Condition value must equal the number of yellow stars in the star bar.
        assertEquals(vehicle.get("Condition"), fullStars(detail));

        BaiduMap map = map(detail);
        // Markers are added some time after the screen opens, so the test waits for the first
        // overlay before counting.
        Backend.await(() -> !map.getOverlays().isEmpty());
        List<Overlay> markers = map.getOverlays();
        // Exactly two markers: the vehicle's comes first and the phone's second.
        assertEquals(2, markers.size());
        LatLng at = ((Marker) markers.get(0)).getPosition(), phone = ((Marker) markers.get(1)).getPosition();
        // The vehicle marker sits at the server's stored coordinates after converting them from
        // GPS into the map's coordinate system.
        assertAt(gps(vehicle), at);
        // A gap of over 10 m keeps the midpoint check below from passing just because both markers
        // share one spot.
        assertTrue(DistanceUtil.getDistance(at, phone) > 10);
        // The camera target is the midpoint of both markers; for example, latitudes 30.50 and
        // 30.52 give 30.51.
        assertEquals((at.latitude + phone.latitude) / 2, map.getMapStatus().target.latitude, 1e-9);
        assertEquals((at.longitude + phone.longitude) / 2, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void recentOrdersOpenAnOrderWhoseMarkerMovesBetweenStartAndEnd() {
        Backend.login(MANAGER, "123456");
        VehicleManageDetailActivity detail = openDetail(openList().get(), "10003").get();
        Backend.await(() -> !map(detail).getOverlays().isEmpty());
        // For 10003 the detail map holds a single overlay, the vehicle's marker.
        assertEquals(1, map(detail).getOverlays().size());

        detail.findViewById(R.id.recent_situation_layout).performClick();
        RentActivity orders = next(detail, RentActivity.class).get();
        ListView rows = orders.findViewById(R.id.rent_list);
        int last = rows.getAdapter().getCount() - 1;
        // The adapter item behind the last row carries the expected order fields.
        OrderInfo order = (OrderInfo) rows.getAdapter().getItem(last);
        assertEquals(order.getStartDate(), text(rows.getAdapter().getView(last, null, rows), R.id.rent_start_date_text));
        // The click passes the row view with position and id both set to the index, as openDetail
        // does.
        rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, last);

        RentDetailActivity shown = next(orders, RentDetailActivity.class).get();
        assertEquals("10003", text(shown, R.id.vehicle_code_text));
        assertEquals(order.getStartDate(), text(shown, R.id.rent_start_date));
        assertEquals(order.getEndDate(), text(shown, R.id.rent_end_date));
        assertEquals(order.getTotalTime(), text(shown, R.id.vehicle_rent_time_text));
        assertEquals(order.getAmount() + "元", text(shown, R.id.vehicle_rent_price_text));
        assertEquals(order.getName(), text(shown, R.id.vehicle_user_name_text));
        // The phone number shown must belong to a server user whose TrueName is the order's name.
        assertEquals(order.getName(), server.user(text(shown, R.id.vehicle_phone_text)).get("TrueName"));

        BaiduMap map = map(shown);
        Backend.await(() -> !map.getOverlays().isEmpty());
        LatLng start = onlyMarker(map);
        // Tapping the end row moves the single marker to the end point and centres the camera on
        // it; onlyMarker fails if a second marker is added instead.
        shown.findViewById(R.id.rent_end_layout).performClick();
        LatLng end = onlyMarker(map);
        assertTrue(DistanceUtil.getDistance(start, end) > 10);
        assertAt(end, map.getMapStatus().target);
        shown.findViewById(R.id.rent_start_layout).performClick();
        assertAt(start, onlyMarker(map));
        // Moving the order screen's marker left the detail screen's map untouched.
        assertEquals(1, map(detail).getOverlays().size());
    }

    @Test
    public void upkeepIsRecordedAndTheVehicleShowsItAfterwards() {
        Backend.login(MANAGER, "123456");
        ActivityController<VehicleManagerActivity> list = openList();
        ActivityController<VehicleManageDetailActivity> detail = openDetail(list.get(), "20001");
        detail.get().findViewById(R.id.manage_btn).performClick();
        ActivityController<VehicleOperationActivity> operation = next(detail.get(), VehicleOperationActivity.class);
        VehicleOperationActivity screen = operation.get();
        screen.findViewById(R.id.repair_layout).performClick();
        // Ticking change battery after repair leaves repair unticked, and the saved log records
        // Type 0.
        screen.findViewById(R.id.change_battery_layout).performClick();
        assertFalse(((CheckBox) screen.findViewById(R.id.repair_check)).isChecked());
        ((EditText) screen.findViewById(R.id.lock_password_edit)).setText("4321");
        ((EditText) screen.findViewById(R.id.battery_password_edit)).setText("8765");
        ((EditText) screen.findViewById(R.id.remark_edit)).setText("换新电池，锁已上油");
        screen.findViewById(R.id.common_title_right_btn).performClick();
        // The form finishes only once the submission has been answered, so the toast and the log
        // are checked after the wait.
        Backend.await(screen::isFinishing);
        assertEquals("数据提交成功", ShadowToast.getTextOfLatestToast());

        List<Map<String, Object>> logs = server.maintainLogs();
        // The newest maintenance log is the last entry in the server's list.
        Map<String, Object> log = logs.get(logs.size() - 1);
        assertEquals(server.vehicle("20001").get("Id"), log.get("VehicleId"));
        assertEquals(0, log.get("Type"));
        assertEquals("4321", log.get("LockPassword"));
        assertEquals("8765", log.get("BatteryPassword"));
        assertEquals("换新电池，锁已上油", log.get("Remark"));

        // The operation and detail screens are torn down and the list is paused and resumed, so
        // the detail opened next comes from a list that has been resumed since the upkeep.
        operation.pause().stop().destroy();
        detail.pause().stop().destroy();
        list.pause().resume();
        VehicleManageDetailActivity again = openDetail(list.get(), "20001").get();
        assertEquals("4321", text(again, R.id.vehicle_lock_text));
        assertEquals("8765", text(again, R.id.battery_lock_text));
        // After the battery change the detail shows the battery at 100%.
        assertEquals("100%", text(again, R.id.vehicle_battery_text));
    }

    /**
     * Returns the controller rather than the activity so that callers can drive the list's
     * lifecycle later.
     */
    private static ActivityController<VehicleManagerActivity> openList() {
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        hub.findViewById(R.id.vehicle_manage_layout).performClick();
        return next(hub, VehicleManagerActivity.class);
    }

    private static VehicleQueryActivity openQuery(VehicleManagerActivity list) {
        list.findViewById(R.id.common_title_right_btn).performClick();
        return next(list, VehicleQueryActivity.class).get();
    }

    /**
     * deviceNo must be one of the listed rows; otherwise indexOf gives -1 and getView fails.
     */
    private static ActivityController<VehicleManageDetailActivity> openDetail(VehicleManagerActivity list, String deviceNo) {
        ListView rows = list.findViewById(R.id.vehicle_list);
        int i = deviceNos(list).indexOf(deviceNo);
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        return next(list, VehicleManageDetailActivity.class);
    }

    /**
     * peek waits without consuming the intent, and get then removes it from the queue so that a
     * later call cannot see it again; the class check fails fast if a different screen was
     * started.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Inflates every row in adapter order and reads its device number, so a position in this list
     * is a position in the ListView.
     */
    private static List<String> deviceNos(VehicleManagerActivity list) {
        ListView rows = list.findViewById(R.id.vehicle_list);
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            nos.add(text(rows.getAdapter().getView(i, null, rows), R.id.vehicle_code_text));
        }
        return nos;
    }

    private static View row(VehicleManagerActivity list, String deviceNo) {
        ListView rows = list.findViewById(R.id.vehicle_list);
        return rows.getAdapter().getView(deviceNos(list).indexOf(deviceNo), null, rows);
    }

    /**
     * Searching the decor view finds the view anywhere in the window.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A star counts as full when its background was created from the star_yellow drawable.
     */
    private static int fullStars(Activity activity) {
        ViewGroup bar = activity.findViewById(R.id.star_bar);
        int full = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (shadowOf(bar.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.star_yellow) full++;
        }
        return full;
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map_view)).getMap();
    }

    /**
     * Fails unless the map holds exactly one overlay, then returns that overlay's position as a
     * Marker.
     */
    private static LatLng onlyMarker(BaiduMap map) {
        List<Overlay> markers = map.getOverlays();
        assertEquals(1, markers.size());
        return ((Marker) markers.get(0)).getPosition();
    }

    /**
     * Latitude and longitude are each compared to within 1e-9 degrees.
     */
    private static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    /**
     * Treats the server's stored latitude and longitude as GPS and converts them, so they can be
     * compared with the map's marker positions.
     */
    private static LatLng gps(Map<String, Object> vehicle) {
        LatLng stored = new LatLng((Double) vehicle.get("Latitude"), (Double) vehicle.get("Longitude"));
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(stored).convert();
    }
}
