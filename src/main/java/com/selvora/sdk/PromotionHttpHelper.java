/*
 * Builds and sends signed requests to one reward-activity endpoint. Each method takes the current
 * Unix time in seconds, signs gameId, user name, time and the inherited SDK_KEY with MD5, and adds
 * a fixed version. The operation is chosen through the action parameter, which is left out for the
 * activity index. Responses come back raw or are parsed with Utils.fromJson.
 */
package com.selvora.sdk;

import com.google.gson.reflect.TypeToken;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.service.BaseService;
import com.selvora.game.sdk.net.utils.MD5;
import com.selvora.game.sdk.utils.YJHttpUtils;
import com.selvora.mobile.utils.Utils;
import com.selvora.sdk.entity.HasReceiveBean;
import com.selvora.sdk.entity.SupportBalanceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 红包SDK 接口
 */
class PromotionHttpHelper extends BaseService {
    /**
     * get活动相关
     */
    protected static final String GET_ACTIVITY_INDEX_URL = YJState.get().getDomain()
            + "/api/reward_activity/start.php";

    /**
     * 版本
     */
    private static final String VERSION = "1.0.1";

    /**
     * 获取活动信息接口 action 不填入
     */
    public String getActivityIndex(int gameId, String userName, String
            imei, String roleId) {
        // Seconds, not milliseconds; the same value goes into the sign and is sent as the time
        // parameter.
        long time = System.currentTimeMillis() / 1000;
        // Concatenation order matters. gameId 12, user "abc" and time 100 sign the text "12abc100"
        // followed by SDK_KEY. Because userName is a String, gameId is appended as text rather
        // than added.
        String sign = MD5.getMD5String(gameId + userName + String.valueOf(time)
                + SDK_KEY);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameId);
        map.put("user_name", userName);
        map.put("uuid", imei);
        map.put("time", time);
        map.put("sign", sign);
        map.put("version",VERSION);

        // roleId must not be null here; role_id is sent only when roleId is non-empty.
        if(!roleId.isEmpty() && roleId != ""){
            map.put("role_id",roleId);
        }

        // Returns the raw response text; PromotionHttp parses it into an ActivityIndexBean.
        return YJHttpUtils.httpGet(GET_ACTIVITY_INDEX_URL, map);
    }

    /**
     * 查询是否已领取
     */
    public HasReceiveBean getActivityReward(int gameId, String userName) {
        long time = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(gameId + userName + String.valueOf(time) + SDK_KEY);
        Map<String, Object> map = new HashMap<String, Object>();
        // action selects the operation on the shared endpoint; the sign fields are the same as in
        // the index request.
        map.put("action", "has_receive");
        map.put("game_id", gameId);
        map.put("user_name", userName);
        map.put("time", time);
        map.put("sign", sign);
        map.put("version", VERSION);
        String json = YJHttpUtils.httpGet(GET_ACTIVITY_INDEX_URL, map);
        // TypeToken supplies the target type to Utils.fromJson.
        return Utils.fromJson(json, new TypeToken<HasReceiveBean>() {
        }.getType());
    }

    /**
     * 预领取奖品
     */
    public BaseResultBean<Integer> submitRewardAdvance(int gameId, String userName, String serverId,
                                                       String roleId,String roleName,int roleLevel,String imei,String doStr,int flag) {
        long time = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(gameId + userName + String.valueOf(time)
                + SDK_KEY);
        Map<String, Object> map = new HashMap<String, Object>();
        // Extends the common signed fields with server and role details; doStr is sent as do and
        // flag as login_flag.
        map.put("action", "submit_reward_advance");
        map.put("game_id", gameId);
        map.put("user_name", userName);
        map.put("server_id", serverId);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("imei", imei);
        map.put("do", doStr);
        map.put("login_flag", flag);
        map.put("time", time);
        map.put("sign", sign);
        map.put("version", VERSION);
        // The only POST in this class; the other requests use GET.
        String json = YJHttpUtils.httpPost(GET_ACTIVITY_INDEX_URL, map);
        return Utils.fromJson(json,
                new TypeToken<BaseResultBean<Integer>>() {
                }.getType());
    }

    /**
     * 是否支持余额支付
     * @param gameId
     * @param userName
     * @return
     */
    public SupportBalanceBean supportBalance(int gameId, String userName) {
        long time = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(gameId + userName + String.valueOf(time) + SDK_KEY);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "support_balance_payment");
        map.put("game_id", gameId);
        map.put("user_name", userName);
        map.put("time", time);
        map.put("sign", sign);
        map.put("version", VERSION);
        // Same signed GET pattern as the reward check, with action support_balance_payment.
        String json = YJHttpUtils.httpGet(GET_ACTIVITY_INDEX_URL, map);
        return Utils.fromJson(json, SupportBalanceBean.class);
    }

}
