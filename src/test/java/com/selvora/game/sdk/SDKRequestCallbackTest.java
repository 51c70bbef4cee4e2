/*
 * Feeds SDKRequestCallback.onRequestFinished raw answers for the "getLoginType", "token", "pay"
 * and "order" requests, then checks what reaches the game callback and the response listener. Both
 * callbacks write short strings into the shared events list, so each branch is judged by the exact
 * sequence it produces. The two @Before methods wire the callback to the activity, the game
 * callback and the listener. Helpers clear or reset that state before each answer.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.model.OrderIdResultBean;
import com.selvora.game.sdk.plugin.PluginEventHandler;
import com.selvora.mobile.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.selvora.game.demo.DemoApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branches of the network-result router, fed the answers the server can give.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKRequestCallbackTest {
    /**
     * JUnit builds a new instance per test, so these objects start fresh each time. The listener's
     * plugin handler shares this presenter.
     */
    private final SDKPresentImpl presenter = new SDKPresentImpl();
    private final SDKRequestCallback callback = new SDKRequestCallback(presenter);
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private YJPayParams payParams;
    private boolean eligible;

    @Before
    public void setUp() {
        presenter.init(activity, null);
        callback.setActivity(activity);
        callback.setSDKCallback(game);
    }

    /**
     * Only init, login and pay results are recorded; logout and exit are ignored.
     */
    private final YJAPI.SDKCallBack game = new YJAPI.SDKCallBack() {
        @Override
        public void onInitResult(int ret) {
            events.add("init " + ret);
        }

        @Override
        public void onLoginResult(YJToken token) {
            events.add("login " + token.isSuc());
        }

        @Override
        public void onPayResult(int ret) {
            events.add("pay " + ret);
        }

        @Override
        public void onLogoutResult(int ret) {
        }

        @Override
        public void onExit() {
        }
    };

    @Before
    public void listen() {
        // Login types and order ids go into events. Pay eligibility and params land in fields for
        // payType to inspect.
        callback.setOnResponseListener(new SDKRequestCallback.OnResponseListener() {
            @Override
            public void onLoginTypeResponse(int type) {
                events.add("type " + type);
            }

            @Override
            public void onTokenResponse(YJToken token) {
            }

            @Override
            public void onPayTypeResponse(boolean isEligible, YJPayParams params) {
                eligible = isEligible;
                payParams = params;
            }

            @Override
            public PluginEventHandler onGameActivated() {
                return new PluginEventHandler(presenter, presenter.connector, null, game);
            }

            @Override
            public void onCreateOrderResponse(String orderId) {
                events.add("order " + orderId);
            }
        });
    }

    /**
     * Sets the H5 flag, then feeds the answer and compares the whole event list, the resulting
     * login type and, if viewType is positive, the game view type.
     */
    private void loginType(String answer, boolean h5, int type, int viewType, String... expected) {
        events.clear();
        callback.useH5SDK(h5);
        callback.onRequestFinished("getLoginType", answer);
        assertEquals(List.of(expected), events);
        assertEquals(type, callback.getLoginType());
        if (viewType > 0) assertEquals(viewType, YJState.get().getGameViewType());
    }

    @Test
    public void loginTypes() {
        // "-1" gives type -1 with no init report. An empty or non-numeric answer adds init -6. "1"
        // and "2" report init 0 and set the same view type. With H5 on, "1" becomes type 2. An
        // unrecognised "7" becomes type 0.
        loginType("-1", false, -1, 0, "type -1");
        loginType("", false, -1, 0, "init -6", "type -1");
        loginType("abc", false, -1, 0, "init -6", "type -1");
        loginType("1", false, 1, 1, "init 0", "type 1");
        loginType("2", false, 2, 2, "init 0", "type 2");
        loginType("1", true, 2, 2, "init 0", "type 2");
        loginType("7", false, 0, 0, "init 0", "type 0");
        // This stays false even though the last answer, "7", mapped to type 0.
        assertFalse(callback.isUnknownLoginType());
    }

    @Test
    public void tokenAnswers() {
        // A known login type is set first, and the saved account and login info let the failure
        // case show what it clears.
        callback.onRequestFinished("getLoginType", "1");
        presenter.getLoginCredentials().setCurrentAccount("saved", "pwd123");
        presenter.getLoginCredentials().setLoginInfo(Utils.fromJson("{\"uname\":\"u1\",\"sessionid\":\"s\"}", LoginResultBean.class));

        BaseResultBean<YJToken> failed = new BaseResultBean<>();
        failed.ret = 0;
        failed.msg = "登录已失效";
        events.clear();
        // A ret of 0 reports a failed login, toasts the server's msg and deletes the stored
        // account. The fresh instance confirms the deletion and the presenter logs out.
        callback.onRequestFinished("token", failed);
        assertEquals(List.of("login false"), events);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertNull("saved account cleared", new SDKLoginCredentialsImpl(activity).getLastAccount());
        assertFalse(presenter.isLogged());

        // A null answer is also reported as a failed login.
        callback.onRequestFinished("token", null);
        assertEquals(List.of("login false", "login false"), events);

        // Login info is set again because the failure above cleared it.
        presenter.getLoginCredentials().setLoginInfo(Utils.fromJson("{\"uname\":\"u1\",\"sessionid\":\"s\"}", LoginResultBean.class));
        BaseResultBean<YJToken> ok = new BaseResultBean<>();
        ok.ret = 1;
        ok.data = Utils.fromJson("{\"userID\":5,\"username\":\"u1\",\"token\":\"t\"}", YJToken.class);
        callback.onRequestFinished("token", ok);
        assertEquals("login true", events.get(2));
        assertTrue(YJState.get().isLogged);
        // On success the presenter keeps the very token object from the answer.
        assertSame(ok.data, presenter.getToken());
    }

    /**
     * eligible starts as the opposite of the expected value, so the first assertion proves the
     * listener wrote it. The params it receives must be SDKOrderParams.
     */
    private void payType(String answer, boolean isEligible, int type) {
        eligible = !isEligible;
        payParams = null;
        callback.setCurrentPayParams(new YJPayParams());
        callback.onRequestFinished("pay", answer);
        assertEquals(isEligible, eligible);
        assertEquals(type, ((SDKOrderParams) payParams).type);
    }

    @Test
    public void payTypesAndOrders() {
        callback.onRequestFinished("getLoginType", "1");
        events.clear();
        // "1" is eligible with type 1; "3" is eligible with type 0.
        payType("1", true, 1);
        payType("3", true, 0);
        // A JSON answer with result 1 gives type 1. It also carries the ratio and the hide flags;
        // hideUnionPay ends up as hideUpmp.
        payType("{\"ratio\":10,\"payInfo\":{\"hideAlipay\":true,\"hideWx\":false,\"hideUnionPay\":true},\"result\":1}", true, 1);
        SDKOrderParams params = (SDKOrderParams) payParams;
        assertEquals(10, params.ratio);
        assertTrue(params.hideAlipay);
        assertFalse(params.hideWx);
        assertTrue(params.hideUpmp);
        // An empty answer is ineligible and sends nothing to the game.
        payType("", false, 0);
        assertTrue("an empty answer tells the game nothing", events.isEmpty());
        // Malformed JSON is ineligible and reports pay -150. events is not cleared afterwards, so
        // the order answers below append after it.
        payType("{broken", false, 0);
        assertEquals(List.of("pay -150"), events);

        payType("0", true, 0);
        BaseResultBean<OrderIdResultBean> order = new BaseResultBean<>();
        order.ret = 1;
        order.data = new OrderIdResultBean();
        order.data.orderID = "O1";
        order.data.paidAmount = "1.00";
        // With type 0 from "0", a successful order passes the id straight to the listener as
        // "order O1".
        callback.onRequestFinished("order", order);
        assertEquals("third party: the channel directly", "order O1", events.get(1));
        // The pay -150 result comes later, so the test waits for the third event; no dialog is
        // shown on this path.
        waitFor(() -> events.size() == 3);
        assertEquals("pay -150", events.get(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        events.clear();

        BaseResultBean<OrderIdResultBean> limit = new BaseResultBean<>();
        limit.ret = -1;
        // ret -1 reports pay -150 and a null order id, then opens the payment-limit dialog whose
        // title and message are checked.
        callback.onRequestFinished("order", limit);
        assertEquals(List.of("pay -150", "order null"), events);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付限额", shadowOf(dialog).getTitle().toString());
        assertEquals("单笔支付金额超出限额，请选择较小金额的商品", shadowOf(dialog).getMessage().toString());
    }
}
