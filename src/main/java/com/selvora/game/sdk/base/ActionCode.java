/*
 * Lists the int action codes sent between containers and the owner action listener, with the
 * Bundle keys their arguments use. Codes in the 100s show a screen. The 200s ask for work such as
 * login, phone binding or password changes. The 300s cover logout, account switching and
 * ACTION_SHOW_WX_GZH.
 */
package com.selvora.game.sdk.base;

/**
 * Actions a container hands to the owner action listener; extensions use 30000 and up.
 */
public interface ActionCode {
    /**
     * Codes are matched as ints, so a new code must differ from every one here and stay below
     * 30000, where the extension range starts.
     */
    int ACTION_SHOW_REALNAME = 100;
    int ACTION_SHOW_LOGIN = 110;
    int ACTION_SHOW_REGISTER = 111;
    int ACTION_SHOW_FORGET_PWD = 112;
    int ACTION_SHOW_FIND_PWD = 113;
    int ACTION_SHOW_AGREEMENT = 114;
    int ACTION_SHOW_HOME = 116;
    int ACTION_SHOW_BIND_PHONE = 117;
    int ACTION_SHOW_CHANGE_PWD = 118;
    int ACTION_SHOW_CUSTOMER_SERVICE = 119;
    int ACTION_REALNAME = 200;
    int ACTION_SEND_PHONE_CODE = 201;
    int ACTION_BIND_PHONE = 202;
    int ACTION_LOGIN = 210;
    int ACTION_LOGIN_PHONE = 211;
    int ACTION_GET_BOUND_ACCOUNTS = 212;
    int ACTION_REGISTER_ACCOUNT = 213;
    int ACTION_REGISTER_PHONE = 214;
    int ACTION_SET_PASSWORD = 215;
    int ACTION_FIND_PASSWORD = 216;
    int ACTION_CHANGE_PASSWORD = 217;
    int ACTION_LOGOUT = 300;
    int ACTION_SWITCH_ACCOUNT = 301;
    int ACTION_SHOW_WX_GZH = 304;

    /**
     * Bundle keys of the actions.
     */
    interface Argument {
        String phone = "ActionCode.Argument.phone";
        String code = "ActionCode.Argument.code";
        String realName = "ActionCode.Argument.realName";
        String idCard = "ActionCode.Argument.idCard";
        String button = "ActionCode.Argument.button";
        String cancelable = "ActionCode.Argument.cancelable";
        String password = "ActionCode.Argument.password";
        String oldPassword = "ActionCode.Argument.oldPassword";
        String name = "ActionCode.Argument.name";
        String mode = "ActionCode.Argument.mode";
    }
}
