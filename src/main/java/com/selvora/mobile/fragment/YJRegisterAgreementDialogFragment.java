/*
 * Screen that shows the user agreement in a WebView, loading url either as a page address or as
 * HTML text; setUrl must be called before the view is built.
 */
package com.selvora.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The user agreement: a page address, or its text.
 */
public class YJRegisterAgreementDialogFragment extends YJBaseFragment {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, "yj_fragment_agreement");
        setTitleText(view, "用户协议");
        getCloseButton(view, -2).setOnClickListener(v -> close());
        WebView webView = find(view, "yj_wv_agreement");
        // Anything starting with "http", https included, is loaded as a page; any other value is
        // passed as HTML markup.
        if (url != null && url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            webView.loadData(url, "text/html; charset=utf-8", "utf-8");
        }
        return view;
    }
}
