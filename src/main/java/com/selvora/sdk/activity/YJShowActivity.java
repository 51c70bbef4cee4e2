/*
 * Hosts a wallet web page and connects its scripts to action codes. onCreated copies launch extras
 * into fields, registers the activity in ActionContainerSet and installs a JavaScript bridge, and
 * parseUrl adds each positive or non-empty field as a query parameter. The bridge's methods
 * forward page requests through sendAction. The back key is handed to the page's back() function,
 * a CASH_OUT_PAGE result makes the page reload reward info, and finish reports RESULT_OK and
 * unregisters the activity.
 */
package com.selvora.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.selvora.common.CommonUtils;
import com.selvora.common.Log;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.mobile.ActionContainerSet;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.web.activity.SchemeActivity;
import com.selvora.sdk.PromotionActionCode;

import java.util.Map;

public class YJShowActivity extends SchemeActivity implements IActionContainer {

    private int activityId;
    private int gameId;
    private String userName;
    private String serverId;
    private String roleId;
    private String rewardVersion;

    /**
     * Request code checked in onActivityResult; any result for it, whatever the resultCode, makes
     * the page refresh its reward info.
     */
    private static final int CASH_OUT_PAGE = 1002;

    private static final String KEY_ACTIVITY = "activity_id";
    private static final String KEY_GAME = "game_id";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_ROLE_ID = "role_id";
    private static final String KEY_VERSION = "version";
    private static final String KEY_REWARD_VERSION = "rv";


    /**
     * Sent as the version parameter on every URL parseUrl builds, apart from the reward version
     * read from extras, which goes out as rv.
     */
    private static final String VERSION = "1.0.0";

    private static final String JS_NAME = "AndroidWalletJS";

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        ActionContainerSet.get().add(this);
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if (args != null) {
            // Extra keys differ from the query keys parseUrl writes: action becomes activity_id,
            // user_name becomes uname, roleId becomes role_id and version becomes rv. Missing int
            // extras read as 0, which parseUrl then leaves out.
            activityId = args.getInt("action");
            gameId = args.getInt("game_id");
            userName = args.getString("user_name");
            serverId = args.getString("server_id", "");
            roleId = args.getString("roleId", "");
            rewardVersion = args.getString("version");
        }
        webView.addJavascriptInterface(new WalletJsInterface(), JS_NAME);
    }

    @Override
    protected String parseUrl() {
        String url = super.parseUrl();
        // Starts from the parameters of the current query, so each put below overwrites a
        // same-named one; e.g. a query holding version=0.9 is sent with version=1.0.0.
        Map<String, Object> map = Utils.getParamsMapByUrl(getQuery());
        map.put(KEY_VERSION, VERSION);
        if (activityId > 0) map.put(KEY_ACTIVITY, activityId);
        if (gameId > 0) map.put(KEY_GAME, gameId);
        if (!TextUtils.isEmpty(userName)) map.put(KEY_UNAME, userName);
        if (!TextUtils.isEmpty(roleId)) map.put(KEY_ROLE_ID, roleId);
        if (!TextUtils.isEmpty(serverId)) map.put(KEY_SERVER_ID, serverId);
        if (!TextUtils.isEmpty(rewardVersion)) map.put(KEY_REWARD_VERSION, rewardVersion);
        return buildUrlWithParams(url, map);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press goes to the page; held-key repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            evaluateJs("back()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The page keeps the activity open by returning anything else, such as "0"; an
                    // empty, "1" or "null" answer closes it.
                    if (TextUtils.isEmpty(value) || value.equals("1") || value.equals("null")) close();
                    Log.i(" back:" + value);
                }
            });
            // Consumed here so the default back handling does not end the activity before the page
            // answers.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CASH_OUT_PAGE) {
            loadJs("reqUserRewardInfo()");
        }
    }

    class WalletJsInterface {

        @JavascriptInterface
        public void realnameAuth() {
            sendAction(PromotionActionCode.ACTION_REQUEST_GOTO_REALNAME_VERIFY, null);
        }


        @JavascriptInterface
        public void updateWalletStatus(boolean walletStatus) {
            Bundle args = new Bundle();
            args.putBoolean(PromotionActionCode.ARGUMENT_KEY_WALLET_STATUS, walletStatus);
            sendAction(PromotionActionCode.ACTION_UPDATE_WALLET_STATUS, args);
        }

        @JavascriptInterface
        public void copyString(final String label, final String text) {
            CommonUtils.copy2Clipboard(YJShowActivity.this, label, text);
            ToastUtils.toastShow(YJShowActivity.this, "复制成功");
        }

        /**
         * Passes the page's type unchanged under ARGUMENT_KEY_UPDATE_TYPE, the same key the
         * update-info dialog reads in dealArgs to choose which sections to show.
         */
        @JavascriptInterface
        public void updateInfo(int type) {
            Bundle args = new Bundle();
            args.putInt(PromotionActionCode.ARGUMENT_KEY_UPDATE_TYPE, type);
            sendAction(PromotionActionCode.ACTION_REQUEST_GOTO_UPDATE_INFO, args);
        }

        @JavascriptInterface
        public void showHome() {
            sendAction(ActionCode.ACTION_SHOW_HOME, null);
        }



        @JavascriptInterface
        public void showWechat() {
            sendAction(ActionCode.ACTION_SHOW_WX_GZH, null);
        }
        @JavascriptInterface
        public void showCustomerService() {
            sendAction(ActionCode.ACTION_SHOW_CUSTOMER_SERVICE, null);
        }
    }


    @Override
    public void sendAction(int action, Bundle args) {
        sendAction(action, args, null);
    }

    @Override
    public void finish() {
        // Set on every finish, so the caller always sees RESULT_OK; the activity then leaves
        // ActionContainerSet, undoing the add in onCreated.
        setResult(RESULT_OK);
        ActionContainerSet.get().remove(this);
        super.finish();
    }

    @Override
    public IActionContainer getParentContainer() {
        return null;
    }

    @Override
    public void setParentContainer(IActionContainer container) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isShowing() {
        return !this.isFinishing() && !this.isDestroyed();
    }

    @Override
    public void notifyDataChanged(int action, Object data) {

    }

    @Override
    public int getType() {
        return -12;
    }

    @Override
    public String getContainerClass() {
        return getClass().getName() + getPath();
    }

    @Override
    public boolean allowAccess() {
        return true;
    }
}
