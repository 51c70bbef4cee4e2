/*
 * Shows a dialog page with a description text and a QR image downloaded from a web address.
 * putArgs stores both values, and getContentView reads them when the view is built, so putArgs
 * must be called before the screen is shown.
 */
package com.selvora.mobile.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvora.common.Log;
import com.selvora.game.sdk.base.ILoginCredentials;

import java.io.InputStream;
import java.net.URL;

/**
 * The official WeChat account: its description and QR code, fetched in the background.
 */
public class MHGzhDialogFragment extends YJBaseFragment {
    private String description;
    private String qrcode;

    /**
     * The official account page shows no login state.
     */
    public void setLoginCredentials(ILoginCredentials loginCredentials) {
    }

    public void putArgs(String description, String qrcode, int gameId) {
        this.description = description;
        this.qrcode = qrcode;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, getThemeController().gzhLayout());
        setTitleText(view, "公众号");
        getCloseButton(view, -2).setOnClickListener(v -> close());
        ((TextView) find(view, "yj_tv_gzh_desc")).setText(description);
        final ImageView image = find(view, "yj_iv_gzh_qrcode");
        // The image is downloaded on a new thread because network access is not allowed on the
        // main thread; each view creation starts one download.
        new Thread(() -> {
            try (InputStream in = new URL(qrcode).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Image views may only be changed on the main thread, so the bitmap is handed back
                // through post.
                image.post(() -> image.setImageBitmap(bitmap));
            } catch (Exception e) {
                // A bad address or a failed download only logs a warning, and the image stays
                // empty.
                Log.w("qrcode: " + e);
            }
        }).start();
        return view;
    }
}
