/*
 * Carries the fields that getOrderInfo places into the payment order string: order id, subject,
 * body, price and notification link. Price is a string copied as written, so its format, such as
 * two decimals, is set by whoever fills it in.
 */
package com.ixtavio.vehiclemanager.engine.pay;

public class AlipayRequire {
    private String orderID;
    private String subject;
    private String body;
    private String price;
    private String notifyUrl;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
