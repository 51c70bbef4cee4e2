/*
 * Lets an extension shape the float view through its life: when the view loads, when menu items
 * are set visible, when the icon changes, when the layout is drawn, when items are added, when
 * clicks arrive, when items are disposed and when the tip changes.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selvora.mobile.floatView.IFloatView;
import com.selvora.mobile.floatView.IMenu;

import java.util.List;
import java.util.Map;

/**
 * An extension's part of the float view and its menu.
 */
public interface IExtensionMenuView {
    void onLoadedFloatView(Activity activity, View floatView);

    void initMenuVisible(IFloatView floatView);

    boolean onFloatViewIconChanged(int gravity, int iconType);

    void onDrawnMenuLayout(int maxCols, int maxRows);

    /**
     * Raw Map and List, so element types are not checked at compile time.
     */
    void putMenuItem(IMenu menu, Map map);

    void addNotAutoChangeStatusItems(List list);

    Bundle putFloatViewExtra(Bundle extra);

    IMenu.OnMenuOpenListener getFloatViewMenuOpenListener();

    void setupMenuView(View menuView, View.OnClickListener onClickListener);

    void onMenuViewClick(View v, IActionContainer actionContainer);

    void disposeMenuItems(IFloatView floatView, IMenu menu);

    boolean changeFloatViewTip(IUI ui, boolean tips);
}
