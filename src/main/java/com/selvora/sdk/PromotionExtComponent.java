/*
 * Adds a wallet and level-reward feature to the SDK flow. After a successful login it asks the
 * server whether a reward is pending and how long to delay reports. Before payment it asks whether
 * balance payment is supported. In both cases the base step resumes from the callback's enforce
 * method. Role data submissions and successful balance payments are reported to the server as
 * level_up or pay, and each response toggles the wallet dot on the floating ball. Per-session
 * state such as the last role data, the first-entry flag and the one-time ineligible toast is
 * reset in clear.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.selvora.common.Log;
import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.BaseExtensionComponent;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IExtensionComponent;
import com.selvora.game.sdk.base.IExtensionMenuView;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.EnforceCallBack;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.mobile.ActionContainerSet;
import com.selvora.sdk.activity.YJShowActivity;
import com.selvora.sdk.entity.ActivityIndexBean;
import com.selvora.sdk.entity.HasReceiveBean;
import com.selvora.sdk.entity.SupportBalanceBean;
import com.selvora.sdk.fragment.HXUpdateInfoDialogFragment;

/**
 * selvora sdk的拓展组件：活动组件 等级奖励
 */
public class PromotionExtComponent extends BaseExtensionComponent {

    /**
     * Created in afterInit, so every network method here needs afterInit to have run first.
     */
    private PromotionHttp http;
    private PromotionExtMenuView<PromotionExtComponent> extMenuView;

    private static final String SUBMIT_PAY_REWARD = "pay";
    private static final String SUBMIT_LEVEL_REWARD = "level_up";

    /**
     * Set by the login check and by each report response; isShowWalletTip exposes it.
     */
    private boolean showWalletTip;

    /**
     * Filled by beforePay; when true, getPaymentType offers balance payment as type 101.
     */
    private boolean supportBalancePayment;
    private String balance;
    /**
     * Updated only when the login check returns ret 1, otherwise it keeps its earlier value; zero
     * makes level reports go out immediately.
     */
    private long delayMillis;

    @Override
    protected void afterInit() {
        super.afterInit();
        http = new PromotionHttp(iPresenter, iConnector);
        extMenuView = new PromotionExtMenuView<>(this);
    }

    @Override
    public void onLoginFinished(final boolean success, final IExtensionComponent.OnExecuteCallback callback) {
        if (success) {
            // The base onLoginFinished is called from enforce, so login completion waits on this
            // request; callback only copies fields when ret is 1.
            http.hasActivityReward(iPresenter.getGameId(), iPresenter.getUserInfo().getUname(), new EnforceCallBack<HasReceiveBean>() {
                @Override
                public void callback(String flag, boolean success, HasReceiveBean result) {
                    if (result != null && result.ret == 1) {
                        // A hasReceive of 1 turns the tip on, and any other value turns it off.
                        showWalletTip = result.data.hasReceive == 1;//1为有奖励 0为无奖励
                        delayMillis = result.data.delayTime;
                    }
                }

                @Override
                public void enforce(HasReceiveBean result) {
                    PromotionExtComponent.super.onLoginFinished(success, callback);
                }
            });
        } else {
            super.onLoginFinished(success, callback);
        }
    }

    @Override
    public void beforePay(final Activity act, final SDKOrderParams params, final IExtensionComponent.OnExecuteCallback callback) {
        // Same pattern as login: fields change only on ret 1, and enforce resumes the base payment
        // step.
        http.supportBalance(new EnforceCallBack<SupportBalanceBean>() {
            @Override
            public void callback(String flag, boolean success, SupportBalanceBean result) {
                if (result != null && result.ret == 1) {
                    supportBalancePayment = result.data.support;
                    balance = result.data.balance;
                }
            }

            @Override
            public void enforce(SupportBalanceBean result) {
                PromotionExtComponent.super.beforePay(act, params, callback);
            }
        });
    }

