/*
 * Builds and shows the float view's menu as a popup each time the ball is tapped. Item buttons are
 * kept in a map from action code to button. The built-in items come first, then whatever the
 * extensions add. Visibility and tip status are copied in from the float view's stored state.
 * Clicks reset the tip, send the action or pass it to the extensions, and close the menu. Closing
 * tells the float view, which docks the ball again.
 */
package com.selvora.mobile.floatView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.IExtensionMenuView;
import com.selvora.mobile.widget.FlowRadioGroup;
import com.selvora.mobile.widget.TipRadioButton;
import com.selvora.theme.ThemeController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The float view's menu: the user centre, customer service and WeChat items, and the extensions'.
 */
public class YJFloatMenu implements IMenu {
    private final YJFloatView floatView;
    private final List<IExtensionMenuView> menuViews;
    /**
     * A LinkedHashMap keeps insertion order: built-in items first, then extension items in the
     * order the extensions add them.
     */
    private final Map<Integer, RadioButton> items = new LinkedHashMap<>();
    /**
     * Action codes whose tip status is left alone on click, because their extension manages it.
     */
    private final List<Integer> notAutoChangeItems = new ArrayList<>();
    /**
     * Null until open runs, which is why getMenuGroupParams checks it.
     */
    private FlowRadioGroup group;
    private PopupWindow popup;

    YJFloatMenu(YJFloatView floatView, List<IExtensionMenuView> menuViews) {
        this.floatView = floatView;
        this.menuViews = menuViews;
    }

    /**
     * Opens the menu beside the ball at height y, on the side away from its edge.
     */
    void open(Activity activity, View anchor, boolean dockedLeft, int y) {
        ThemeController theme = YJState.get().getTheme();
        ResLoader res = ResLoader.get(activity);
        final View menuView = LayoutInflater.from(activity).inflate(
                res.layout(theme.floatViewMenu(theme.getFloatViewMenuMode())), null, false);
        // Inflated with a null parent, so the popup, not a container, decides the layout size.
        group = menuView.findViewById(res.id("yj_rg_float_menu"));
        items.put(ActionCode.ACTION_SHOW_HOME, (RadioButton) menuView.findViewById(res.id("yj_rbtn_float_home")));
        items.put(ActionCode.ACTION_SHOW_CUSTOMER_SERVICE, (RadioButton) menuView.findViewById(res.id("yj_rbtn_float_kefu")));
        items.put(ActionCode.ACTION_SHOW_WX_GZH, (RadioButton) menuView.findViewById(res.id("yj_rbtn_float_gzh")));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        };
        // Only the three built-in items get the listener here; extensions attach it to their own
        // items through setupMenuView.
        for (RadioButton item : items.values()) {
            item.setOnClickListener(listener);
        }
        for (IExtensionMenuView extMenuView : menuViews) {
            extMenuView.setupMenuView(menuView, listener);
            extMenuView.putMenuItem(this, items);
            extMenuView.addNotAutoChangeStatusItems(notAutoChangeItems);
        }
        // State set on the float view while no menu was open is applied here, so a new menu
        // matches earlier calls.
        for (int item : items.keySet()) {
            setItemVisible(item, floatView.getMenuVisible(item));
            updateItemStatus(item, floatView.getMenuStatus(item));
        }
        // The popup is focusable and wraps its content, so its size follows the inflated menu.
        popup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, so only the menu layout itself is drawn.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way the popup closes passes through here, including close() and
                // onItemClick.
                floatView.onMenuClosed();
            }
        });
        // The offset is measured from the docked edge, so the menu opens one ball-width away from
        // it. With END gravity it is measured from the right edge instead.
        popup.showAtLocation(anchor, Gravity.TOP | (dockedLeft ? Gravity.START : Gravity.END), anchor.getWidth(), y);
        menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first call, so extensions are told the column and row counts only
                // once, after the first layout.
                menuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for (IExtensionMenuView extMenuView : menuViews) {
                    extMenuView.onDrawnMenuLayout(group.getCols(), group.getRows());
                    extMenuView.disposeMenuItems(floatView, YJFloatMenu.this);
                }
            }
        });
        // Open listeners run right after showAtLocation, before the first layout pass reports the
        // grid size.
        for (IExtensionMenuView extMenuView : menuViews) {
            IMenu.OnMenuOpenListener openListener = extMenuView.getFloatViewMenuOpenListener();
            if (openListener != null) openListener.onMenuOpen(this);
        }
    }

    /**
     * Clears the item's tip unless it is kept by its extension, runs the item and closes the menu.
     */
    private void onItemClick(View v) {
        // The clicked view is matched by identity against every item; a view that is not in the
        // map just closes the menu.
        for (Map.Entry<Integer, RadioButton> entry : items.entrySet()) {
            if (entry.getValue() != v) continue;
            int item = entry.getKey();
            // Status 0 hides the tip, and the float view stores it, so the tip stays hidden next
            // time the menu opens.
            if (!notAutoChangeItems.contains(item)) floatView.setMenuStatus(item, 0);
            if (item == ActionCode.ACTION_SHOW_HOME || item == ActionCode.ACTION_SHOW_CUSTOMER_SERVICE
                    || item == ActionCode.ACTION_SHOW_WX_GZH) {
                floatView.sendAction(item, null);
            } else {
                // Every extension receives the click and must decide whether the view is its own.
                for (IExtensionMenuView extMenuView : menuViews) {
                    extMenuView.onMenuViewClick(v, floatView);
                }
            }
        }
        // Runs whatever was clicked, so the menu always closes after one tap.
        close();
    }

    void close() {
        // Safe to call before open or twice; only a showing popup is dismissed.
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    @Override
    public Map<View, FlowRadioGroup.GroupParams> getMenuGroupParams() {
        // Before the menu has been opened there is no group, so callers get an empty map, never
        // null.
        return group == null ? new HashMap<View, FlowRadioGroup.GroupParams>() : group.getMenuGroupParams();
    }

    @Override
    public void setItemVisible(int item, boolean visible) {
        RadioButton button = items.get(item);
        // Unknown action codes are ignored, which lets callers set state for items this menu does
        // not have.
        if (button != null) button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateItemStatus(int item, int status) {
        RadioButton button = items.get(item);
        // Only items drawn as TipRadioButton can show a tip; status 1 shows it and any other value
        // hides it.
        if (button instanceof TipRadioButton) ((TipRadioButton) button).changeTipStatus(status == 1);
    }
}
