/*
 * Integer result codes passed to SDK callbacks. 0 is success, negative values cover cancellation,
 * failures and pay progress states grouped by area, and 10 reports a successful account switch.
 */
package com.selvora.game.sdk;

public final class YJReturnCode {
    public final static int SUCCESS = 0;
    public final static int CANCEL = -1;
    public final static int UNKNOWN = -2;
    public final static int NETWORK_FAIL = -3;
    public final static int SERVER_ERROR_MSG = -4;
    public final static int PARAM_ILLEGAL = -5;
    public final static int INIT_FAILED = -6;
    public final static int LOGIN_FAILED = -100;
    public final static int PAY_FAILED = -150;
    public final static int PAY_ORDER_SUBMITTED = -151;
    public final static int PAY_CANCEL = -152;
    public final static int PAY_SUCCESS = -153;
    public final static int NOT_LOGIN = -181;
    public final static int LOGOUT_FAILED = -250;
    public final static int REGISTER_FAILED = -260;
    public final static int SWITCH_ACCOUNT_SUCCESS = 10;
}
