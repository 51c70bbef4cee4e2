/*
 * Tests payment through the cashier dialog of MainActivity against PlatformServer. It covers
 * refusal before login, the channel list with and without a reward balance, failing and succeeding
 * payments, cancelling, a price over the limit, and rewarded ads with role data.
 * PayChannel.setPaid decides whether a channel payment succeeds, and the @After method sets it
 * back to false. The tests expect the server balance to reach 1.00 once a role is submitted while
 * logged in.
 */
package com.selvora.game.demo;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.dialog.YJPayDialog;
import com.standin.pay.PayChannel;
import com.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.selvora.game.demo.DemoApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Created for each test instance, before any activity starts.
     */
    private final PlatformServer server = server();

    @After
    public void unpaid() {
        // Reset before closeApp so the next test starts with the channel unpaid.
        PayChannel.setPaid(false);
        closeApp();
    }

    private static YJPayDialog cashier(MainActivity activity) {
        // Remembered so the wait below wants a new dialog instance, not one left over from an
        // earlier payment.
        YJPayDialog before = shown(YJPayDialog.class);
        press(activity, "iv_pay");
        waitFor(() -> shown(YJPayDialog.class) != before);
        return shown(YJPayDialog.class);
    }

    private static List<String> channels(YJPayDialog dialog) {
        List<String> names = new ArrayList<>();
        RadioGroup group = view(dialog, "yj_rg_pay_channels");
        // Collects labels in child order, which is also the index payWith takes.
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static void payWith(YJPayDialog dialog, int channel, String toast) {
        RadioGroup group = view(dialog, "yj_rg_pay_channels");
        // Selects the channel by the child's id, as tapping that radio button would.
        group.check(group.getChildAt(channel).getId());
        // Cleared so an earlier toast with the same text cannot end the wait.
        ShadowToast.reset();
        click(dialog, "yj_btn_pay");
        waitFor(() -> toast.equals(toast()));
        // Either outcome closes the cashier.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payThroughTheCashier() {
        server.addAccount("payer01", "pass123", null);
        MainActivity activity = startMain();
        // Before login the button neither opens the cashier nor shows a toast.
        press(activity, "iv_pay");
        assertNull("not logged in", shown(YJPayDialog.class));
        assertNull(toast());

        login(activity, "payer01", "pass123");
        YJPayDialog dialog = cashier(activity);
        assertEquals("元宝", text(dialog.getWindow().getDecorView(), "yj_tv_pay_product"));
        assertEquals("¥1.00", text(dialog.getWindow().getDecorView(), "yj_tv_pay_amount"));
        // Only two channels appear while the account has no balance.
        assertEquals("no balance: no balance item", List.of("支付宝", "微信"), channels(dialog));
        // Channel index 0 fails while PayChannel is unpaid.
        payWith(dialog, 0, "支付失败");

        // From here on, channel payments succeed.
        PayChannel.setPaid(true);
        payWith(cashier(activity), 1, "支付成功");

        dialog = cashier(activity);
        // Closing without paying shows the cancel toast at once, with no wait.
        click(dialog, "yj_iv_close");
        assertEquals("支付取消", toast());
    }

    @Test
    public void payWithTheRewardBalance() {
        server.addAccount("payer02", "pass123", null);
        MainActivity activity = startMain();
        login(activity, "payer02", "pass123");
        // A level-10 role submitted while logged in brings the balance to 1.00.
        YJAPI.getInstance().submitExtendData(activity, role(10));
        waitFor(() -> "1.00".equals(server.balanceOf("payer02")));

        YJPayDialog dialog = cashier(activity);
        // With a balance, a third channel shows the amount in its label.
        assertEquals(List.of("支付宝", "微信", "余额(1.00元)"), channels(dialog));
        RadioButton balance = (RadioButton) ((RadioGroup) view(dialog, "yj_rg_pay_channels")).getChildAt(2);
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(balance.getCompoundDrawables()[0]);
        payWith(dialog, 2, "支付成功");
        // The balance reads 1.00 again after paying with it.
        waitFor(() -> "1.00".equals(server.balanceOf("payer02")));

        YJPayParams large = new YJPayParams();
        // A price of 1000 ends in a failure toast and a limit alert instead of opening the
        // cashier.
        large.setPrice(1000);
        large.setProductName("大礼包");
        ShadowToast.reset();
        // A second of looper time since the last click before calling pay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        YJAPI.getInstance().pay(activity, large);
        waitFor(() -> "支付失败".equals(toast()));
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付限额", shadowOf(limit).getTitle().toString());
    }

    @Test
    public void rewardedAdAndRoleData() {
        server.addAccount("player03", "pass123", null);
        MainActivity activity = startMain();
        List<String> events = new ArrayList<>();
        AdListener listener = new AdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdReward(String extensionCode) {
                events.add("reward " + extensionCode);
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdError(int code, String msg) {
                events.add("error " + code);
            }
        };
        press(activity, "btn_createRole");
        // Type 0 reports one error with code -1; type 1 shows, rewards with extension code "P1-2"
        // and closes, which makes four events in that order.
        YJAPI.getInstance().showAd(activity, 0, new AdOptions.Builder("P1").build(), listener);
        YJAPI.getInstance().showAd(activity, 1, new AdOptions.Builder("P1").build(), listener);
        waitFor(() -> events.size() == 4);
        assertEquals(List.of("error -1", "show", "reward P1-2", "close"), events);

        YJAPI.getInstance().submitExtendData(activity, role(12));
        // While logged out, submitting role data only logs a message.
        assertTrue(logged("submitExtendData while logged out"));
        login(activity, "player03", "pass123");
        YJAPI.getInstance().submitExtendData(activity, role(12));
        // The same role data after login brings the balance to 1.00.
        waitFor(() -> "1.00".equals(server.balanceOf("player03")));
    }
}
