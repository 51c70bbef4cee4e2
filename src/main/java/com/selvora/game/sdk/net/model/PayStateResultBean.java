package com.selvora.game.sdk.net.model;

/**
 * The pay-type answer: coin ratio, hidden channels and the pay type (1 cashier, 0 third party).
 */
public class PayStateResultBean {
    public int ratio;
    public PayInfo payInfo;
    public int result;

    public static class PayInfo {
        /**
         * A flag left false keeps its channel shown.
         */
        public boolean hideAlipay;
        public boolean hideWx;
        public boolean hideUnionPay;
    }
}
