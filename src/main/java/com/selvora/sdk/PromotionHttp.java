/*
 * Runs promotion requests through the connector. Each public method wraps a PromotionHttpHelper
 * call in an IConnector.IRequest, tags it with one of the REQUEST_FLAG_* names and hands the
 * caller's callback to doRequest. Game id, device id and user name are read from the presenter
 * inside execute, so they reflect the presenter when execute runs, not when the method was called.
 */
package com.selvora.sdk;

import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.mobile.utils.Utils;
import com.selvora.sdk.entity.ActivityIndexBean;
import com.selvora.sdk.entity.HasReceiveBean;
import com.selvora.sdk.entity.SupportBalanceBean;

/**
 * 红包SDK http调用
 */
class PromotionHttp {
    /**
     * Tags passed to doRequest to tell the requests apart; all four helper calls go to the same
     * endpoint.
     */
    public static final String REQUEST_FLAG_GET_ACTIVITY_INDEX = "getActivityIndex";
    public static final String REQUEST_FLAG_GET_ACTIVITY_APPLY = "getActivityApply";
    public static final String REQUEST_FLAG_SUBMIT_ACTIVITY_PARAM = "submitActivityParam";
    public static final String REQUEST_FLAG_SUPPORT_BALANCE = "supportBalance";

    private IConnector mConnector;
    private IPresenter mPresenter;

    public PromotionHttp(IPresenter presenter, IConnector connector) {
        this.mPresenter = presenter;
        this.mConnector = connector;
    }

    /**
     * 获取活动信息接口
     */
    public void getActivityIndex(final String userName, final String roleId, RequestCallback callback) {
        // Only this request parses JSON here: the helper returns the raw response, which
        // Utils.fromJson turns into an ActivityIndexBean.
        mConnector.doRequest(REQUEST_FLAG_GET_ACTIVITY_INDEX,
                new IConnector.IRequest<ActivityIndexBean>() {
                    @Override
                    public ActivityIndexBean execute() throws Exception {
                        String json = new PromotionHttpHelper()
                                .getActivityIndex(mPresenter.getGameId(), userName,
                                        mPresenter.getDeviceId(), roleId);
                        return Utils.fromJson(json, ActivityIndexBean.class);
                    }
                }, callback);
    }

    /**
     * 查询是否已领取
     */
    public void hasActivityReward(final int gameId,final String userName,RequestCallback callback){
        mConnector.doRequest(REQUEST_FLAG_GET_ACTIVITY_APPLY,
                new IConnector.IRequest<HasReceiveBean>() {
                    @Override
                    public HasReceiveBean execute() throws Exception {
                        // The helper already parses the response into a HasReceiveBean, so the
                        // result is passed through unchanged.
                        return new PromotionHttpHelper()
                                .getActivityReward(mPresenter.getGameId(), userName);
                    }
                }, callback);
    }

    /**
     * 提交预领奖接口
     */
    public void submitRewardAdvance(final String serverId, final String roleId,
                                    final String roleName,final  int roleLevel,final String imei,final String doStr,final int flag,
                                    RequestCallback callback) {
        mConnector.doRequest(REQUEST_FLAG_SUBMIT_ACTIVITY_PARAM,
                new IConnector.IRequest<BaseResultBean<Integer>>() {

                    @Override
                    public BaseResultBean<Integer> execute() throws Exception {
                        // The user name comes from the presenter's user info rather than from a
                        // parameter; the helper sends flag as login_flag.
                        return new PromotionHttpHelper()
                                .submitRewardAdvance(mPresenter.getGameId(),
                                        mPresenter.getUserInfo().getUname(), serverId,roleId,roleName,roleLevel,imei,doStr,flag);
                    }

                }, callback);
    }

    /**
     * 是否支持余额支付
     * @param callback
     */
    public void supportBalance(RequestCallback callback){
        mConnector.doRequest(REQUEST_FLAG_SUPPORT_BALANCE,
                new IConnector.IRequest<SupportBalanceBean>() {

                    @Override
                    public SupportBalanceBean execute() throws Exception {
                        // The user name is again read from the presenter's user info; the helper
                        // parses the reply into a SupportBalanceBean.
                        return new PromotionHttpHelper()
                                .supportBalance(mPresenter.getGameId(),
                                        mPresenter.getUserInfo().getUname());
                    }

                }, callback);
    }
}
