/*
 * Describes a request that creates a top-up order to be paid through Alipay. uri encodes the user
 * ID and phone and appends the amount, parse reads the order ID out of the server's JSON answer,
 * and onAddCouponOrder hands the subclass an AlipayRequire with a message.
 */
package com.ixtavio.vehiclemanager.engine.server.property;

import com.ixtavio.vehiclemanager.engine.pay.AlipayRequire;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝充值下单，parse 给出订单号
 */
public abstract class AddCouponOrderRequire {
    private static final String FUNCTION_URL = "/api/AddCouponOrder.aspx";

    private String userID;
    private String phone;
    private int amount;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?UserId=");
        buffer.append(encode(userID));
        buffer.append("&Phone=");
        buffer.append(encode(phone));
        buffer.append("&Amount=");
        // The amount is an int, so it is appended as plain digits without encoding. For example,
        // 50 gives &Amount=50, and an amount that was never set sends 0.
        buffer.append(amount);

        return buffer.toString();
    }

    public String parse(JSONObject jsonObject) {
        // A missing or null OrderId yields an empty string rather than null, so callers must test
        // for emptiness.
        return JsonHelper.getStringValue(jsonObject, "OrderId", "");
    }

    public abstract void onAddCouponOrder(AlipayRequire alipayRequire, String msg);
}
