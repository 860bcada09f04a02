/*
 * Percent-encodes only the last path segment of a URL and leaves everything up to and including
 * the final slash unchanged.
 */
package com.ixtavio.vehiclemanager.utils;

import java.net.URLEncoder;

public class UrlUtils {

    public static String filterUrl(String url) {
        int index = url.lastIndexOf("/");
        String prefix = url.substring(0, index + 1);
        String name = url.substring(index + 1);
        return prefix + URLEncoder.encode(name);
    }

}
