/*
 * Holds the one shared set of SDK values: app context, config, main activity, theme, action
 * listener, login flag and game view type. Any code reaches it through get(). Context, config,
 * main activity and action listener can only be set from this package, while theme, view type and
 * isLogged are open to all.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.selvora.game.sdk.base.IActionListener;
import com.selvora.theme.ThemeController;

/**
 * Process-wide SDK state.
 */
public class YJState {
    /**
     * Built once when the class loads, so get() hands every caller this same instance.
     */
    private static final YJState STATE = new YJState();

    public boolean isLogged;
    private Context context;
    private SDKConfig config;
    private Activity mainActivity;
    private ThemeController theme;
    private IActionListener actionListener;
    /**
     * 1 native game, 2 H5 game.
     */
    private int gameViewType = 1;

    public static YJState get() {
        return STATE;
    }

    /**
     * Reads the domain from the config, so setConfig must have run first; before that, config is
     * null and this call throws.
     */
    public String getDomain() {
        return config.getDomain();
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public SDKConfig getConfig() {
        return config;
    }

    void setConfig(SDKConfig config) {
        this.config = config;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public ThemeController getTheme() {
        return theme;
    }

    public void setTheme(ThemeController theme) {
        this.theme = theme;
    }

    public IActionListener getActionListener() {
        return actionListener;
    }

    void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public int getGameViewType() {
        return gameViewType;
    }

    public void setGameViewType(int gameViewType) {
        this.gameViewType = gameViewType;
    }
}
