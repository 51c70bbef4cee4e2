package com.selvora.game.sdk.net;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.net.model.BaseResultBean;

/**
 * Hands the typed result on; a failed request first shows a network tip unless turned off.
 */
public abstract class DefaultCallback<T extends BaseResultBean> implements RequestCallback {

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinished(String flag, Object object) {
        // A null object means the request failed; the tip is shown before onResult, which still
        // gets null.
        if (object == null && isShowErrorTip()) {
            ToastUtils.toastShow(YJState.get().getContext(), "网络异常，请稍后重试");
        }
        // Generics are erased, so this cast checks nothing; a wrong type fails inside the subclass
        // where result is used.
        onResult(flag, (T) object);
    }

    public abstract void onResult(String flag, T result);

    /**
     * Override to return false when the caller shows its own error.
     */
    public boolean isShowErrorTip() {
        return true;
    }
}
