/*
 * Requests one configuration value by key: uri() puts the key in the query,
 * OtherRequest.getConfigure fetches it, parse decodes the reply and onGetConfig receives the text.
 */
package com.ixtavio.vehiclemanager.engine.server.other;

import com.ixtavio.vehiclemanager.engine.pay.Base64;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 获取配置信息
 */

public abstract class GetConfigRequire {
    private static final String FUNCTION_URL = "/api/GetConfig.aspx";
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?Key=");
        sb.append(key);

        return sb.toString();
    }

    /**
     * Reads ConfigValue with an empty-string fallback, decodes it with the pay package's Base64
     * and turns the decoded result into a String.
     */
    public String parse(JSONObject j) {
        return new String(Base64.decode(JsonHelper.getStringValue(j, "ConfigValue", "")));
    }

    public abstract void onGetConfig(String data, String des);
}
