/*
 * Data of an order answer: the order id plus its pricing and notify details, all as text.
 */
package com.selvora.game.sdk.net.model;

public class OrderIdResultBean {
    public String orderID;
    public String ext;
    public String discount;
    public String paidAmount;
    public String productid;
    public String notifyUrl;
}
