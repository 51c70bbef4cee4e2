/*
 * Checks, under Robolectric with the application context, how SDKLoginCredentialsImpl keeps the
 * last account and the login state. The first test reads the account back through fresh instances
 * to tell what is held in memory from what is stored. The second traces how session id, name and
 * uid fall back from the token to the login info, and what clear(false) resets.
 */
package com.selvora.game.sdk;

import android.content.Context;

import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.utils.YJSharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SDKLoginCredentialsImplTest {
    /**
     * Each test's first assertNull depends on the stored data starting empty for that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static LoginResultBean info(String json) {
        return Utils.fromJson(json, LoginResultBean.class);
    }

    private static YJToken token(String json) {
        return Utils.fromJson(json, YJToken.class);
    }

    @Test
    public void savedAccountSurvivesClearWithoutCacheOnly() {
        SDKLoginCredentialsImpl credentials = new SDKLoginCredentialsImpl(context);
        assertNull(credentials.getLastAccount());
        credentials.setCurrentAccount("player1", "secret1");
        // A second instance reading the pair shows it was stored, not only kept in the first
        // object.
        AccountInfo loaded = new SDKLoginCredentialsImpl(context).getLastAccount();
        assertEquals("player1", loaded.getName());
        assertEquals("secret1", loaded.getPassword());

        credentials.setCurrentAccount("player1", "secret2");
        // Saving the same name with a new password replaces the stored entry instead of adding
        // one.
        assertEquals(1, YJSharePreferences.getAccounts(context).size());
        credentials.clear(false);
        assertNull(credentials.getLastAccount());
        // clear(false) empties only this instance; a fresh one still loads the stored "secret2".
        assertEquals("secret2", new SDKLoginCredentialsImpl(context).getLastAccount().getPassword());
        credentials.clear(true);
        assertNull(new SDKLoginCredentialsImpl(context).getLastAccount());
    }

    @Test
    public void loginStateAndItsFallbacks() {
        SDKLoginCredentialsImpl credentials = new SDKLoginCredentialsImpl(context);
        assertEquals("", credentials.getSessionId());
        assertEquals("", credentials.getUid());
        assertFalse(credentials.isLogged());
        // Before any token or login info, setSessionId has no effect, as the next assertion shows.
        credentials.setSessionId("dropped");
        assertEquals("", credentials.getSessionId());

        YJToken token = token("{\"userID\":42,\"username\":\"tokenName\",\"token\":\"tk\"}");
        credentials.setToken(token);
        assertEquals("tk", credentials.getSessionId());
        assertEquals("tokenName", credentials.getUname());
        // The numeric userID 42 from the token comes back as the string "42".
        assertEquals("42", credentials.getUid());
        // A token alone gives ids and a name but does not count as logged in.
        assertFalse("no login info yet", credentials.isLogged());

        // Once login info is set, its uid, uname and sessionid take precedence over the token's
        // values.
        credentials.setLoginInfo(info("{\"uid\":\"7\",\"uname\":\"infoName\",\"sessionid\":\"s1\"}"));
        assertTrue(credentials.isLogged());
        assertEquals("s1", credentials.getSessionId());
        assertEquals("infoName", credentials.getUname());
        assertEquals("7", credentials.getUid());
        credentials.setSessionId("s2");
        assertEquals("s2", credentials.getSessionId());

        assertFalse(credentials.isBindPhone());
        credentials.setBindPhone(true);
        assertTrue(credentials.isBindPhone());

        assertFalse(credentials.isRealNameVerified());
        // Year of birth "abc" and "0" leave the check false; "1990" makes it true.
        credentials.setUserYearOfBirth("abc");
        assertFalse(credentials.isRealNameVerified());
        credentials.setUserYearOfBirth("0");
        assertFalse(credentials.isRealNameVerified());
        credentials.setUserYearOfBirth("1990");
        assertTrue(credentials.isRealNameVerified());

        credentials.clear(false);
        assertFalse(credentials.isLogged());
        // clear(false) nulls the fields of the same token object the test still holds.
        assertNull("the token is emptied in place", token.getUsername());
        assertFalse(credentials.isRealNameVerified());
    }
}
