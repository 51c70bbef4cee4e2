/*
 * Keeps one shared dialog-fragment window over an activity and swaps user-centre pages inside it.
 * toShowView opens the window if needed and records the starting page as the back target.
 * toShowNextView builds the page for a code and replaces the window's content with it. The
 * dialog's back press and back compare the page on view with that target to decide whether to go
 * back or close.
 */
package com.selvora.mobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.YJState;
import com.selvora.mobile.fragment.YJBaseFragment;
import com.selvora.mobile.fragment.YJBindingPhoneDialogFragment;
import com.selvora.mobile.fragment.YJChangePwdDialogFragment;
import com.selvora.mobile.fragment.YJFcmDialogFragment;
import com.selvora.mobile.fragment.YJHomeDialogFragment;

/**
 * One window over the activity (for H5 games) that shows the user centre's pages in turn.
 */
public class YJInnerViewOperator {
    public static final int PAGE_HOME = 10009;
    public static final int PAGE_REALNAME = 600;
    public static final int PAGE_CHANGE_PWD = 602;
    public static final int PAGE_BIND_PHONE = 603;

    /**
     * Created on the first getInstance call; window, page and pageIndex are shared by every
     * caller.
     */
    private static YJInnerViewOperator mInstance;
    private InnerWindow window;
    private int page;
    private int pageIndex;

    public static YJInnerViewOperator getInstance() {
        if (mInstance == null) {
            mInstance = new YJInnerViewOperator();
        }
        return mInstance;
    }

    /**
     * Opens the window, sized by the theme for pageParent, on page.
     */
    public void toShowView(Activity activity, int pageParent, int page, Bundle args) {
        if (!isShowing()) {
            window = new InnerWindow();
            window.size = YJState.get().getTheme().getFloatViewWindowSize(pageParent);
            window.show(activity.getFragmentManager(), InnerWindow.class.getName());
            // Runs the show transaction at once so the dialog exists and isShowing can pass in
            // toShowNextView, which otherwise returns without doing anything.
            activity.getFragmentManager().executePendingTransactions();
        }
        pageIndex = page;
        toShowNextView(page, args);
    }

    public void toShowNextView(int page, Bundle args) {
        if (!isShowing()) return;
        YJBaseFragment fragment = newPage(page);
        // An unknown page code returns null here, leaving both the page on view and page
        // unchanged.
        if (fragment == null) return;
        this.page = page;
        fragment.setArguments(args);
        // Turning off dialog mode embeds the page in the container view instead of opening a
        // separate dialog for it.
        fragment.setShowsDialog(false);
        fragment.setActionListener(YJState.get().getActionListener());
        // replace drops the previous page, so the container holds one page at a time.
        window.getChildFragmentManager().beginTransaction()
                .replace(ResLoader.get(window.getActivity()).id("yj_fl_inner_container"), fragment)
                .commit();
    }

    private YJBaseFragment newPage(int page) {
        switch (page) {
            case PAGE_HOME:
                YJHomeDialogFragment home = new YJHomeDialogFragment();
                home.setLoginCredentials(YJState.get().getTheme().getPresenter().getLoginCredentials());
                home.putUserArgument(YJState.get().getTheme().getPresenter().getUserInfo());
                return home;
            case PAGE_REALNAME:
                return new YJFcmDialogFragment();
            case PAGE_CHANGE_PWD:
                return new YJChangePwdDialogFragment();
            case PAGE_BIND_PHONE:
                return new YJBindingPhoneDialogFragment();
            default:
                return null;
        }
    }

    /**
     * The page that back, or a page's close, returns to.
     */
    public void setPageIndex(int page) {
        pageIndex = page;
    }

    /**
     * Back to the index page, or closes the window when that page shows.
     */
    public void back() {
        // For example, open PAGE_HOME with toShowView, then show PAGE_CHANGE_PWD. The first back
        // shows home again, and the second, now with page equal to pageIndex, closes the window.
        if (page == pageIndex) {
            close();
        } else {
            toShowNextView(pageIndex, null);
        }
    }

    public void close() {
        if (isShowing()) window.dismiss();
        // window is cleared even when it was not showing, so the next toShowView creates a new
        // one.
        window = null;
    }

    public boolean isShowing() {
        return window != null && window.getDialog() != null && window.getDialog().isShowing();
    }

    /**
     * The window: a dialog with a container for the pages.
     */
    public static class InnerWindow extends DialogFragment {
        int[] size;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    // The back key goes to the shared operator's back instead of simply dismissing
                    // the dialog.
                    getInstance().back();
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Called before the layout is inflated, because a window feature must be requested
            // before the dialog has content.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            return inflater.inflate(ResLoader.get(getActivity()).layout("yj_view_inner"), container, false);
        }

        @Override
        public void onStart() {
            super.onStart();
            // size is only set before show; without it the dialog keeps its theme's default size.
            if (size != null) getDialog().getWindow().setLayout(size[0], size[1]);
        }
    }
}
