/*
 * Decodes Base64 text to bytes with Android's DEFAULT flags.
 */
package com.ixtavio.vehiclemanager.engine.pay;

public class Base64 {

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
