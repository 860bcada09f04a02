/*
 * Builds a key="value" order string from an AlipayRequire and passes it to the Alipay SDK's
 * PayTask on a new thread, since that call waits for the answer. It then parses the raw answer
 * into a PayResult and hands it to the listener through runOnUiThread. Each pay call starts its
 * own thread.
 */
package com.ixtavio.vehiclemanager.engine.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order to the payment service off the main thread and reports its answer on the main
 * thread.
 */
public class AlipayBusiness {
    /**
     * Used by the worker thread both to create PayTask and to return to the UI thread, so it must
     * outlive the payment.
     */
    private Activity mActivity;
    private IAlipayListener mListener;

    public AlipayBusiness(Activity activity, IAlipayListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void pay(AlipayRequire require) {
        final String orderInfo = getOrderInfo(require);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, and PayResult parses the answer here before the
                // switch back.
                final PayResult result = new PayResult(new PayTask(mActivity).pay(orderInfo));
                // The listener runs on the main thread, so it may update views directly.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onPay(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Values go between double quotes exactly as the getters return them, e.g. order 42 with price
     * 0.01 gives out_trade_no="42"…&total_fee="0.01". A null field appears as the text null.
     */
    private String getOrderInfo(AlipayRequire require) {
        StringBuffer sb = new StringBuffer();
        sb.append("out_trade_no=\"").append(require.getOrderID()).append("\"");
        sb.append("&subject=\"").append(require.getSubject()).append("\"");
        sb.append("&body=\"").append(require.getBody()).append("\"");
        sb.append("&total_fee=\"").append(require.getPrice()).append("\"");
        sb.append("&notify_url=\"").append(require.getNotifyUrl()).append("\"");
        // Service name, payment type and charset are the same for every order.
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");

        return sb.toString();
    }
}
