/*
 * Forms the detail query for one order id and maps the whole reply into an OrderDetailInfo,
 * including start and end map points. OrderRequest.getOrderDetail calls uri(), then parse() on
 * success, then onGetOrderDetail.
 */
package com.ixtavio.vehiclemanager.engine.server.order;

import com.baidu.mapapi.model.LatLng;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderDetailInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

public abstract class GetOrderDetailRequire {

    private static final String FUNCTION_URL = "/api/GetOrderDetail.aspx";

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * For id "42" the result is /api/GetOrderDetail.aspx?id=42, and an unset id is appended as the
     * text null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(id);

        return buffer.toString();
    }

    /**
     * Unlike the by-bike listing, this reads straight from the top-level reply object and adds
     * user name, device number, type id, type name and both positions.
     */
    public OrderDetailInfo parse(JSONObject response) {
        OrderDetailInfo orderInfo = new OrderDetailInfo();

        orderInfo.setOrderID(JsonHelper.getStringValue(response, "Id", ""));
        orderInfo.setName(JsonHelper.getStringValue(response, "TrueName", ""));
        orderInfo.setUserName(JsonHelper.getStringValue(response, "UserName", ""));
        orderInfo.setStartDate(JsonHelper.getStringValue(response, "StartDate", ""));
        orderInfo.setEndDate(JsonHelper.getStringValue(response, "EndDate", ""));
        orderInfo.setTotalTime(JsonHelper.getStringValue(response, "TotalTime", ""));
        orderInfo.setDeviceNo(JsonHelper.getStringValue(response, "DeviceNo", ""));
        orderInfo.setType(JsonHelper.getIntValue(response, "TypeId", 0));
        orderInfo.setTypeName(JsonHelper.getStringValue(response, "TypeName", ""));
        orderInfo.setAmount(JsonHelper.getStringValue(response, "Amount", ""));
        // LatLng takes latitude first; when either key is absent that coordinate falls back to 0,
        // so a missing point comes out as 0,0 rather than null.
        LatLng startPosition = new LatLng(JsonHelper.getDoubleValue(response, "StartLatitude", 0), JsonHelper.getDoubleValue(response, "StartLongitude", 0));
        orderInfo.setStartPosition(startPosition);

        LatLng endPosition = new LatLng(JsonHelper.getDoubleValue(response, "EndLatitude", 0), JsonHelper.getDoubleValue(response, "EndLongitude", 0));
        orderInfo.setEndPosition(endPosition);

        return orderInfo;
    }

    public abstract void onGetOrderDetail(OrderDetailInfo orderInfo, String error);
}
