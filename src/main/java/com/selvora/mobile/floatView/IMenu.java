/*
 * Menu attached to the float view: it lets callers set item visibility and tip status, and report
 * an opened menu's layout groups.
 */
package com.selvora.mobile.floatView;

import android.view.View;

import com.selvora.mobile.widget.FlowRadioGroup;

import java.util.Map;

public interface IMenu {

    interface OnMenuOpenListener {
        void onMenuOpen(IMenu menu);
    }

    Map<View, FlowRadioGroup.GroupParams> getMenuGroupParams();

    void setItemVisible(int item, boolean visible);

    void updateItemStatus(int item, int status);
}
