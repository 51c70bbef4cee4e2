/*
 * V2 home dialog. After the base start it sets background alpha 0.1, and it turns off bind tips,
 * always allows access and uses the df_rp_dialog_anim window animation. Its content view comes
 * from the base class, with only the title text replaced after inflation.
 */
package com.selvora.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvora.mobile.fragment.YJHomeDialogFragment;

public class RedpacketV2HomeFragment extends YJHomeDialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        // 背景透明度
        setBackgroundAlpha(0.1f);
    }
    @Override
    public boolean showBindTips() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = super.getContentView(inflater,container,savedInstanceState);
        setTitleText(layoutView,"个人中心");
        return layoutView;
    }

    @Override
    protected int getWindowAnimationsId() {
        return loadStyle("df_rp_dialog_anim");
    }

    @Override
    public boolean allowAccess() {
        return true;
    }
}
