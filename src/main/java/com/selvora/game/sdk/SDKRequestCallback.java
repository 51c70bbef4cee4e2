/*
 * Turns finished network requests, tagged by a flag string, into SDK state and callbacks. The
 * login-type response activates the game through the response listener and gets the plugin event
 * handler from it. That handler then supplies the UI and activity listener used by later token,
 * pay and order handling, so the login-type request has to finish first. The pay-type response
 * fills the current order parameters, and the order response completes them and starts plugin
 * payment, so setCurrentPayParams must be called before both. Results go to the game's SDK
 * callback and to the registered response listener.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selvora.common.Log;
import com.selvora.common.ResLoader;
import com.selvora.common.StringUtils;
import com.selvora.game.sdk.base.IActivityListener;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.base.IUI;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.OrderIdResultBean;
import com.selvora.game.sdk.net.model.PayStateResultBean;
import com.selvora.game.sdk.plugin.PluginEventHandler;
import com.selvora.mobile.utils.Utils;

class SDKRequestCallback implements RequestCallback {

       /**
        * Written to the order's type; the order response passes true to the plugin's pay call only
        * when the type equals PAY_TYPE_DEFAULT.
        */
       private static final int PAY_TYPE_THIRD = 0;
       private static final int PAY_TYPE_DEFAULT = 1;
       private boolean useH5SDK = false;
       private IUI ui;
       /**
        * Sentinel for "no usable login type yet", also used when the server answers -1.
        */
       private final int TYPE_UNKNOWN = -1;
       private int loginType = TYPE_UNKNOWN;
       private IActivityListener mActivityListener;
       private Activity mActivity;
       private YJAPI.SDKCallBack mCallBack;
       private PluginEventHandler pluginEventHandler;
       private SDKOrderParams currentPayParams;
       private IPresenter mPresenter;
       private OnResponseListener onResponseListener;

       public interface OnResponseListener{
           void onLoginTypeResponse(int type);
           void onTokenResponse(YJToken token);
           void onPayTypeResponse(boolean eligible,YJPayParams params);
           PluginEventHandler onGameActivated();
           void onCreateOrderResponse(String orderId);
       }

       public SDKRequestCallback(@NonNull IPresenter iPresenter){
           mPresenter = iPresenter;
       }

       public boolean isUnknownLoginType(){
           return loginType == TYPE_UNKNOWN;
       }

       public void setSDKCallback(YJAPI.SDKCallBack callBack){
           mCallBack = callBack;
       }

       public void useH5SDK(boolean use){
           useH5SDK = use;
       }

       public IActivityListener getActivityListener(){
           return mActivityListener;
       }

       public void setCurrentPayParams(YJPayParams payParams){
           if(payParams != null) {
               // Wraps the game's parameters in a new order object that the pay and order
               // responses then fill in.
               currentPayParams = new SDKOrderParams(payParams);
           }else {
               currentPayParams = null;
           }
       }

       public int getLoginType(){
           return loginType;
       }

       public void setActivity(Activity act){
           mActivity = act;
       }

       public void setOnResponseListener(OnResponseListener listener){
           onResponseListener = listener;
       }

        @Override
        public void onRequestFinished(String flag, Object object) {
            Log.d("onRequestFinished: flag==" + flag);
            // Has no effect until the login-type response has supplied a UI.
            dismissProgress();
            // Flags other than these four are only logged.
            if(flag.equals("getLoginType")){
                int type = onLoginTypeResponse(object);
                if(onResponseListener != null){
                    onResponseListener.onLoginTypeResponse(type);
                }
            }else if(flag.equals("token")){
                YJToken token = onGetTokenResponse(object);
                if(onResponseListener != null){
                    onResponseListener.onTokenResponse(token);
                }
            }else if(flag.equals("pay")){
                boolean result = onPayTypeResponse(object);
                if(onResponseListener != null){
                    onResponseListener.onPayTypeResponse(result, currentPayParams);
                }
            }else if(flag.equals("order")){
                String orderId = onGetOrderResponse(object);
                if(onResponseListener != null){
                    onResponseListener.onCreateOrderResponse(orderId);
                }
            }
        }

    private int onLoginTypeResponse(Object o) {
        dismissProgress();
        String result = (String) o;
        // Reset first, so an empty or non-numeric reply leaves the type unknown.
        loginType = TYPE_UNKNOWN;
        Log.d("onLoginTypeResponse: " + result);
        if (TextUtils.isEmpty(result)) {
            if (mCallBack != null) {
                mCallBack.onInitResult(YJReturnCode.INIT_FAILED);
            }
        }else {
            try {
                // Integer.valueOf throws on a non-numeric reply, which the catch below reports as
                // an init failure.
                loginType = Integer.valueOf(result);
                if(loginType == TYPE_UNKNOWN){
                    // A server value of -1 returns before the game is activated, and onInitResult
                    // is not called at all.
                    return loginType;
                }
                if(onResponseListener != null) {
                    pluginEventHandler = onResponseListener.onGameActivated();
                }
                if (useH5SDK) {
                    // The H5 flag overrides whatever type the server sent, as long as it was not
                    // -1.
                    loginType = 2;
                }
                // Types 1 and 2 reload the user plugin with false and true. For example, a reply
                // of "5" becomes type 0 with no reload.
                if (loginType == 1) {
                    pluginEventHandler.reloadUserPlugin(false);
                } else if (loginType == 2) {
                    pluginEventHandler.reloadUserPlugin(true);
                } else {
                    // any other type falls back to 0
                    loginType = 0;
                }
                // Read after the reload, so the UI and activity listener come from the plugin as
                // reloaded.
                ui = pluginEventHandler.getPluginUI();
                mActivityListener = pluginEventHandler.getActivityListener();
                if (mCallBack != null) {
                    mCallBack.onInitResult(YJReturnCode.SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallBack != null) {
                    mCallBack.onInitResult(YJReturnCode.INIT_FAILED);

                }
            }
        }
        return loginType;
    }

    private YJToken onGetTokenResponse(Object o) {
       BaseResultBean<YJToken> resultBean = (BaseResultBean<YJToken>) o;
       YJToken token;
       // A failed reply is null, has ret other than 1, or has no data. It clears the presenter and
       // substitutes an empty token, so the callbacks below still receive a token object.
       if (resultBean == null || resultBean.ret != 1 || resultBean.data == null) {
           mPresenter.clear(true);
           token = new YJToken();
           if(resultBean != null && !TextUtils.isEmpty(resultBean.msg)) {
               ui.showToast(getActivity(), resultBean.msg);
           }
       }else {
           token = resultBean.data;
           // Sets the success flag before the token is stored; the plugin login event below
           // reports this flag.
           token.setSuc(true);
           mPresenter.setToken(token);
           // Read back from the presenter after the token is stored, so it follows the presenter's
           // login rule rather than being set to true.
           YJState.get().isLogged = mPresenter.isLogged();
       }
       // The plugin hears about the login only when its init succeeded; the game callback below
       // runs either way.
       if(pluginEventHandler.isInitOK()) {
           String userId = String.valueOf(token.getUserID());
           pluginEventHandler.event().onLoginFinished(token.isSuc(), userId, mPresenter.getUserInfo());
       }
       if (mCallBack != null) {
           mCallBack.onLoginResult(token);
       }
       return token;
    }

    private boolean onPayTypeResponse(Object o) {
        boolean isEligible = false;
        String result = (String) o;
        if(!TextUtils.isEmpty(result)) {
            // A numeric reply only sets the type: "1" selects the default payment, and any other
            // number, such as "0" or "3", selects the third-party type.
            if (StringUtils.isNumeric(result)) {
                isEligible = true;
                if (result.equals("1")) {
                    currentPayParams.type = PAY_TYPE_DEFAULT;
                } else {
                    currentPayParams.type = PAY_TYPE_THIRD;
                }
            } else {
                // Otherwise the reply is parsed as JSON, and a failed parse reports a pay failure
                // at once.
                PayStateResultBean payStateResult = Utils.fromJson(result, PayStateResultBean.class);
                if (payStateResult == null) {
                    if (mCallBack != null) {
                        mCallBack.onPayResult(YJReturnCode.PAY_FAILED);
                    }
                    isEligible = false;
                } else {
                    isEligible = true;
                    currentPayParams.ratio = payStateResult.ratio;
                    if(payStateResult.payInfo != null) {
                        currentPayParams.hideAlipay = payStateResult.payInfo.hideAlipay;
                        currentPayParams.hideWx = payStateResult.payInfo.hideWx;
                        // Hide flags are copied only when the reply carries pay info; otherwise
                        // the earlier values stay.
                        currentPayParams.hideUpmp = payStateResult.payInfo.hideUnionPay;
                    }
                    // The server's value is taken as is, so types other than 0 and 1 can reach the
                    // order step.
                    currentPayParams.type = payStateResult.result;
                }
            }
        }
        return isEligible;
    }

    private String onGetOrderResponse(Object o) {
       BaseResultBean<OrderIdResultBean> result = (BaseResultBean<OrderIdResultBean>) o;
       String orderId = null;
        // Success needs ret 1 and data. The order id, extension, amounts, product id and notify
        // URL are then copied into the current order before payment.
        if(result != null && result.ret == 1 && result.data != null){
            OrderIdResultBean orderIdResult = result.data;
            orderId = orderIdResult.orderID;
            currentPayParams.orderID = orderIdResult.orderID;
            currentPayParams.setExtension(orderIdResult.ext);
            currentPayParams.discount = orderIdResult.discount;
            currentPayParams.paidAmount = orderIdResult.paidAmount;
            currentPayParams.setProductId(orderIdResult.productid);
            currentPayParams.payNotifyUrl = orderIdResult.notifyUrl;
            if(pluginEventHandler.isInitOK()) {
                Log.d("pay type===" + currentPayParams.type);
                // The third argument is true only for PAY_TYPE_DEFAULT; for example, a JSON result
                // of 0 passes false.
                pluginEventHandler.event().pay(getActivity(), currentPayParams, currentPayParams.type == PAY_TYPE_DEFAULT);
            }
        }else {
            if(mCallBack != null){
                mCallBack.onPayResult(YJReturnCode.PAY_FAILED);
            }
            // A ret of -1 also shows a dialog built from the pay-limit title and content strings.
            if(result != null && result.ret == -1){
                ui.showDefaultDialog(getActivity(),
                        ResLoader.getString(getActivity(), "yj_pay_limit_title_text"),
                        ResLoader.getString(getActivity(), "yj_pay_limit_content_text"), null);
            }
        }
        // Null whenever the order failed; the response listener receives it as is.
        return orderId;
    }

    public void showProgress(String msg){
        showProgress(getActivity(), msg);
    }

    private Activity getActivity(){
        // Falls back to the main activity held in the global state when no activity has been set.
        return mActivity == null? YJState.get().getMainActivity() : mActivity;
    }

    public void showProgress(Activity activity, String msg){
        // Remembers the activity, so later toasts and dialogs from responses use it.
        setActivity(activity);
        if(ui != null) {
            ui.showProgress(activity, msg);
        }
    }

    public void dismissProgress(){
        if(ui != null){
            ui.dismissProgress();
        }
    }
}
