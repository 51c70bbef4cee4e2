/*
 * Callback with no arguments that a screen calls when it is done.
 */
package com.selvora.mobile.fragment;

public interface IDismissListener {
    void onDismiss();
}
