/*
 * Base for the SDK's dialogs. It resolves layouts, ids and styles by name through ResLoader, sends
 * user actions to an action listener, and takes results back through notifyDataChanged. Showing
 * registers the dialog in ActionContainerSet under its container class, and dismissing cancels any
 * code countdown and removes it. Subclasses must set the listener before any action is sent. They
 * may wire one phone-code button, whose countdown resets when the code request fails.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selvora.common.ResLoader;
import com.selvora.common.StringUtils;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.mobile.ActionContainerSet;
import com.selvora.mobile.widget.VerifyCodeTimer;

/**
 * A dialog screen of the SDK: it sends actions to its listener and is told their results.
 */
public abstract class YJBaseDialog extends Dialog implements IActionContainer {
    protected final Activity activity;
    protected IActionListener actionListener;
    private IActionContainer parentContainer;
    private VerifyCodeTimer timer;

    public YJBaseDialog(Context context) {
        super(context);
        // Null when built from a context that is not an Activity; getActivity then returns null.
        this.activity = context instanceof Activity ? (Activity) context : null;
        // Window features must be requested before content is set, which subclasses do after this
        // constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getWindowAnimationsId runs inside this constructor, before a subclass's own fields are
        // assigned, so an override must not rely on them.
        getWindow().setWindowAnimations(getWindowAnimationsId());
    }

    protected int getWindowAnimationsId() {
        return loadStyle("yj_dialog_anim");
    }

    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public int loadLayout(String name) {
        return ResLoader.get(getContext()).layout(name);
    }

    public int loadId(String name) {
        return ResLoader.get(getContext()).id(name);
    }

    public int loadStyle(String name) {
        return ResLoader.get(getContext()).style(name);
    }

    public String loadString(String name) {
        return ResLoader.getString(getContext(), name);
    }

    /**
     * Looks the id up by name on each call. The cast to T is unchecked, so a wrong view type fails
     * where the result is used.
     */
    protected <T extends View> T find(String id) {
        return findViewById(loadId(id));
    }

    protected void onClick(String id, View.OnClickListener listener) {
        find(id).setOnClickListener(listener);
    }

    protected static String text(EditText editText) {
        // Trimmed, so input of only spaces counts as empty.
        return editText.getText().toString().trim();
    }

    /**
     * True, after a toast, when the value is empty.
     */
    protected boolean isEmpty(String value, String tip) {
        if (!TextUtils.isEmpty(value)) return false;
        ToastUtils.toastShow(getContext(), tip);
        return true;
    }

    protected static boolean isOk(Object data) {
        // False for null, for any other type, and for any ret other than 1.
        return data instanceof BaseResultBean && ((BaseResultBean) data).ret == 1;
    }

    /**
     * The send-code button of a phone field: a valid phone sends 201 and starts the countdown.
     */
    protected void setupCodeButton(String buttonId, final EditText phone) {
        Button button = find(buttonId);
        // Only the latest timer is kept, so dismiss and a failed code request act on the most
        // recent code button.
        timer = new VerifyCodeTimer(button);
        button.setOnClickListener(v -> {
            // The Chinese toast reports a badly formatted phone number, and no code is requested.
            if (!StringUtils.isPhone(text(phone))) {
                ToastUtils.toastShow(getContext(), "手机号码格式错误");
                return;
            }
            // The countdown starts before the request is sent, and a failed answer resets it in
            // notifyDataChanged.
            timer.begin();
            sendAction(ActionCode.ACTION_SEND_PHONE_CODE, args(ActionCode.Argument.phone, text(phone)));
        });
    }

    protected static Bundle args(String... pairs) {
        Bundle args = new Bundle();
        // Same pairing as the service requests: args("a", "1", "b") holds only a.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            args.putString(pairs[i], pairs[i + 1]);
        }
        return args;
    }

    /**
     * Closes this screen and shows the login dialog again.
     */
    protected void backToLogin() {
        // Dismissing first takes this dialog out of the container set and stops its timer before
        // the login action runs.
        dismiss();
        sendAction(ActionCode.ACTION_SHOW_LOGIN, null);
    }

    @Override
    public void show() {
        super.show();
        // Registered after showing, and it replaces any dialog already stored under the same
        // container class.
        ActionContainerSet.get().add(this);
    }

    @Override
    public void dismiss() {
        // Stops the countdown so it does not keep running for a closed dialog.
        if (timer != null) timer.cancel();
        ActionContainerSet.get().remove(this);
        super.dismiss();
    }

    /**
     * A successful login closes the screen; a failed code request frees its button.
     */
    @Override
    public void notifyDataChanged(int action, Object data) {
        // A successful token closes the dialog whatever the action. A code request whose answer is
        // null or has a ret other than 1 frees the button.
        if (data instanceof YJToken && ((YJToken) data).isSuc()) {
            dismiss();
        } else if (action == ActionCode.ACTION_SEND_PHONE_CODE && !isOk(data) && timer != null) {
            timer.reset();
        }
    }

    @Override
    public IActionContainer getParentContainer() {
        return parentContainer;
    }

    @Override
    public void setParentContainer(IActionContainer container) {
        parentContainer = container;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void sendAction(int action, Bundle args) {
        // actionListener starts null and must be set with setActionListener first. The dialog
        // passes itself as the container so the listener can report results to it.
        actionListener.handleAction(action, this, args);
    }
}
