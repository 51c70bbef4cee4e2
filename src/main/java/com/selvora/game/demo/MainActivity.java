/*
 * Demo screen that wires the YJAPI game SDK singleton into an Android activity. onCreate binds
 * five views to one click handler and then checks phone-state and storage permissions; SDK
 * initialization starts only once that check passes or the permission dialog finishes. Login, pay,
 * rewarded ad, logout and account-switch clicks all go through the singleton, and results come
 * back through the SDKCallBack registered in initSDK. That callback updates the username label,
 * submits role data after a successful login, shows pay toasts and ends the process on exit. Most
 * lifecycle and system callbacks are forwarded to the singleton after their super call.
 */
package com.selvora.game.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvora.common.Log;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.InitConfig;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJReturnCode;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.game.sdk.plugin.ad.BaseRewardVideoListener;
import com.selvora.mobile.activity.PermissionActivity;
import com.selvora.mobile.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class MainActivity extends PermissionActivity implements View.OnClickListener {
    private static final String TAG = "YJSDKDemo";
    private Button btnLogin;
    private ImageView ivPay;
    private TextView tvUserName;
    private Button btnCreateRole;
    private Button btnLogout;
    private Button btnSwitch;
    /**
     * Any message it receives hides the navigation bar; the message code is ignored, but
     * delayedHide only ever posts code 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ScreenUtils.hideNavigationBar(MainActivity.this);
        }
    };

    /**
     * Removing pending code-0 messages first restarts the countdown instead of stacking hides. For
     * example, a call with 3000 followed 500 ms later by a call with 1000 leaves one hide, at 1500
     * ms after the first call.
     */
    private void delayedHide(int delayMillis) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Reached from onPermissionGranted, from the dialog's onFinish, or directly when both
     * permissions are already held. Debug logging and orientation are set before initSDK so that
     * the init call sees them.
     */
    private void initSDK() {
        //横竖屏设置
        YJAPI.getInstance().setLogDebug(true);
        YJAPI.getInstance().setScreenOrientation(YJAPI.SCREEN_ORIENTATION_PORTRAIT);
        //配置激励信息
        InitConfig config = new InitConfig.Builder(this)
                .setAdAppId("YOUR_AD_APP_ID")
                .setAdAppKey("YOUR_AD_APP_KEY")
                .build();
        // setInitConfig returns an object whose initSDK is chained; the callback passed here
        // receives every init, login, logout, exit and pay result.
        YJAPI.getInstance().setInitConfig(config)
                .initSDK(this, new YJAPI.SDKCallBack() {
                    @Override
                    public void onInitResult(int resultCode) {
                        // Only SUCCESS counts as success here; every other value is logged as a
                        // failure.
                        if (resultCode == YJReturnCode.SUCCESS) {
                            Log.i(TAG, "init success");
                        } else {
                            Log.i(TAG, "init fail");
                        }
                    }

                    @Override
                    public void onLoginResult(YJToken tokenInfo) {
                        Log.i(TAG, "get token result,  tokenInfo : " + tokenInfo);
                        // Only a token reporting success updates the label and triggers
                        // submitExtendData, so role data is sent after each successful login and
                        // never after a failed one.
                        if (tokenInfo.isSuc()) {
                            tvUserName.setText(tokenInfo.getUsername());
                            Log.i(TAG, "channelID:" + tokenInfo.getChannelID());
                            Log.i(TAG, "Token:" + tokenInfo.getToken());
                            Log.i(TAG, "userid : " + tokenInfo.getUserID());
                            submitExtendData();
                        } else {
                            // A failed login keeps whatever label was shown before and only shows
                            // a toast.
                            ToastUtils.toastShow(MainActivity.this,"登录失败，请重试！");
                            Log.i(TAG, "get Token fail");
                        }
                    }

                    //登出结果
                    @Override
                    public void onLogoutResult(int resultCode) {
                        Log.i(TAG, "logout success");
                        // SUCCESS and SWITCH_ACCOUNT_SUCCESS both reset the label; other codes leave
                        // the last shown username in place even though "logout success" is logged
                        // for every code.
                        if (resultCode == YJReturnCode.SUCCESS || resultCode == YJReturnCode.SWITCH_ACCOUNT_SUCCESS) { //成功或退出
                            tvUserName.setText("未登录");
                        }
                    }

                    @Override
                    public void onExit() {
                        // finish alone would leave the process running; System.exit(0) then
                        // terminates it.
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onPayResult(int payresult) {
                        // Only PAY_SUCCESS, PAY_FAILED and PAY_CANCEL produce a toast; any other
                        // result is ignored silently.
                        if (payresult == YJReturnCode.PAY_SUCCESS) {
                            Toast.makeText(MainActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                        }else if (payresult == YJReturnCode.PAY_FAILED){
                            Toast.makeText(MainActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                        }else if (payresult == YJReturnCode.PAY_CANCEL){
                            Toast.makeText(MainActivity.this,"支付取消",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The SDK's onCreate is forwarded here rather than in the activity's onCreate, because
        // init is held back until the permission step completes.
        YJAPI.getInstance().onCreate(this);
    }

    @SuppressLint("NewApi")
    private void pay() {
        // Builds a fixed demo order: quantity 1, 100 game coins, price 1, product "1", role "1" at
        // level 1 on server "1", VIP 1.
        YJPayParams yjPayParams = new YJPayParams();
        /**
         * 商品购买数量
         */
        yjPayParams.setBuyNum(1);
        /**
         * 实际得到的游戏服货币数量
         */
        yjPayParams.setCoinNum(100);
        /**
         * 穿透字段
         */
        yjPayParams.setExtension(System.currentTimeMillis() + "");
        /**
         * 商品金额
         */
        yjPayParams.setPrice(1);
        /**
         * 商品ID
         */
        yjPayParams.setProductId("1");
        /**
         * 商品名称
         */
        yjPayParams.setProductName("元宝");
        /**
         * 商品描述
         */
        yjPayParams.setProductDesc("购买100元宝");
        /**
         * 角色 id
         */
        yjPayParams.setRoleId("1");
        /**
         * 角色等级
         */
        yjPayParams.setRoleLevel(1);
        /**
         * 角色名称
         */
        yjPayParams.setRoleName("测试角色名");
        /**
         * 游戏服务器 ID
         */
        yjPayParams.setServerId("1");
        /**
         * 游戏服务器名称
         */
        yjPayParams.setServerName("测试");
        /**
         * 角色 VIP 等级
         */
        yjPayParams.setVip(1);

        // The outcome arrives asynchronously in onPayResult of the init callback, not as a return
        // value.
        YJAPI.getInstance().pay(this, yjPayParams);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the SDK can handle results of screens it launched.
        YJAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK exit asks first, in place of the default back handling; onExit in the init
        // callback then finishes the process.
        YJAPI.getInstance().exit(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all five views; an id not listed falls through and does nothing.
        switch (view.getId()) {
            case R.id.btn_login:
                YJAPI.getInstance().login(this);
                break;
            case R.id.iv_pay:
                pay();
                break;
            case R.id.btn_createRole:
                // Shows a rewarded video for the given placement with index 0; onAdReward is
                // empty, so a completed view grants nothing here.
                YJAPI.getInstance().showAd(this, 0, new AdOptions.Builder("YOUR_AD_PLACEMENT_ID").build(), new BaseRewardVideoListener() {
                    @Override
                    public void onAdReward(String extensionCode) {
                    }
                });
                break;
            case R.id.btn_logout:
                // Logout is only requested when the SDK reports a logged-in user, so a click while
                // logged out does nothing.
                if (YJAPI.getInstance().isLogged()) {
                    YJAPI.getInstance().logout(this);
                }
                break;
            case R.id.btn_switch:
                YJAPI.getInstance().switchAccount(this);

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the SDK can react to rotation or size changes.
        YJAPI.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // All views are bound and their listeners set before requestPermission, because initSDK
        // can run synchronously from there and its callbacks write to tvUserName.
        btnLogin = findViewById(R.id.btn_login);
        btnSwitch = findViewById(R.id.btn_switch);
        ivPay = findViewById(R.id.iv_pay);
        tvUserName = findViewById(R.id.tv_username);
        btnCreateRole = findViewById(R.id.btn_createRole);
        btnLogout = findViewById(R.id.btn_logout);
        btnLogin.setOnClickListener(this);
        ivPay.setOnClickListener(this);
        btnCreateRole.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnSwitch.setOnClickListener(this);
        // The listener is empty, so visibility changes are observed but trigger no action.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

            }
        });

        // Last step of onCreate; it either starts the SDK at once or defers it to the permission
        // dialog.
        requestPermission();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded after super so the SDK can release what it holds for this activity.
        YJAPI.getInstance().onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key hands control to the SDK's exit flow. The method returns false for every
        // key, so no key event is reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            YJAPI.getInstance().exit(this);
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the SDK read intents delivered to this already-running activity.
        YJAPI.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YJAPI.getInstance().onPause(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permission results go to the SDK as well as to the base class.
        YJAPI.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YJAPI.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YJAPI.getInstance().onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        YJAPI.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The single-argument Log.i overload is used here, so this line is logged without TAG.
        Log.i("onstart");
        YJAPI.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YJAPI.getInstance().onStop(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPermissionGranted(String... permissions) {
        // Callback from PermissionActivity; it starts the same initialization as the other two
        // paths.
        initSDK();
    }

    private void requestPermission() {
        // The dialog opens if either permission is missing, and it always lists both, storage
        // first.
        if (!checkPermission(Manifest.permission.READ_PHONE_STATE) || !checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间", R.drawable.permission_ic_storage));
            permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "手机信息", R.drawable.permission_ic_phone));
            HiPermission.create(this).animStyle(R.style.PermissionAnimFade).permissions(permissionItems).checkMutiPermission(new PermissionCallback() {
                @Override
                public void onClose() {
                }

                @Override
                public void onFinish() {
                    // initSDK runs only from onFinish; onClose, onDeny and onGuarantee are empty,
                    // so closing or denying leaves the SDK uninitialized on this path.
                    initSDK();
                }

                @Override
                public void onDeny(String permission, int position) {
                }

                @Override
                public void onGuarantee(String permission, int position) {
                }
            });
        } else {
            // Both permissions are already granted, so init starts immediately without any dialog.
            initSDK();
        }
    }

    private void submitExtendData() {
        // Fills a sample role record with fixed values; only the creation time varies between
        // calls.
        YJUserExtraData yjUserExtraData = new YJUserExtraData();
        yjUserExtraData.setDataType(2); //类型数值
        yjUserExtraData.setServerID("1"); //String

        yjUserExtraData.setServerName("服务器名称");
        yjUserExtraData.setRoleName("角色名名称"); //String
        yjUserExtraData.setRoleLevel(1); //int
        yjUserExtraData.setRoleID("123456789");
        yjUserExtraData.setMoneyNum("0");
        //System.currentTimeMillis()/1000 转换成秒
        yjUserExtraData.setRoleCreateTime(System.currentTimeMillis() / 1000);
        yjUserExtraData.setGuildId("GH10001"); //String
        yjUserExtraData.setGuildName("公会名称"); //String
        yjUserExtraData.setGuildLevel("100");
        yjUserExtraData.setGuildLeader("公会会长名"); //String
        yjUserExtraData.setPower(123123L); //角色的战力
        yjUserExtraData.setProfessionid(123);
        yjUserExtraData.setProfession("职业名称");
        yjUserExtraData.setGender("性别");
        yjUserExtraData.setProfessionroleid(123);//int 角色职业id
        yjUserExtraData.setProfessionrolename("职业称号");
        yjUserExtraData.setVip(9); // int type，角色vip等级
        yjUserExtraData.setGuildroleid(123);
        yjUserExtraData.setGuildrolename("帮派称号名称");
        // The record's string form is toasted before submission, so what is sent can be checked on
        // screen.
        Toast.makeText(this, "" + yjUserExtraData, Toast.LENGTH_SHORT).show();
        YJAPI.getInstance().submitExtendData(this, yjUserExtraData);
    }

}
