/*
 * V2 variant of MHGzhDialogFragment: after the base start it sets background alpha 0.1 and uses
 * the df_rp_dialog_anim window animation.
 */
package com.selvora.sdk;

import com.selvora.mobile.fragment.MHGzhDialogFragment;

public class RedpacketV2GzhFragment extends MHGzhDialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        setBackgroundAlpha(0.1f);
    }

    @Override
    protected int getWindowAnimationsId() {
        return loadStyle("df_rp_dialog_anim");
    }
}
