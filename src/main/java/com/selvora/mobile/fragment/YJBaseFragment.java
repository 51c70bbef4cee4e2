/*
 * Base for SDK screens that can be shown as a dialog or embedded as a page without one. Subclasses
 * build their view in getContentView; this class adds the dialog window setup, resource lookup by
 * name, and wiring for the title and the close or back button. A screen sends user actions through
 * sendAction to its IActionListener, and results come back through notifyDataChanged; notifyParent
 * passes them on to the container that opened the screen. show registers the screen in
 * ActionContainerSet, and onDismiss removes it again.
 */
package com.selvora.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.mobile.ActionContainerSet;
import com.selvora.mobile.widget.YJInnerViewOperator;
import com.selvora.theme.ThemeController;

/**
 * A screen of the SDK shown as a dialog, or as a page of the inner view.
 */
public abstract class YJBaseFragment extends DialogFragment implements IActionContainer {
    /**
     * Receives every sendAction call, so it has to be set before the first action is sent.
     */
    protected IActionListener actionListener;
    private IActionContainer parentContainer;
    /**
     * A negative value means no dim was requested; a requested value is kept so onStart can apply
     * it once the dialog window exists.
     */
    private float backgroundAlpha = -1;

    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), getContainerClass());
        // Registered after showing; the matching removal is in onDismiss.
        ActionContainerSet.get().add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the screen is embedded as a page, so the window setup only runs
        // in dialog mode.
        if (getDialog() != null) applyDialogCompat();
        return getContentView(inflater, null, savedInstanceState);
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(getWindowAnimationsId());
            // Re-applies a dim set before the dialog existed, when setBackgroundAlpha could only
            // store it.
            if (backgroundAlpha >= 0) setBackgroundAlpha(backgroundAlpha);
        }
    }

    protected int getWindowAnimationsId() {
        return loadStyle("yj_dialog_anim");
    }

    /**
     * The dim of what lies behind the dialog.
     */
    public void setBackgroundAlpha(float alpha) {
        backgroundAlpha = alpha;
        if (getDialog() != null) getDialog().getWindow().setDimAmount(alpha);
    }

    protected void applyDialogCompat() {
        Dialog dialog = getDialog();
        // Must run before the dialog gets its content, which is why it is called from
        // onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected ThemeController getThemeController() {
        return YJState.get().getTheme();
    }

    protected IPresenter getPresenter() {
        return getThemeController().getPresenter();
    }

    protected View inflate(LayoutInflater inflater, String layout) {
        // With a null root, the layout parameters of the layout's own root are not applied to any
        // parent.
        return inflater.inflate(loadLayout(layout), null);
    }

    public int loadLayout(String name) {
        return ResLoader.get(getActivity()).layout(name);
    }

    public int loadId(String name) {
        return ResLoader.get(getActivity()).id(name);
    }

    public int loadStyle(String name) {
        return ResLoader.get(getActivity()).style(name);
    }

    public String loadString(String name) {
        return ResLoader.getString(getActivity(), name);
    }

    public String getString(String name) {
        return loadString(name);
    }

    protected <T extends View> T find(View view, String id) {
        // Null when the layout has no view with that id; callers such as setTitleText check for
        // that.
        return view.findViewById(loadId(id));
    }

    protected static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * True, after a toast, when the value is empty.
     */
    protected boolean isEmpty(String value, String tip) {
        if (!TextUtils.isEmpty(value)) return false;
        ToastUtils.toastShow(getActivity(), tip);
        return true;
    }

    public void setTitleText(View view, String title) {
        TextView titleView = find(view, "yj_tv_title");
        if (titleView != null) titleView.setText(title);
    }

    /**
     * -2 the close button, -1 the back button; the other one is hidden.
     */
    public View getCloseButton(View view, int position) {
        // Example: position -1 shows back, hides close and returns back; -2 shows close, hides
        // back and returns close. Any other value hides both and returns close. Either view may be
        // null if the layout lacks it.
        View close = find(view, "yj_iv_close");
        View back = find(view, "yj_iv_back");
        if (back != null) back.setVisibility(position == -1 ? View.VISIBLE : View.GONE);
        if (close != null) close.setVisibility(position == -2 ? View.VISIBLE : View.GONE);
        return position == -1 ? back : close;
    }

    public int getArguments(String key, int def) {
        // def is returned both when there is no arguments Bundle and when the key is missing.
        return getArguments() == null ? def : getArguments().getInt(key, def);
    }

    public void showLogo(View view, boolean show) {
        View logo = find(view, "yj_iv_logo");
        if (logo != null) logo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isHideLogo() {
        // parseBoolean gives true only for "true" in any case, so a missing or other value means
        // false.
        return Boolean.parseBoolean(YJState.get().getConfig().getString("YJSDK_HIDE_LOGO"));
    }

    /**
     * Dismisses the dialog, or goes back in the inner view when embedded.
     */
    public void close() {
        if (getShowsDialog()) {
            dismiss();
        } else {
            YJInnerViewOperator.getInstance().back();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ActionContainerSet.get().remove(this);
    }

    @Override
    public boolean isShowing() {
        // Precedence makes this (showsDialog and dialog exists) ? dialog.isShowing() : isAdded(),
        // so an embedded page, or a dialog screen without a dialog yet, counts as showing once it
        // is added.
        return getShowsDialog() && getDialog() != null ? getDialog().isShowing() : isAdded();
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
    }

    /**
     * Tells the parent container, e.g. the user centre, of a result.
     */
    protected void notifyParent(int action, Object data) {
        if (parentContainer != null) parentContainer.notifyDataChanged(action, data);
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
    public void sendAction(int action, Bundle args) {
        // Passes this screen along with the action and its arguments, which may be null.
        actionListener.handleAction(action, this, args);
    }
}
