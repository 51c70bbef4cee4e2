/*
 * Extends the base action codes with wallet, real-name and profile-update actions in the 30000
 * range, plus the Bundle keys sent with them.
 */
package com.selvora.sdk;

import com.selvora.game.sdk.base.ActionCode;

public interface PromotionActionCode extends ActionCode {
    int ACTION_REQUEST_GOTO_MY_WALLET = 30000;
    int ACTION_REQUEST_GOTO_REALNAME_VERIFY = 30001;
    int ACTION_UPDATE_WALLET_STATUS = 30002;
    int ACTION_SUBMIT_UPDATE_INFO = 30003;
    int ACTION_REQUEST_GOTO_UPDATE_INFO = 30004;
    int ACTION_SUBMIT_UPDATE_INFO_BIND_PHONE = 30005;
    int ACTION_SUBMIT_UPDATE_INFO_REALNAME_VERIFY = 30006;


    /**
     * The promotion component reads wallet_status as a boolean and update_type as an int.
     */
    String ARGUMENT_KEY_WALLET_STATUS = "wallet_status";
    String ARGUMENT_KEY_UPDATE_TYPE = "update_type";


}
