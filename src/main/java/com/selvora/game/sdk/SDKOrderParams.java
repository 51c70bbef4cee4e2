/*
 * Copies the caller's YJPayParams, then holds the server's answer for the order in package fields,
 * which package code fills in. Public getters expose the hidden channels, the order id and the
 * paid amount. Type, ratio, discount and the notify URL stay package-visible.
 */
package com.selvora.game.sdk;

/**
 * A pay request with what the server answered for it: pay type, hidden channels and the order.
 */
public class SDKOrderParams extends YJPayParams {
    int type;
    int ratio;
    boolean hideAlipay;
    boolean hideWx;
    boolean hideUpmp;
    String orderID;
    String discount;
    String paidAmount;
    String payNotifyUrl;

    /**
     * Copies the thirteen request fields. The server fields above start at their defaults (0,
     * false or null) until the answer is filled in.
     */
    SDKOrderParams(YJPayParams params) {
        buyNum = params.buyNum;
        coinNum = params.coinNum;
        extension = params.extension;
        price = params.price;
        productId = params.productId;
        productName = params.productName;
        productDesc = params.productDesc;
        roleId = params.roleId;
        roleLevel = params.roleLevel;
        roleName = params.roleName;
        serverId = params.serverId;
        serverName = params.serverName;
        vip = params.vip;
    }

    public boolean isHideAlipay() {
        return hideAlipay;
    }

    public boolean isHideWx() {
        return hideWx;
    }

    public boolean isHideUpmp() {
        return hideUpmp;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPaidAmount() {
        return paidAmount;
    }
}
