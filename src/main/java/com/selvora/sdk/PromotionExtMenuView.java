/*
 * Adds a wallet entry to the floating menu and animates the floating icon and a jump-text image.
 * onLoadedFloatView builds two one-second alpha animations. The end listener of each posts a
 * message to the handler, which starts the opposite animation, so the icon pulses between 0.4 and
 * 1.0 until onFloatViewIconChanged records GRAVITY_NONE. setupMenuView finds the wallet button and
 * the jump image, whose bounce repeats through a delayed handler message. disposeMenuItems copies
 * the wallet item's state from the float view, then realigns and restarts the bounce. Wallet
 * clicks are forwarded to the extension component as a go-to-wallet action.
 */
package com.selvora.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IExtensionMenuView;
import com.selvora.game.sdk.base.IUI;
import com.selvora.mobile.floatView.IFloatView;
import com.selvora.mobile.floatView.IMenu;
import com.selvora.mobile.floatView.YJFloatView;
import com.selvora.mobile.widget.FlowRadioGroup;
import com.selvora.mobile.widget.TipRadioButton;

import java.util.List;
import java.util.Map;

class PromotionExtMenuView<E extends PromotionExtComponent> implements IExtensionMenuView {

    private E extComponent;

    /**
     * Handler message codes: 8 replays the jump-text bounce, and 9 and 10 report that the icon's
     * fade-in or fade-out has ended.
     */
    public static final int MSG_JUMP_ANIM = 8;
    public static final int MSG_TRAP_IN_ANIM_END = 9;
    public static final int MSG_TRAP_OUT_ANIM_END = 10;

    /**
     * 福利
     */
    private RadioButton mRbtnWallet;
    /**
     * 跳动文案
     */
    private ImageView jumpView;

    /**
     * Grid size from the last menu layout; maxCols sets the jump view's right margin in
     * refreshJumpViewLayout.
     */
    private int maxCols, maxRows;

    private View floatContentView;
    /**
     * Last gravity from onFloatViewIconChanged; GRAVITY_NONE stops the handler from chaining
     * further pulses.
     */
    private int mGravity;
    /**
     * Created in startTimer, so both stay null until a non-null float view is loaded; the
     * animation helpers skip null animations.
     */
    private Animation mInAnimation, mOutAnimation;

    PromotionExtMenuView(E extComponent) {
        this.extComponent = extComponent;
    }


    @Override
    public void onLoadedFloatView(Activity activity, View floatView) {
        if (floatView == null) return;
        this.floatContentView = floatView;
        // 小红点
        setBorderPoint(5, floatView);

        // startTimer attaches the fade-in to floatContentView, so it must run after the assignment
        // above.
        startTimer();
    }

    private void setBorderPoint(int radius, View root) {
        // Sizes are given in dp and converted with the screen density. At density 3, radius 5
        // gives a 15 px tip, 0.5 dp gives (int) 1.5 = 1 px, and the border is 3 px. Views that are
        // not a TipRadioButton are left unchanged.
        float density = root.getContext().getResources().getDisplayMetrics().density;
        if (root instanceof TipRadioButton) {
            ((TipRadioButton) root).updateTipsSize((int) (radius * density),
                    (int) (0.5f * density), (int) (0.5f * density));
            ((TipRadioButton) root).setBorderSize((int) density);
        }
    }

    private void startTimer() {
        float fromAlpha = 0.4f, toAlpha = 1.0f;
        long durationMillis = 1000;
        // Fade-in from 0.4 to 1.0 over 1000 ms. Its end posts MSG_TRAP_IN_ANIM_END, and the
        // handler then runs the fade-out, so one full pulse takes two seconds.
        mInAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        mInAnimation.setDuration(durationMillis);
        mInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message message = new Message();
                message.what = MSG_TRAP_IN_ANIM_END;
                handler.sendMessage(message);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Mirror of the fade-in. Its end posts MSG_TRAP_OUT_ANIM_END, which restarts the fade-in
        // and closes the loop.
        mOutAnimation = new AlphaAnimation(toAlpha, fromAlpha);
        mOutAnimation.setDuration(durationMillis);
        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message message = new Message();
                message.what = MSG_TRAP_OUT_ANIM_END;
                handler.sendMessage(message);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Only attaches the fade-in; onFloatViewIconChanged later resets it and starts it with
        // startAnimation.
        floatContentView.setAnimation(mInAnimation);
    }


