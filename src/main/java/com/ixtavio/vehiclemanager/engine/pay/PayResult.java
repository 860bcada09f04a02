/*
 * Picks the status code out of the payment answer's semicolon-separated items.
 */
package com.ixtavio.vehiclemanager.engine.pay;

/**
 * The payment service's answer, e.g. "resultStatus={9000};memo={};result={...}".
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus={")) {
                // Takes the text between the opening brace and the last closing brace, e.g.
                // resultStatus={9000} gives 9000. With no match the status stays null, and
                // isSuccess returns false.
                resultStatus = item.substring("resultStatus={".length(), item.lastIndexOf("}"));
            }
        }
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }
}
