package com.selvora.mobile.floatView;

/**
 * The float view's per-item menu state: visibility and status (1 shows the item's tip).
 */
public interface IFloatView {
    /**
     * Items are keyed by the menu's action codes.
     */
    void setMenuVisible(int item, boolean visible);

    boolean getMenuVisible(int item);

    int getMenuStatus(int item);
}
