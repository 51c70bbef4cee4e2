/*
 * Wraps the platform server's init, account, pay, role and official-account endpoints as blocking
 * static calls. Each call builds a parameter map signed with the game id, user name, time and app
 * key, and sends it through YJHttpUtils. It then parses the answer text into a result bean or
 * returns it raw. All account actions post to one URL and differ only by the action field, and pay
 * actions share the pay URL the same way. Each call waits for the HTTP answer on the calling
 * thread, and Android throws on network use from the main thread, so these calls must run
 * elsewhere.
 */
package com.selvora.game.sdk.net.service;

import com.google.gson.reflect.TypeToken;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.game.sdk.net.model.OrderIdResultBean;
import com.selvora.game.sdk.net.utils.MD5;
import com.selvora.game.sdk.utils.YJHttpUtils;
import com.selvora.mobile.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform server's SDK endpoints.
 */
public class SDKService extends BaseService {
    private static final String INIT_URL = "/api/sdk/init.php";
    private static final String ACCOUNT_URL = "/api/user/account.php";
    private static final String PAY_URL = "/api/pay/pay.php";
    private static final String ROLE_URL = "/api/role/submit.php";
    private static final String GZH_URL = "/api/sdk/gzh.php";

    /**
     * Base map for every request. time is Unix seconds. sign is the lower-case MD5 of the game id,
     * user name, time and app key joined with no separator. For example, game id 7, user name bob
     * and time 1000 give the MD5 of "7bob1000" followed by the key.
     */
    private static Map<String, Object> params(String userName) {
        int gameId = YJState.get().getConfig().getGameId();
        long time = System.currentTimeMillis() / 1000;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameId);
        map.put("user_name", userName);
        map.put("time", time);
        map.put("sign", MD5.getMD5String(gameId + userName + String.valueOf(time) + SDK_KEY));
        return map;
    }

    /**
     * The domain is read from shared state on each call, so a changed domain applies from the next
     * request on.
     */
    private static String url(String path) {
        return YJState.get().getDomain() + path;
    }

    /**
     * The login type as plain text.
     */
    public static String getLoginType() {
        // The answer comes back as raw text, or null when the request fails, with no JSON parsing
        // here.
        return YJHttpUtils.httpGet(url(INIT_URL), params(""));
    }

    /**
     * Posts one account action. The pairs are read as key, value, key, value, and a trailing key
     * with no value is dropped, so ("phone", p, "code") adds only phone. The pairs are added after
     * the signed fields.
     */
    private static String account(String action, String userName, String... pairs) {
        Map<String, Object> map = params(userName);
        map.put("action", action);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return YJHttpUtils.httpPost(url(ACCOUNT_URL), map);
    }

    /**
     * A failed request hands null text to Utils.fromJson instead of an answer.
     */
    private static LoginBaseResultBean loginAnswer(String action, String userName, String... pairs) {
        return Utils.fromJson(account(action, userName, pairs), LoginBaseResultBean.class);
    }

    /**
     * Parses into the raw bean type, so data gets no specific class and only ret and msg are
     * typed.
     */
    private static BaseResultBean<?> answer(String json) {
        return Utils.fromJson(json, BaseResultBean.class);
    }

    public static LoginBaseResultBean login(String name, String password) {
        return loginAnswer("login", name, "password", password);
    }

    public static LoginBaseResultBean register(String name, String password) {
        return loginAnswer("register", name, "password", password);
    }

    public static BaseResultBean<?> sendCode(String phone, String sessionId) {
        // The phone number goes in both as the signed user name and as the phone field, as in the
        // other phone actions.
        return answer(account("send_code", phone, "phone", phone, "sessionid", sessionId));
    }

    /**
     * ret 1 logged in, 2 no account on the phone, 3 several accounts (name picks one).
     */
    public static LoginBaseResultBean phoneLogin(String phone, String code, String name) {
        return loginAnswer("phone_login", phone, "phone", phone, "code", code, "name", name);
    }

    public static BaseResultBean<List<String>> getBoundAccounts(String phone) {
        // The anonymous TypeToken subclass keeps the generic type, so data is parsed as a list of
        // strings instead of an untyped object.
        return Utils.fromJson(account("bound_accounts", phone, "phone", phone),
                new TypeToken<BaseResultBean<List<String>>>() {
                }.getType());
    }

    public static BaseResultBean<?> registerPhone(String phone, String code) {
        return answer(account("register_phone", phone, "phone", phone, "code", code));
    }

    public static LoginBaseResultBean setPassword(String phone, String password) {
        return loginAnswer("set_password", phone, "phone", phone, "password", password);
    }

    public static LoginBaseResultBean findPassword(String phone, String code, String password) {
        return loginAnswer("find_password", phone, "phone", phone, "code", code, "password", password);
    }

    public static BaseResultBean<?> changePassword(String uname, String sessionId, String oldPassword, String password) {
        return answer(account("change_password", uname, "sessionid", sessionId,
                "old_password", oldPassword, "password", password));
    }

    public static LoginBaseResultBean bindPhone(String uname, String sessionId, String code) {
        return loginAnswer("bind_phone", uname, "sessionid", sessionId, "code", code);
    }

    public static BaseResultBean<?> realName(String uname, String sessionId, String realName, String idCard) {
        return answer(account("real_name", uname, "sessionid", sessionId, "real_name", realName, "id_card", idCard));
    }

    public static BaseResultBean<YJToken> getToken(String uname, String sessionId) {
        return Utils.fromJson(account("token", uname, "sessionid", sessionId),
                new TypeToken<BaseResultBean<YJToken>>() {
                }.getType());
    }

    /**
     * Same pattern as account, but with exactly one extra field, posted to the pay URL.
     */
    private static String pay(String action, String uname, String key, String value) {
        Map<String, Object> map = params(uname);
        map.put("action", action);
        map.put(key, value);
        return YJHttpUtils.httpPost(url(PAY_URL), map);
    }

    /**
     * The pay type as plain text: a number, or JSON with ratio, hidden channels and result.
     */
    public static String getPayType(String uname, YJPayParams params) {
        // The order params travel as one JSON text field, order_info, not as separate form fields.
        return pay("pay_type", uname, "order_info", Utils.toJson(params));
    }

    public static BaseResultBean<OrderIdResultBean> createOrder(String uname, YJPayParams params) {
        return Utils.fromJson(pay("order", uname, "order_info", Utils.toJson(params)),
                new TypeToken<BaseResultBean<OrderIdResultBean>>() {
                }.getType());
    }

    public static BaseResultBean<?> balancePay(String uname, String orderId) {
        return answer(pay("balance_pay", uname, "order_id", orderId));
    }

    public static BaseResultBean<?> submitRoleData(String uname, YJUserExtraData data) {
        // Role data goes as JSON in role_info to its own URL, with no action field.
        Map<String, Object> map = params(uname);
        map.put("role_info", Utils.toJson(data));
        return answer(YJHttpUtils.httpPost(url(ROLE_URL), map));
    }

    /**
     * The official WeChat account: data holds desc and qrcode.
     */
    public static BaseResultBean<Map<String, String>> getGzhInfo(String uname) {
        // A GET, so the signed fields travel in the query string instead of a body.
        return Utils.fromJson(YJHttpUtils.httpGet(url(GZH_URL), params(uname)),
                new TypeToken<BaseResultBean<Map<String, String>>>() {
                }.getType());
    }
}