    @Override
    public IExtensionMenuView getFloatWinMenuView() {
        return extMenuView;
    }

    private YJUserExtraData userExtraData;

    @Override
    public void submitUserData(Activity act, YJUserExtraData extraData) {
        // The base handler always runs first; a null extraData goes no further than the base.
        super.submitUserData(act, extraData);
        if (extraData != null) {
            userExtraData = extraData;
            submitRewardAdvance(act, extraData, SUBMIT_LEVEL_REWARD);
        }
    }

    /**
     * 为等级奖励报备
     *
     * @param doStr：pay or level_up
     */
    private void submitRewardAdvance(final Activity activity, final YJUserExtraData extraData, final String doStr) {
        // The first report that carries a non-empty role id after login or clear gets flag 1, and
        // clearing isEnterGame makes every later report 0. For example, a submit with an empty
        // role id keeps flag 0 and isEnterGame true, so the next submit with a role id sends 1.
        if (extraData != null) {
            int flag = 0;
            if (isEnterGame && !TextUtils.isEmpty(extraData.getRoleID())) {
                flag = 1;//为1时是登录  为0时是切服
                isEnterGame = false;
            }

            // Pay reports always go immediately, while level reports wait delayMillis when it is
            // non-zero (3000 means about 3 s). new Handler() binds to the calling thread's Looper,
            // so this must run on a thread that has one.
            if (doStr.equals(SUBMIT_PAY_REWARD) || delayMillis == 0) {//直接请求
                requestSubmitRewardAdvance(activity, extraData, doStr, flag);
            } else {//延时请求
                final int finalFlag = flag;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSubmitRewardAdvance(activity, extraData, doStr, finalFlag);
                    }
                }, delayMillis);
            }
        }
    }

    /**
     * 请求为等级奖励报备
     */
    private void requestSubmitRewardAdvance(final Activity activity, final YJUserExtraData extraData, final String doStr, final int flag) {
        // Checks isLogged again at send time, so a delayed report whose session has logged out in
        // the meantime is dropped.
        if (extraData != null && iPresenter.isLogged()) {
            http.submitRewardAdvance(extraData.getServerID(),
                    extraData.getRoleID(),
                    extraData.getRoleName(),
                    extraData.getRoleLevel(),
                    iPresenter.getDeviceId(),
                    doStr, flag, new DefaultCallback<BaseResultBean<Integer>>() {
                        @Override
                        public void onResult(String flag, final BaseResultBean<Integer> result) {
                            if (result != null && result.ret == 1) {
                                // A returned value of 1 shows the tip, and anything else hides it.
                                showWalletTip = result.data == 1;
                                // The floating-view updates are posted to the activity's UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //更新悬浮球的菜单小圆点
                                        ui.notifyFloatViewMenuChanged(PromotionConstants.MENU_ITEM_WALLET, true, showWalletTip);
                                        //更新悬浮球上的小圆点
                                        if (showWalletTip && !ui.getFloatViewTipStatus()) {//有小圆点时，无总小圆点时
                                            ui.updateFloatViewTip(showWalletTip);
                                        }
                                    }
                                });
                            } else if (result != null && result.ret == 0) {//请求不成功
                                // The server message for ret 0 is shown at most once per session,
                                // until clear sets the flag back.
                                if (isShowIneligible) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ui.showToast(activity, result.msg);
                                        }
                                    });
                                    isShowIneligible = false;
                                }
                            }
                        }

                        @Override
                        public boolean isShowErrorTip() {
                            return false;
                        }
                    });
        }
    }

    /**
     * user加一个判断是新登录还是切服
     */
    private boolean isEnterGame = true;

    @Override
    public boolean onPayResult(IActionContainer container, int paymentType, boolean success, BaseResultBean data) {
        //条目是余额支付的话
        if (paymentType == 101 && success) {
            submitRewardAdvance(getActivity(container), userExtraData, SUBMIT_PAY_REWARD);
        }
        return super.onPayResult(container, paymentType, success, data);
    }

    @Override
    public int getPaymentType() {
        return supportBalancePayment ? 101 : super.getPaymentType();
    }

    @Override
    public String getPaymentDesc() {
        // balance comes from the last successful supportBalance response; before one arrives it is
        // null, and %s prints it as null.
        return String.format("余额(%s元)", balance);
    }

    @Override
    public String getPaymentIcon() {
        return "hx_icon_balance_pay";
    }

    @Override
    public void clear() {
        // Only the per-session fields are reset; showWalletTip, delayMillis and the
        // balance-payment fields keep their values.
        super.clear();
        userExtraData = null;
        isEnterGame = true;
        isShowIneligible = true;
    }

    private boolean isShowIneligible = true;

    @Override
    public void handleExtensionAction(int action, IActionContainer container, Bundle args) {
        // Codes not handled here fall through to the base component.
        switch (action) {
            case PromotionActionCode.ACTION_REQUEST_GOTO_MY_WALLET:

                requestWallet(getActivity(container));
                break;
            case PromotionActionCode.ACTION_REQUEST_GOTO_REALNAME_VERIFY:
                Bundle bundle = new Bundle();
                // Forwards to ACTION_SHOW_REALNAME with button argument -2; the receiving handler
                // defines what these mean.
                bundle.putInt(ActionCode.Argument.button, -2);
                sendAction(ActionCode.ACTION_SHOW_REALNAME, container, bundle);
                break;
            case PromotionActionCode.ACTION_UPDATE_WALLET_STATUS:

                // args must be non-null here; getBoolean yields false when the key is missing.
                boolean isShowNewIcon = args.getBoolean(PromotionActionCode.ARGUMENT_KEY_WALLET_STATUS);

                //更新悬浮球的菜单红点
                ui.updateFloatViewMenuStatus(PromotionConstants.MENU_ITEM_WALLET, isShowNewIcon);
                break;
            case PromotionActionCode.ACTION_SUBMIT_UPDATE_INFO:
                // A missing key reads as 0, which equals TYPE_BOTH, so both the real-name and
                // bind-phone requests run.
                int type = args.getInt(PromotionActionCode.ARGUMENT_KEY_UPDATE_TYPE);
                if (type == PromotionConstants.TYPE_BIND_PHONE) {
                    sendAction(ActionCode.ACTION_BIND_PHONE, container, args);
                } else if (type == PromotionConstants.TYPE_REALNAME_VERIFY) {
                    sendAction(ActionCode.ACTION_REALNAME, container, args);
                } else {
                    // Reached for TYPE_BOTH or any other unrecognised type value.
                    reqUpdateInfo(action, container, args);
                }

                break;
            case PromotionActionCode.ACTION_REQUEST_GOTO_UPDATE_INFO:

                showUpdateInfoDialog(getActivity(container), args);
                break;
            default:
                super.handleExtensionAction(action, container, args);
                break;
        }
    }

    /**
     * Builds the extras for the wallet page from the login, the index response and the last
     * submitted role, then opens the target.
     */
    void gotoWallet(Activity activity, ActivityIndexBean.DataBean data) {

        String target = data.index;
        int actId = data.activityId;


        Bundle bundle = new Bundle();

        bundle.putInt("game_id", iPresenter.getGameId());
        bundle.putString("user_name", iPresenter.getUserInfo().getUname());
        bundle.putInt("action", actId);
        if (userExtraData != null) {
            bundle.putString("roleId", userExtraData.getRoleID());
            bundle.putString("server_id", userExtraData.getServerID());
        }
        // The version comes from manifest metadata and is null when the key is absent.
        String version = iPresenter.getMetaData().getString(PromotionConstants.METADATA_NAME_REWARD_VERSION);
        bundle.putString("version", version);


        showWallet(activity, target, bundle);
    }

    /**
     * An empty target only shows a toast. Otherwise the path of the parsed URI is appended to
     * YJShowActivity's class name to look up an open container. When one is found nothing is
     * started; when none is found a VIEW intent is fired.
     */
    void showWallet(Activity activity, String target, Bundle bundle) {
        if (TextUtils.isEmpty(target)) {
            ui.showToast(activity, "跳转路径有误");
        } else {
            try {
                Uri uri = Uri.parse(target);
                IActionContainer container = ActionContainerSet.get().take(YJShowActivity.class.getName() + uri.getPath());
                if (container != null) {
                    Log.w("current activity is show");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    activity.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                ui.showToast(activity, "跳转失败");
            }

        }
    }

    /**
     * Both requests always start, each reads its own fields from data, and each result is sent to
     * the container under its own code.
     */
    private void reqUpdateInfo(int action, final IActionContainer container, Bundle data) {


        String realName = data.getString(ActionCode.Argument.realName);
        final String idCard = data.getString(ActionCode.Argument.idCard);
        iConnector.realNameVerify(realName, idCard, new DefaultCallback() {
            @Override
            public void onResult(String flag, BaseResultBean result) {
                if (result != null && result.ret == 1 && !TextUtils.isEmpty(idCard)) {//认证成功
                    // On success the four characters at indexes 6 through 9 of the ID number are
                    // stored as the birth year, so idCard must be at least 10 characters long.
                    String year = idCard.substring(6, 10);
                    iPresenter.getUserInfo().setYearOfBirth(year);
                }
                if (container != null) {
                    container.notifyDataChanged(PromotionActionCode.ACTION_SUBMIT_UPDATE_INFO_REALNAME_VERIFY, result);
                }
            }
        });
        String code = data.getString(ActionCode.Argument.code);

        iConnector.requestBindPhone(code, new DefaultCallback<LoginBaseResultBean>() {
            @Override
            public void onResult(String flag, LoginBaseResultBean result) {
                if (result != null && result.ret == 1) {//成功
                    // Marks the login credentials as phone-bound only when ret is 1.
                    iPresenter.getLoginCredentials().setBindPhone(true);
                }
                if (container != null) {
                    container.notifyDataChanged(PromotionActionCode.ACTION_SUBMIT_UPDATE_INFO_BIND_PHONE, result);
                }
            }
        });


    }


    /**
     * The progress indicator is dismissed for every result. When ret is 1, isAllow 1 opens the
     * wallet and any other value shows the server message. A null result or ret other than 1 shows
     * nothing.
     */
    private void requestWallet(final Activity activity) {

        ui.showProgress(activity, "正在请求数据...");

        // An empty role id is sent when no role data has been submitted yet.
        String roleId = userExtraData == null ? "" : userExtraData.getRoleID();
        http.getActivityIndex(iPresenter.getUserInfo().getUname(),roleId, new DefaultCallback<ActivityIndexBean>() {
            @Override
            public void onResult(String flag, ActivityIndexBean result) {
                ui.dismissProgress();
                if (result != null) {
                    if (result.ret == 1) {
                        if (result.data.isAllow == 1) {
                            gotoWallet(activity, result.data);
                        } else {
                            ui.showToast(activity, result.data.msg);
                        }

                    }
                }
            }
        });
    }

    /**
     * The incoming bundle becomes the dialog's arguments, and its actions are routed to the
     * component's action listener.
     */
    void showUpdateInfoDialog(Activity activity, Bundle bundle) {

        HXUpdateInfoDialogFragment dialogFragment = new HXUpdateInfoDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setActionListener(actionListener);

        dialogFragment.show(activity);

    }

    /**
     * Gives same-package callers, such as the menu view built in afterInit, access to sendAction.
     */
    void sendExtensionAction(int action, IActionContainer container, Bundle args) {
        sendAction(action, container, args);
    }

    public boolean isShowWalletTip() {
        return showWalletTip;
    }
}
