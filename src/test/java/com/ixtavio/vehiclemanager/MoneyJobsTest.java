/*
 * Checks the money screens under Robolectric against the BackendServer from Backend.server(). Most
 * tests register a fresh phone number through register(), which completes the SMS code step
 * against the server, so the balance starts at 0.0, and then log in. Optionally credit() tops up a
 * number directly through PropertyRequest. The test then drives the screen and checks both the
 * toast and the server's balance or records. The paging tests compare the list screens with the
 * full list fetched straight from the server's API through serverRows(). pageThrough() and
 * scrollToEnd() replay the scroll events that make those screens load further pages.
 */
package com.ixtavio.vehiclemanager;

import static com.ixtavio.vehiclemanager.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.GetVerifyCodeRequire;
import com.ixtavio.vehiclemanager.engine.server.property.AddAccountByCouponRequire;
import com.ixtavio.vehiclemanager.engine.server.property.PropertyRequest;
import com.ixtavio.vehiclemanager.view.activity.ConsumptionRecordActivity;
import com.ixtavio.vehiclemanager.view.activity.MessageActivity;
import com.ixtavio.vehiclemanager.view.activity.RechargeActivity;
import com.ixtavio.vehiclemanager.view.activity.TransferAccountActivity;
import com.ixtavio.vehiclemanager.view.activity.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** Money jobs on their screens against the backend stand-in: recharge, transfer, consumption records, messages. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * An existing rider whose consumption log and messages run past ten rows, so that paging is
     * exercised.
     */
    private static final String RIDER = "13800000001";
    /**
     * JUnit builds a new instance for each test, so this field is read once per test.
     */
    private final BackendServer server = Backend.server();

    @Test
    public void serviceCodeCreditsOnceAndClosesTheScreen() {
        String phone = register("13600001001");
        Backend.login(phone, "123456");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The recharge screen opens with the logged-in user's phone filled in.
        assertEquals(phone, text(recharge, R.id.recharge_phone_edit));
        type(recharge, R.id.recharge_password_edit, "66660001");
        recharge.findViewById(R.id.recharge_btn).performClick();
        Backend.await(recharge::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // Code 66660001 credits 10.0, and the screen closes only after the server accepts it.
        assertEquals(10.0, balance(phone), 0.001);

        RechargeActivity again = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        type(again, R.id.recharge_password_edit, "66660001");
        again.findViewById(R.id.recharge_btn).performClick();
        // The same code on a new screen is refused by the server, the screen stays open, and the
        // balance is still 10.0.
        awaitToast("服务码已使用");
        assertFalse(again.isFinishing());
        assertEquals(10.0, balance(phone), 0.001);
    }

    @Test
    public void serviceCodeRefusalsShowTheirMessages() {
        String phone = register("13600001002");
        Backend.login(phone, "123456");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // An empty code is refused on the click itself, so this toast is read without waiting.
        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals("请输入服务码", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.recharge_password_edit, "12345678");
        recharge.findViewById(R.id.recharge_btn).performClick();
        // A code of the right length that the server does not know is refused by the server, so
        // that toast is awaited.
        awaitToast("服务码无效");
        // The phone field is edited to an unregistered number, so this refusal is about the phone
        // and not the code.
        type(recharge, R.id.recharge_phone_edit, "13600001999");
        type(recharge, R.id.recharge_password_edit, "66660003");
        recharge.findViewById(R.id.recharge_btn).performClick();
        awaitToast("该手机号未注册");
        // An empty phone is refused on the click, before any request, even though a code is filled
        // in.
        type(recharge, R.id.recharge_phone_edit, "");
        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        // None of the refused attempts changed the balance.
        assertEquals(0.0, balance(phone), 0.001);
    }

    @Test
    public void alipayPlacesTheChosenAmountAndReportsTheUnpaidAnswer() {
        String phone = register("13600001003");
        Backend.login(phone, "123456");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.alipay_layout).performClick();
        recharge.findViewById(R.id.value_200_layout).performClick();
        // Choosing 200 and then 100 leaves only the last choice ticked, and picking Alipay unticks
        // the service-code option.
        recharge.findViewById(R.id.value_100_layout).performClick();
        assertFalse(checked(recharge, R.id.service_code_check));
        assertFalse(checked(recharge, R.id.value_50_radio) || checked(recharge, R.id.value_200_radio));
        assertTrue(checked(recharge, R.id.value_100_radio));
        // Counts the recharge orders first, so the check below sees exactly one new order.
        int before = server.recharges().size();
        recharge.findViewById(R.id.recharge_btn).performClick();
        // The order reaches the server with the chosen amount, yet the screen reports the payment
        // as failed and stays open with the balance unchanged.
        awaitToast("支付失败");
        List<Map<String, Object>> recharges = server.recharges();
        assertEquals(before + 1, recharges.size());
        Map<String, Object> order = recharges.get(recharges.size() - 1);
        assertEquals(phone, order.get("Phone"));
        // Amount may come back as any Number type, so it is compared as a double.
        assertEquals(100.0, ((Number) order.get("Amount")).doubleValue(), 0.001);
        assertFalse(recharge.isFinishing());
        assertEquals(0.0, balance(phone), 0.001);
    }

    @Test
    public void buyCodeLinkOpensTheConfiguredPage() throws Exception {
        Backend.login(register("13600001004"), "123456");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.buy_address_text).performClick();
        // A one-slot array lets the lambda store the intent it reads, because a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(recharge).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), next[0].getComponent().getClassName());
        String url = next[0].getStringExtra("url");
        assertEquals("http://m.rental.example/page/buycoupon.html", url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next[0]).setup().get();
        // The web screen loads the same address it was given in the "url" extra.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Fetches the page itself to check that the address serves the expected text.
        assertTrue(get(url).contains("服务码可在"));
    }

    @Test
    public void transferMovesTheBalanceToAnotherUser() {
        String from = register("13600001005");
        String to = register("13600001006");
        // Code 66660002 credits 20.0, so moving 5 leaves 15.0 with the sender and 5.0 with the
        // receiver.
        credit(from, "66660002");
        Backend.login(from, "123456");
        TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class).setup().get();
        type(transfer, R.id.phone_edit, to);
        type(transfer, R.id.transfer_value_edit, "5");
        transfer.findViewById(R.id.transfer_account_btn).performClick();
        Backend.await(transfer::isFinishing);
        assertEquals("转账成功", ShadowToast.getTextOfLatestToast());
        assertEquals(15.0, balance(from), 0.001);
        assertEquals(5.0, balance(to), 0.001);
    }

    @Test
    public void transferRefusalsShowTheirMessages() {
        String from = register("13600001007");
        String to = register("13600001008");
        Backend.login(from, "123456");
        TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class).setup().get();
        // Each click adds one more field, so the refusals come in the screen's own order: phone,
        // then amount, then the server's answers.
        transfer.findViewById(R.id.transfer_account_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.phone_edit, "13600001998");
        transfer.findViewById(R.id.transfer_account_btn).performClick();
        assertEquals("请输入转账的金额", ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.transfer_value_edit, "1");
        transfer.findViewById(R.id.transfer_account_btn).performClick();
        // A valid form to an unregistered number is refused by the server, so the toast is
        // awaited.
        awaitToast("对方手机号未注册");
        type(transfer, R.id.phone_edit, to);
        transfer.findViewById(R.id.transfer_account_btn).performClick();
        // The receiver now exists, but the sender's balance of 0.0 cannot cover 1, so the server
        // refuses again.
        awaitToast("余额不足");
        assertFalse(transfer.isFinishing());
        assertEquals(0.0, balance(to), 0.001);
    }

    @Test
    public void consumptionRecordsPageNewestFirstUntilAllAreShown() throws Exception {
        Backend.login(RIDER, "123456");
        ConsumptionRecordActivity screen = Robolectric.buildActivity(ConsumptionRecordActivity.class).setup().get();
        // Every row the server holds for the rider, newest first, fetched in one request.
        JSONArray rows = serverRows("GetConsumeLog");
        // More than ten rows, so at least one extra page must be loaded.
        assertTrue(rows.length() > 10);
        ListView list = (ListView) screen.findViewById(R.id.consumption_list);
        pageThrough(list, rows.length());
        // "9" sorts above any date string that starts with a lower digit, so the first row's date
        // passes the ordering check.
        String previous = "9";
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            TextView description = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.consumption_record_description);
            assertEquals(row.getString("Description"), description.getText().toString());
            // The date is read from the adapter's item, because the check is on the order in which
            // the screen holds the records.
            String date = ((ConsumeInfo) list.getAdapter().getItem(i)).getCreatedDate();
            assertTrue(date.compareTo(previous) <= 0);
            previous = date;
        }
    }

    @Test
    public void messagesPageNewestFirstUntilAllAreShown() throws Exception {
        Backend.login(RIDER, "123456");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        JSONArray rows = serverRows("GetMessage");
        assertTrue(rows.length() > 10);
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        pageThrough(list, rows.length());
        String previous = "9";
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            View view = list.getAdapter().getView(i, null, list);
            assertEquals(row.getString("Message"), ((TextView) view.findViewById(R.id.message_content_text)).getText().toString());
            String date = ((TextView) view.findViewById(R.id.message_date_text)).getText().toString();
            // Here the shown date text itself must match the server's CreatedDate as well as keep
            // newest-first order.
            assertEquals(row.getString("CreatedDate"), date);
            assertTrue(date.compareTo(previous) <= 0);
            previous = date;
        }
    }

    @Test
    public void messagesFirstPageThatFailedIsAskedAgainWhenTheScreenComesBack() {
        Backend.login(RIDER, "123456");
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class);
        // The screen's first request is made inside Backend.unreachable, and that request fails,
        // as the failure toast shows.
        Backend.unreachable(() -> {
            screen.setup();
            awaitToast("获取数据失败");
        });
        ListView list = (ListView) screen.get().findViewById(R.id.message_list);
        // A failed first page leaves the list without an adapter.
        assertNull(list.getAdapter());
        // Pausing and resuming makes the screen ask again, and the first ten rows then arrive.
        screen.pause().resume();
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
    }

    /** Ten rows first, then ten more each time the list is scrolled to its end, and no request once all are shown. */
    private static void pageThrough(ListView list, int total) {
        // total must be at least 10, or this first wait can never hold. For example, with total 23
        // the loop waits for 20, then 23, and then stops because shown reaches total.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        for (int shown = 10; shown < total; shown = Math.min(shown + 10, total)) {
            int expected = Math.min(shown + 10, total);
            scrollToEnd(list);
            Backend.await(() -> list.getAdapter().getCount() == expected);
        }
        // The loading dialog count is taken before one more scroll; an unchanged count means the
        // scroll at the end started no request.
        int dialogs = ShadowDialog.getShownDialogs().size();
        scrollToEnd(list);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** A touch scroll as the ListView reports it: state change, the list laid out at its last row (onScroll), idle. */
    private static void scrollToEnd(ListView list) {
        // ListView has no getter for its scroll listener, so the private field inherited from
        // AbsListView is read by reflection.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getCount() - 1);
        // setSelection alone only asks for a layout; measuring and laying out at the list's
        // current size applies it now, so the last row is laid out before the idle event fires.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private String register(String phone) {
        boolean[] sent = new boolean[1];
        GetVerifyCodeRequire code = new GetVerifyCodeRequire() {
            @Override
            public void onGetVerifyCode(boolean success) {
                // The flag is set whether or not the code was sent, so the wait ends on any
                // answer.
                sent[0] = true;
            }
        };
        code.setPhoneNumber(phone);
        new AccountRequest().getMobileVerifyCode(code);
        Backend.await(() -> sent[0]);
        // Registers with the code the server last sent to this phone, the password "123456", and a
        // school name.
        AccountManager.instance().register(phone, server.lastSmsCode(phone), "123456", "示例理工大学", "");
        // Waits until the server holds the user, so that balance() and credit() can look the user
        // up.
        Backend.await(() -> server.user(phone) != null);
        return phone;
    }

    /** Logs in and waits for the whole log-in, the user's details included, so no answer is left for a later test. */

    private void credit(String phone, String serviceCode) {
        boolean[] done = new boolean[1];
        AddAccountByCouponRequire require = new AddAccountByCouponRequire() {
            @Override
            public void onAddAccountByCoupon(boolean success, String msg) {
                // done becomes true only on success, so the wait below holds until a credit is
                // accepted.
                done[0] = success;
            }
        };
        // The request needs the server's Id for the user as well as the phone.
        require.setUserID((String) server.user(phone).get("Id"));
        require.setPhone(phone);
        require.setPassword(serviceCode);
        new PropertyRequest().addAccountByCoupon(require);
        Backend.await(() -> done[0]);
    }

    private double balance(String phone) {
        // Balance may come back as any Number type, so it is read as a double.
        return ((Number) server.user(phone).get("Balance")).doubleValue();
    }

    /** The logged-in user's whole list as the server holds it now, in the server's order. */
    private static JSONArray serverRows(String api) throws Exception {
        // Page 1 with a page size of 1000 fetches the rider's whole list in one request, as long
        // as the list holds no more than 1000 rows.
        return new JSONObject(get("http://m.rental.example/api/" + api + ".aspx?id=" + AccountManager.instance().getUserID()
                + "&pageindex=1&pagesize=1000")).getJSONArray("rows");
    }

    private static String get(String url) throws Exception {
        // Reads the whole response as UTF-8, and try-with-resources closes the stream even if
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void awaitToast(String text) {
        // Polls until the newest toast has exactly this text, for refusals that arrive with a
        // server answer.
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }
}