    @Override
    public void initMenuVisible(IFloatView floatView) {
        // float view menu
        floatView.setMenuVisible(PromotionConstants.MENU_ITEM_WALLET, true);
    }

    @Override
    public boolean onFloatViewIconChanged(int gravity, int iconType) {
        // Any gravity other than GRAVITY_NONE restarts the pulse from the fade-in; the method
        // always returns true.
        this.mGravity = gravity;
        if (mGravity == YJFloatView.GRAVITY_NONE) {
            clearFloatViewAnimation();
        } else {
            startFloatViewAnimation(mInAnimation);
        }
        return true;
    }

    private void startFloatViewAnimation(Animation anim) {
        if (anim != null && floatContentView != null) {
            // The same two animation objects are reused for every cycle, so reset clears the state
            // left by the previous run before the animation is started again.
            anim.reset();
            // 悬浮窗开始动画
            floatContentView.startAnimation(anim);
        }
    }

    /**
     * 清除动画
     */
    private void clearFloatViewAnimation() {
        // Clears only when an animation is attached; the guard in the handler's end cases then
        // stops the chain.
        if (floatContentView != null && floatContentView.getAnimation() != null) {
            floatContentView.clearAnimation();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object, and all animation chaining happens there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives 3000 ms after each bounce ends and replays the bounce.
                case MSG_JUMP_ANIM:
                    restartAnim();
                    break;
                // The pulse chain stops once mGravity becomes GRAVITY_NONE. A pending end message
                // then starts nothing, so clearAnimation is enough to break the loop.
                case MSG_TRAP_IN_ANIM_END:
                    if (mGravity != YJFloatView.GRAVITY_NONE && mOutAnimation != null && floatContentView != null) {
                        startFloatViewAnimation(mOutAnimation);
                    }
                    break;
                case MSG_TRAP_OUT_ANIM_END:
                    if (mGravity != YJFloatView.GRAVITY_NONE && mInAnimation != null && floatContentView != null) {
                        startFloatViewAnimation(mInAnimation);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onDrawnMenuLayout(int maxCols, int maxRows) {
        // Stored for refreshJumpViewLayout; maxRows is only recorded.
        this.maxCols = maxCols;
        this.maxRows = maxRows;
    }

    @Override
    public void putMenuItem(IMenu menu, Map map) {
        // Nothing is registered when setupMenuView found no wallet button. Otherwise the button
        // goes into the map under MENU_ITEM_WALLET and gets the same red-dot sizing as the icon.
        if (mRbtnWallet == null) return;
        map.put(PromotionConstants.MENU_ITEM_WALLET, mRbtnWallet);
        setBorderPoint(5, mRbtnWallet);
    }

    @Override
    public void addNotAutoChangeStatusItems(List list) {
        // Marks the wallet item as not auto-changing, so its status is only set through
        // updateMenuItem.
        list.add(PromotionConstants.MENU_ITEM_WALLET);
    }

    @Override
    public Bundle putFloatViewExtra(Bundle extra) {
        return null;
    }

    @Override
    public IMenu.OnMenuOpenListener getFloatViewMenuOpenListener() {
        return null;
    }

    @Override
    public void setupMenuView(View menuView, View.OnClickListener onClickListener) {
        // The wallet button is looked up by resource name through ResLoader. If it is missing,
        // clicks, putMenuItem and the jump-view layout all skip it.
        mRbtnWallet = menuView.findViewById(ResLoader.get(menuView.getContext()).id("yj_rbtn_float_wallet_left"));
        if (mRbtnWallet != null) {
            mRbtnWallet.setOnClickListener(onClickListener);
        }
        // 跳动文案
        try {
            // Any exception while finding the jump image, setting its drawable or building its
            // animation is caught. The wallet button setup above still stands, and jumpView may
            // stay null.
            jumpView = menuView.findViewById(ResLoader.get(menuView.getContext())
                    .id("hx_iv_wallet_jump_text"));
            jumpView.setImageResource(ResLoader.get(menuView.getContext()).drawable("hx_icon_wallet_jump_text"));
            initAnim();
        } catch (Exception e) {
        }
    }

    private AnimationSet jumpAnimation;

    private void initAnim() {
        if (jumpView == null)
            return;
        long scaleDuration = 300, restoreDuration = 300;
        // AnimationSet(false) lets each child keep its own interpolator. The first scale runs for
        // 300 ms, and the restore starts at 300 ms and runs for 300 ms, so one bounce lasts 600
        // ms.
        jumpAnimation = new AnimationSet(false);
        // 0.8 0.1f相对于自己的位置为起点，目标为1,1.6;
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.1f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(scaleDuration);
        scaleAnimation.setFillAfter(true);

        ScaleAnimation restoreAnimation = new ScaleAnimation(1f, 1f, 1.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        restoreAnimation.setStartOffset(scaleDuration);
        restoreAnimation.setDuration(restoreDuration);
        restoreAnimation.setFillAfter(true);

        jumpAnimation.addAnimation(scaleAnimation);
        jumpAnimation.addAnimation(restoreAnimation);
        jumpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Waits 3000 ms before the next bounce, so a bounce starts about every 3.6 s.
                handler.sendEmptyMessageDelayed(MSG_JUMP_ANIM, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        jumpView.startAnimation(jumpAnimation);
    }

    private void restartAnim() {
        if (jumpAnimation != null && jumpView != null) {
            // The shared set's end listener schedules the next delay again, which keeps the loop
            // running.
            jumpAnimation.reset();
            jumpView.startAnimation(jumpAnimation);
        }
    }

    private void refreshJumpViewLayout(IMenu menu) {
        // Returns early unless the menu holds group params for the wallet button.
        if (jumpView == null || menu.getMenuGroupParams() == null || menu.getMenuGroupParams().get(mRbtnWallet) == null)
            return;
        FlowRadioGroup.GroupParams groupParams = menu.getMenuGroupParams().get(mRbtnWallet);
        ViewGroup.LayoutParams params = jumpView.getLayoutParams();
        params.width = groupParams.width;
        // 使用rightMargin(右对齐)为最大值与column之差的width之积，确保跳动文案对齐
        if (params instanceof FrameLayout.LayoutParams) {
            // Example: with maxCols 4, the wallet in column 1 and a cell width of 60, the right
            // margin is (4 - 1) * 60 = 180.
            int rightMargin = (maxCols - groupParams.column) * groupParams.width;
            ((FrameLayout.LayoutParams) params).rightMargin = rightMargin;
        }
        jumpView.setLayoutParams(params);
    }

    @Override
    public void onMenuViewClick(View v, IActionContainer actionContainer) {
        // Identity check; clicks on any other view are ignored here.
        if (v == mRbtnWallet) {
            this.extComponent.sendExtensionAction(PromotionActionCode.ACTION_REQUEST_GOTO_MY_WALLET,
                    actionContainer, null);
        }
    }

    @Override
    public void disposeMenuItems(IFloatView floatView, IMenu menu) {
        updateMenuItem(PromotionConstants.MENU_ITEM_WALLET, floatView, menu);
        if (jumpView != null) {
            refreshJumpViewLayout(menu);
            // Drops the pending delayed replay before the immediate restart, so the 3000 ms wait
            // begins again after this bounce ends.
            handler.removeMessages(MSG_JUMP_ANIM);
            restartAnim();
        }
    }

    /**
     * 更新菜单按钮状态
     *
     * @param item
     * @param floatView
     * @param menu
     */
    private void updateMenuItem(int item, IFloatView floatView, IMenu menu) {
        // Copies the item's visibility and status from the float view into the menu.
        boolean visible = floatView.getMenuVisible(item);
        menu.setItemVisible(item, visible);

        int status = floatView.getMenuStatus(item);
        menu.updateItemStatus(item, status);
    }

    @Override
    public boolean changeFloatViewTip(IUI iui, boolean tips) {
        // 设置小红点
        boolean showWalletTip = extComponent.isShowWalletTip();
        iui.notifyFloatViewMenuChanged(PromotionConstants.MENU_ITEM_WALLET, true, showWalletTip);
        // The wallet tip alone can turn on the float-view tip: tips false with a wallet tip still
        // returns true.
        return showWalletTip || tips;
    }
}
