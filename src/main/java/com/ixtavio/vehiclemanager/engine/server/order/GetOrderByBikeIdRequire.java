/*
 * Forms the order-history query for a bike id and maps one order object from the reply into an
 * OrderInfo. OrderRequest.getOrderByBikeId calls parse() once for each entry of the reply's rows
 * array and passes the collected list to onGetOrderByBikeId.
 */
package com.ixtavio.vehiclemanager.engine.server.order;

import com.ixtavio.vehiclemanager.engine.account.beans.OrderInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class GetOrderByBikeIdRequire {

    private static final String FUNCTION_URL = "/api/GetOrderByBikeId.aspx";

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(id);

        return buffer.toString();
    }

    /**
     * Receives a single element of rows, not the whole reply; each key falls back to an empty
     * string, including Amount, which is kept as text.
     */
    public OrderInfo parse(JSONObject response) {
        OrderInfo orderInfo = new OrderInfo();

        orderInfo.setOrderID(JsonHelper.getStringValue(response, "Id", ""));
        orderInfo.setName(JsonHelper.getStringValue(response, "TrueName", ""));
        orderInfo.setStartDate(JsonHelper.getStringValue(response, "StartDate", ""));
        orderInfo.setEndDate(JsonHelper.getStringValue(response, "EndDate", ""));
        orderInfo.setTotalTime(JsonHelper.getStringValue(response, "TotalTime", ""));
        orderInfo.setAmount(JsonHelper.getStringValue(response, "Amount", ""));

        return orderInfo;
    }

    public abstract void onGetOrderByBikeId(List<OrderInfo> listOrders, String error);
}
