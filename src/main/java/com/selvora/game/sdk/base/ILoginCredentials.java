/*
 * Holds the logged-in user's session: token, login result, session id, phone binding, real-name
 * state, birth year, and current and last account. isLogged reports the state and clear(boolean)
 * resets it.
 */
package com.selvora.game.sdk.base;

import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.LoginResultBean;

public interface ILoginCredentials {
    YJToken getToken();

    void setToken(YJToken token);

    LoginResultBean getLoginInfo();

    void setLoginInfo(LoginResultBean info);

    String getSessionId();

    void setSessionId(String id);

    String getUname();

    String getUid();

    boolean isBindPhone();

    void setBindPhone(boolean bind);

    boolean isRealNameVerified();

    void setUserYearOfBirth(String year);

    void setCurrentAccount(String name, String pwd);

    AccountInfo getLastAccount();

    boolean isLogged();

    void clear(boolean clearCache);
}
