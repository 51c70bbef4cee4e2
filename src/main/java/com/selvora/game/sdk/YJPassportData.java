/*
 * Process-wide holder for the current token and login result, reached through getData. Session id,
 * uid and user name come from the login result first, then from the token, or are empty. Setters
 * for phone binding, verification and session id change the login result in place and do nothing
 * when none is held.
 */
package com.selvora.game.sdk;

import android.text.TextUtils;

import com.selvora.common.StringUtils;
import com.selvora.game.sdk.net.model.LoginResultBean;

final class YJPassportData {

    private static YJPassportData data = null;
    private YJToken token;
    private LoginResultBean info;

    private YJPassportData(){
    }

    /**
     * The first call creates the instance; later calls return that same object.
     */
    static YJPassportData getData(){
        if(data == null){
            data = new YJPassportData();
        }
        return data;
    }

    public void clear() {
        // The token object is kept and only its contents cleared, while the login result is
        // dropped entirely.
        if (token != null)
            token.clear();
        info = null;
    }

    public int getBindPhone(){
        if(info == null){
            // Returns 0 when no login result is held; the verification getter below does the same.
            return 0;
        }
        return info.getBindPhone();
    }

    public int getCheckVerified() {
        if (info == null) {
            return 0;
        }
        return info.getCheck_verified();
    }

    public LoginResultBean getInfo() {
        return info;
    }

    public String getSessionId(){
        if(info != null && !TextUtils.isEmpty(info.getSessionid())){
            return info.getSessionid();
        }else if(token != null && !TextUtils.isEmpty(token.getToken())) {
            return token.getToken();
        }
        return "";
    }

    public YJToken getToken() {
        return token;
    }

    public String getUid() {
        if (info != null && !TextUtils.isEmpty(info.getUid())) {
            return info.getUid();
        } else if (token != null) {
            return token.getUserID() + "";
        }
        return "";
    }

    public String getUname() {
        if (info != null && !TextUtils.isEmpty(info.getUname())) {
            return info.getUname();
        } else if (token != null && !TextUtils.isEmpty(token.getUsername())) {
            return token.getUsername();
        }
        return "";
    }

    public boolean isRealNameVerified(){
        if(info == null){
            return false;
        }
        // Any birth year that parses to a nonzero number counts as verified; an empty or
        // unparsable value reads as 0.
        return StringUtils.string2Num(info.getYearOfBirth(), 0) != 0;
    }

    public void setBindPhone(int bindPhoneType){
        if(info != null) {
            info.setBindPhone(bindPhoneType);
        }
    }

    public void setCheckVerified(int status) {
        if (info != null) {
            info.setCheck_verified(status);
        }
    }

    public void setInfo(LoginResultBean info) {
        this.info = info;
    }

    public void setSessionId(String id) {
        if (info != null) {
            info.setSessionid(id);
        }
    }

    public void setToken(YJToken token) {
        this.token = token;
    }

}
