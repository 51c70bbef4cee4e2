package com.selvora.sdk;

import com.selvora.mobile.fragment.YJFcmDialogFragment;

/**
 * Real-name dialog with the red-packet animation and a 0.1 background alpha.
 */
public class RedpacketV2RealnameFragment extends YJFcmDialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        // Applied after super.onStart, so nothing in the parent's start comes later.
        setBackgroundAlpha(0.1f);
    }

    /**
     * Style resource looked up by name for the dialog's enter and exit animation.
     */
    @Override
    protected int getWindowAnimationsId() {
        return loadStyle("df_rp_dialog_anim");
    }
}
