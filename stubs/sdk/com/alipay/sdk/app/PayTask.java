// Stand-in for the Alipay SDK's PayTask (billing). The payment service cannot be reached here, so
// every order is answered unpaid: status 6001, cancelled. Nothing here changes that answer; only
// test code may, by reaching into sResultStatus itself.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        boolean paid = "9000".equals(sResultStatus);
        return "resultStatus={" + sResultStatus + "};memo={" + (paid ? "" : "用户中途取消")
                + "};result={" + (paid ? orderInfo + "&success=\"true\"" : "") + "}";
    }
}
