/*
 * Floating button for the red-packet theme, kept as a single shared instance, with an optional
 * second red-packet button next to the main float icon. The red-packet flag must be set before the
 * view is first created, because createView reads it only when it inflates the layout. When the
 * flag is on, the red-packet button copies the float icon's background and tip geometry each time
 * the view is created, started or has its background changed. It also mirrors the red-point state.
 * Clicking it asks the action listener to open the wallet page.
 */
package com.selvora.theme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.selvora.common.Log;
import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.mobile.floatView.YJFloatView;
import com.selvora.mobile.widget.TipRadioButton;
import com.selvora.sdk.PromotionActionCode;

public class RedpacketFloatView extends YJFloatView{
  private static RedpacketFloatView mInstance;
  private View redpacketView;
  private boolean isShowRedpacketView;

  public static RedpacketFloatView getInstance(){
    // Lazily created on first call; no locking is done, so the instance is whatever the first
    // caller constructs.
    if (mInstance == null) {
      mInstance = new RedpacketFloatView();
    }
    return mInstance;
  }

  @Override protected View createView() {
    View layout = getFloatLayout();
    // An existing layout from getFloatLayout() is returned unchanged, so flag changes made after
    // the first inflation do not add or remove the red-packet click handling.
    if(layout == null){
      layout = LayoutInflater.from(context)
          .inflate(ResLoader.get(context).layout("df_view_redpacket_floatwindow"),
              null, false);
      floatView = layout.findViewById(ResLoader.get(context).id("img_floatwindows"));
      animationGuide = layout.findViewById(ResLoader.get(context).id("hx_animation_guide"));
      redpacketView = layout.findViewById(ResLoader.get(context).id("rb_redpacket"));
      if(isShowRedpacketView){
        redpacketView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The wallet opens only while the float view shows its normal icon, and the float view
            // is made non-clickable at that moment. A click in any other icon state only makes the
            // float view clickable again.
            if (getCurrentIcon() ==
                getNormalIconId()) {
              Log.d("show view");
              floatView.setClickable(false);
              showWallet();
            } else {
              floatView.setClickable(true);
            }
          }
        });
        // 为红包按钮添加触摸事件
        redpacketView.setOnTouchListener(getFloatViewTouchListener());
        updateRedpacketView();
      } else{
        redpacketView.setVisibility(View.GONE);
      }
    }
    return layout;
  }

  public void setShowRedpacketView(boolean isShowRedpacketView) {
    this.isShowRedpacketView = isShowRedpacketView;
  }

  /** 按钮点击，即显示红包页面 **/
  private void showWallet(){
    try {
      if (actionListener != null){
        // ACTION_REQUEST_GOTO_MY_WALLET opens the red-packet page. If no listener is attached, the
        // click does nothing.
        actionListener.handleAction(PromotionActionCode.ACTION_REQUEST_GOTO_MY_WALLET, null, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception from the listener is caught here and shown to the user as a toast instead of
      // being thrown.
      ToastUtils.toastShow(context, "未能成功打开红包页面");
    }
  }

  @Override protected void onStartFloatView(Activity activity) {
    super.onStartFloatView(activity);
    updateRedpacketView();
  }

  private void updateRedpacketView(){
    if(isShowRedpacketView){
      // An icon id of 0 means there is no resource to copy, so the button keeps its current
      // background.
      if (getCurrentIcon() != 0) {
        redpacketView.setBackgroundResource(getCurrentIcon());
      }

      // Tip size and border are copied only when both views are TipRadioButton; otherwise the
      // background copy above is the only sync.
      if (redpacketView instanceof TipRadioButton
          && floatView instanceof TipRadioButton) {
        ((TipRadioButton) redpacketView).updateTipsSize(((TipRadioButton) floatView).getDiamValue(),
            ((TipRadioButton) floatView).getTopValue(), ((TipRadioButton) floatView).getRightValue());
        ((TipRadioButton) redpacketView).setBorderSize(((TipRadioButton) floatView).getBorderSize());
      }
    }
  }

  @Override protected void onBackgroundChanged(int bgRes) {
    super.onBackgroundChanged(bgRes);
    updateRedpacketView();
  }

  @Override public void setRedPoint(boolean isShowRedPoint) {
    super.setRedPoint(isShowRedPoint);
    if(isShowRedpacketView){
      if (redpacketView instanceof TipRadioButton){
        ((TipRadioButton) redpacketView).changeTipStatus(isShowRedPoint);
      }
    }
  }

  @Override protected int getInitialX(){
    // Starts at the right edge: x equals the screen width and gravity is right. y is three fifths
    // down the screen, for example 1152 on a 1920-pixel-tall screen.
    return screenWidth;
  }

  @Override protected int getInitialY() {
    return screenHeight * 3 / 5;
  }
  @Override protected int getInitialGravity() {
    return GRAVITY_RIGHT;
  }
}
