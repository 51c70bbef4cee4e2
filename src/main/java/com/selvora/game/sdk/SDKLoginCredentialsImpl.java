/*
 * Holds the current login session: a token and a login result set by callers, plus the last
 * account name and password. The account is loaded from shared preferences at construction and
 * written back on each change. Session id, user name and uid come from the login result first,
 * then from the token, or are empty. isLogged needs setToken and setLoginInfo both to have been
 * called.
 */
package com.selvora.game.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.selvora.common.StringUtils;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.mobile.utils.YJSharePreferences;

class SDKLoginCredentialsImpl implements ILoginCredentials {
    private YJToken token;
    private LoginResultBean info;

    private Context context;
    private AccountInfo loginAccount;

    SDKLoginCredentialsImpl(Context context){
        this.context = context;
        // The account is null when nothing was saved; setCurrentAccount creates one in that case.
        loginAccount = YJSharePreferences.getAccount(context);
    }

    @Override
    public YJToken getToken() {
        return token;
    }

    @Override
    public void setToken(YJToken token) {
        this.token = token;
    }

    @Override
    public LoginResultBean getLoginInfo() {
        return info;
    }

    @Override
    public void setLoginInfo(LoginResultBean info) {
        this.info = info;
    }

    @Override
    public String getSessionId() {
        // For example, a login result with an empty session id and a token value "abc" yields
        // "abc".
        if(info != null && !TextUtils.isEmpty(info.getSessionid())){
            return info.getSessionid();
        }else if(token != null && !TextUtils.isEmpty(token.getToken())) {
            return token.getToken();
        }
        return "";
    }

    @Override
    public void setSessionId(String id){
        if(info != null) {
            info.setSessionid(id);
        }
    }

    @Override
    public String getUname() {
        if(info != null && !TextUtils.isEmpty(info.getUname())) {
            return info.getUname();
        }else if(token != null && !TextUtils.isEmpty(token.getUsername())){
            return token.getUsername();
        }
        return "";
    }

    @Override
    public String getUid() {
        if(info != null && !TextUtils.isEmpty(info.getUid())) {
            return info.getUid();
        }else if(token != null){
            // Unlike the other getters, any non-null token gives a uid: its user id as text, with
            // no emptiness check.
            return token.getUserID() + "";
        }
        return "";
    }

    @Override
    public boolean isBindPhone() {
        if(info != null) {
            // Only a stored value of 1 counts as bound; any other number reads as unbound.
            return info.getBindPhone() == 1;
        }
        return false;
    }

    @Override
    public void setBindPhone(boolean bind) {
        if(bind) {
            info.setBindPhone(1);
        }else {
            info.setBindPhone(0);
        }
    }

    @Override
    public boolean isRealNameVerified() {
        if(info != null){
            // A birth year that parses to a nonzero number counts as verified; an empty or
            // unparsable value falls back to 0 and reads as unverified.
            return StringUtils.string2Num(info.getYearOfBirth(), 0) != 0;
        }
        return false;
    }

    @Override
    public void setUserYearOfBirth(String year) {
        if (info != null) {
            info.setYearOfBirth(year);
        }
    }

    @Override
    public void setCurrentAccount(String name, String pwd) {
        if(loginAccount == null){
            loginAccount = new AccountInfo();
        }
        loginAccount.setName(name);
        loginAccount.setPassword(pwd);
        YJSharePreferences.saveAccount(context, loginAccount);
    }

    @Override
    public AccountInfo getLastAccount() {
        return loginAccount;
    }

    @Override
    public boolean isLogged() {
        return info != null && token != null && !TextUtils.isEmpty(token.getUsername());
    }

    @Override
    public void clear(boolean clearCache) {
        if(token != null) {
            token.clear();
        }
        info = null;
        // Storage is overwritten with null only when clearCache is true; otherwise the saved
        // account survives while getLastAccount returns null.
        loginAccount = null;
        if(clearCache){
            YJSharePreferences.saveAccount(context, null);
        }
    }
}
