/*
 * Runs three account GET calls: addCouponOrder, addAccountByCoupon and transAccount. Each one
 * builds a Volley JsonObjectRequest from the require's uri() and sends it with the inherited
 * doRequest. It then reports through the require's callback: an empty description on success, the
 * reply's msg on refusal, and null on a transport error. Only addCouponOrder turns a successful
 * reply into something more, an AlipayRequire ready for the payment step.
 */
package com.ixtavio.vehiclemanager.engine.server.property;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixtavio.vehiclemanager.engine.pay.AlipayRequire;
import com.ixtavio.vehiclemanager.engine.server.BaseRequest;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 财产相关
 */

public class PropertyRequest extends BaseRequest {
    public void addCouponOrder(final AddCouponOrderRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = JsonHelper.getBooleanValue(response, "success", false);
                        if (success) {
                            // The order id comes from the server reply through require.parse. The
                            // other fields are built locally from the requested amount, and the
                            // notify address is URL-encoded before it is stored.
                            AlipayRequire alipay = new AlipayRequire();
                            alipay.setOrderID(require.parse(response));
                            alipay.setNotifyUrl(URLEncoder.encode("http://m.rental.example/pay/PayNotify.aspx"));
                            // Body and subject share the same text with the amount in it. %d needs
                            // getAmount to return an integral type, or String.format throws.
                            // Example: an amount of 50 gives a price of "50".
                            alipay.setBody(String.format("示例单车 充值%d元", require.getAmount()));
                            alipay.setSubject(String.format("示例单车 充值%d元", require.getAmount()));
                            alipay.setPrice(String.format("%d", require.getAmount()));
                            require.onAddCouponOrder(alipay, "");
                        } else {
                            String des = JsonHelper.getStringValue(response, "msg", "");
                            require.onAddCouponOrder(null, des);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a transport error no payment request is built, so the callback gets
                        // null for both the order and the description.
                        require.onAddCouponOrder(null, null);
                    }
                });
        doRequest(request);
    }

    public void addAccountByCoupon(final AddAccountByCouponRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = JsonHelper.getBooleanValue(response, "success", false);
                        // A reply without a success flag counts as a refusal, since false is the
                        // fallback passed to JsonHelper.
                        if (success) {
                            require.onAddAccountByCoupon(true, "");
                        } else {
                            String des = JsonHelper.getStringValue(response, "msg", "");
                            require.onAddAccountByCoupon(false, des);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onAddAccountByCoupon(false, null);
                    }
                });
        doRequest(request);
    }

    public void transAccount(final TransAccountRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = JsonHelper.getBooleanValue(response, "success", false);
                        if (success) {
                            require.onTransAccount(true, "");
                        } else {
                            String des = JsonHelper.getStringValue(response, "msg", "");
                            require.onTransAccount(false, des);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onTransAccount(false, null);
                    }
                });
        doRequest(request);
    }
}
