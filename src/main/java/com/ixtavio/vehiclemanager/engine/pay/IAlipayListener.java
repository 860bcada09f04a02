/*
 * Receives the parsed payment answer; AlipayBusiness calls it on the main thread.
 */
package com.ixtavio.vehiclemanager.engine.pay;

public interface IAlipayListener {
    void onPay(PayResult result);
}
