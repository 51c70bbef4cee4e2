package com.selvora.mobile.web.activity;

/**
 * What a page of the SDK may ask of its web activity.
 */
public interface SchemeWebViewJsInterface {
    void gotoUri(String url);

    void gotoUriForResult(String url, int requestCode);

    void load(String url);

    void back();

    void loadJs(String jsName);

    void showTips(String tips);

    /**
     * Unlike gotoUri, the default implementation lets any installed app handle this URL.
     */
    void open(String url);

    void showSDKWeb(String url);

    void showNoCloseSDKWeb(String url);

    void showSDKWebWithHost(String url, String title, boolean changeTitle);
}
