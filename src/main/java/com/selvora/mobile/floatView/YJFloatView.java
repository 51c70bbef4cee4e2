/*
 * Keeps one floating ball over the current activity as an application-level window. Touches are
 * turned into drags, edge docking or opening the menu. The object is a single instance that
 * outlives activities: init supplies the action listener and extension menus, and show attaches it
 * to one activity at a time. Menu item visibility, tip status, the red point and whether the user
 * has ever touched the ball are kept here across menus and shows. YJFloatMenu reads and updates
 * that state while it is open.
 */
package com.selvora.mobile.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IExtensionMenuView;
import com.selvora.mobile.utils.ScreenUtils;
import com.selvora.mobile.widget.TipRadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ball over the game: it docks at the left or right edge, can be dragged, and opens the menu
 * when tapped.
 */
public class YJFloatView implements IFloatView, IActionContainer {
    /**
     * Gravity values for undocked, left-docked and right-docked; they pick the icon and are passed
     * to extensions.
     */
    public static final int GRAVITY_NONE = 0;
    public static final int GRAVITY_LEFT = 10021;
    public static final int GRAVITY_RIGHT = 10022;

    /**
     * Created lazily by getInstance and never cleared, so state survives across activities.
     */
    private static YJFloatView mInstance;

    /**
     * Set from the activity in show; getCurrentIcon and the touch listener need it, so they only
     * work after show.
     */
    protected Context context;
    protected View floatView;
    protected View animationGuide;
    protected IActionListener actionListener;
    protected int screenWidth;
    protected int screenHeight;

    private List<IExtensionMenuView> menuViews = new ArrayList<>();
    /**
     * Absent entries mean visible, so items are shown until someone hides them.
     */
    private final Map<Integer, Boolean> menuVisible = new HashMap<>();
    /**
     * Absent entries mean status 0, which shows no tip.
     */
    private final Map<Integer, Integer> menuStatus = new HashMap<>();
    private Activity activity;
    private View layout;
    /**
     * Built once with the view and reused while the view is kept, so a hide then show with the
     * same activity keeps the last position.
     */
    private WindowManager.LayoutParams params;
    /**
     * Non-null only while a menu is open; setMenuVisible and setMenuStatus forward to it then.
     */
    private YJFloatMenu menu;
    private int gravity;
    /**
     * True between addView in show and removal in hide; it guards against adding the view twice
     * and against updating a detached view.
     */
    private boolean showing;
    private boolean redPoint;
    /**
     * Becomes true on the first touch and stays true, so the guide stays hidden on later shows.
     */
    private boolean touched;

    public static YJFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new YJFloatView();
        }
        return mInstance;
    }

    /**
     * Must be called before show, since the extension menus are used while building the view and
     * sendAction uses the listener.
     */
    public void init(IActionListener listener, List<IExtensionMenuView> menuViews) {
        this.actionListener = listener;
        this.menuViews = menuViews;
    }

    /**
     * Only called by show while layout is null, so in this class getFloatLayout returns null here
     * and the default layout is inflated. floatView and animationGuide are set only on that path.
     */
    protected View createView() {
        View view = getFloatLayout();
        if (view == null) {
            ResLoader res = ResLoader.get(context);
            view = LayoutInflater.from(context).inflate(res.layout("yj_view_floatwindow"), null, false);
            floatView = view.findViewById(res.id("img_floatwindows"));
            animationGuide = view.findViewById(res.id("hx_animation_guide"));
        }
        return view;
    }

    protected View getFloatLayout() {
        return layout;
    }

    /**
     * Adds the view over the activity; another activity gets a new view.
     */
    public void show(Activity activity) {
        // Showing again on the same activity does nothing; a null activity is ignored.
        if (activity == null || (showing && this.activity == activity)) return;
        // A different activity gets a new view: remove detaches it from the old window and clears
        // layout so it is rebuilt below.
        if (this.activity != activity) remove();
        this.activity = activity;
        context = activity;
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        if (layout == null) {
            layout = createView();
            floatView.setOnTouchListener(getFloatViewTouchListener());
            // Extensions see the ball once per build and may set item visibility through
            // initMenuVisible before any menu opens.
            for (IExtensionMenuView menuView : menuViews) {
                menuView.onLoadedFloatView(activity, floatView);
                menuView.initMenuVisible(this);
            }
            gravity = getInitialGravity();
            // A non-focusable window, so the game keeps keyboard and key input while the ball is
            // shown.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = getInitialX();
            params.y = getInitialY();
        }
        // Runs on every show, including a re-show with a kept layout after hide.
        activity.getWindowManager().addView(layout, params);
        showing = true;
        onStartFloatView(activity);
    }

    public void hide() {
        // The menu is closed first, while showing is still true, so the dock triggered by its
        // dismissal still updates an attached view.
        if (menu != null) menu.close();
        if (showing) {
            activity.getWindowManager().removeViewImmediate(layout);
            showing = false;
        }
    }

    /**
     * Hides the view and forgets it, so the next show builds it again.
     */
    public void remove() {
        hide();
        // Clearing layout forces createView and fresh params on the next show, so the position
        // goes back to the initial one.
        layout = null;
        activity = null;
    }

    protected void onStartFloatView(Activity activity) {
        // The guide shows only until the first touch.
        if (animationGuide != null) animationGuide.setVisibility(touched ? View.GONE : View.VISIBLE);
        floatView.setBackgroundResource(getCurrentIcon());
        setRedPoint(redPoint);
    }

    /**
     * Docks the view again at its edge, for a new screen size.
     */
    public void redock() {
        // Does nothing while hidden; the next show restores the position from params instead.
        if (!showing) return;
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        // Both left and undocked are treated as left. For example, a right-docked ball after
        // rotation to a 2400-pixel width docks at 2400.
        dock(gravity == GRAVITY_RIGHT ? screenWidth : 0);
    }

    private void dock(int x) {
        // Snaps to whichever edge is nearer the left edge of the window: on a 1080-pixel screen, x
        // = 600 goes to 1080 and x = 400 goes to 0.
        params.x = x < screenWidth / 2 ? 0 : screenWidth;
        activity.getWindowManager().updateViewLayout(layout, params);
        // The gravity comes from the snapped x, so docking always ends left or right, never
        // undocked.
        setGravity(params.x == 0 ? GRAVITY_LEFT : GRAVITY_RIGHT);
    }

    private void setGravity(int gravity) {
        this.gravity = gravity;
        // The icon is looked up after the gravity is set, so extensions and the background get the
        // icon for the new state.
        int icon = getCurrentIcon();
        for (IExtensionMenuView menuView : menuViews) {
            menuView.onFloatViewIconChanged(gravity, icon);
        }
        onBackgroundChanged(icon);
    }

    protected void onBackgroundChanged(int bgRes) {
        floatView.setBackgroundResource(bgRes);
    }

    public int getCurrentIcon() {
        ResLoader res = ResLoader.get(context);
        return res.drawable(gravity == GRAVITY_LEFT ? "yj_float_icon_left"
                : gravity == GRAVITY_RIGHT ? "yj_float_icon_right" : "yj_float_icon_normal");
    }

    public int getNormalIconId() {
        return ResLoader.get(context).drawable("yj_float_icon_normal");
    }

    /**
     * A touch brings the whole ball out; a drag moves the window and docks it on release; a tap on
     * the ball opens the menu, a tap on another view clicks it.
     */
    public View.OnTouchListener getFloatViewTouchListener() {
        // A new listener is made on each call, with its own drag state.
        return new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Recording the first touch hides the guide now and on later shows.
                        touched = true;
                        if (animationGuide != null) animationGuide.setVisibility(View.GONE);
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The window position at touch down; moves add the finger's raw offset to
                        // it, so the ball follows the finger.
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        // Undocks at once so the full normal icon shows while the finger is down.
                        setGravity(GRAVITY_NONE);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // Movement within the system touch slop is not a drag. With a slop of 24
                        // pixels, a 10-pixel wobble still counts as a tap.
                        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                        // Once dragging starts it stays on until the next touch down, even if the
                        // finger comes back inside the slop.
                        if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                            dragging = true;
                            // Raw screen coordinates are used, so moving the window does not shift
                            // the measured offset.
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            activity.getWindowManager().updateViewLayout(layout, params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            // A drag always ends with a snap to the nearer edge.
                            dock(params.x);
                        } else if (v == floatView) {
                            // A tap on the ball opens the menu without docking; it stays undocked
                            // until the menu closes and onMenuClosed docks it.
                            openMenu();
                        } else {
                            v.performClick();
                            dock(params.x);
                        }
                        return true;
                    default:
                        // Other actions, such as cancel, are not consumed and leave the window
                        // where it is.
                        return false;
                }
            }
        };
    }

    private void openMenu() {
        // A new menu is built on each open, with the current extension list.
        menu = new YJFloatMenu(this, menuViews);
        // The ball counts as docked left when its x is in the left half of the screen.
        menu.open(activity, layout, params.x < screenWidth / 2, params.y);
    }

    /**
     * Called when the menu closes: the ball docks again.
     */
    void onMenuClosed() {
        // Clearing menu stops further visibility and status updates from reaching the closed
        // popup.
        menu = null;
        // Docks only while showing, so a menu closed during hide does not update a removed view.
        if (showing) dock(params.x);
    }

    public void setRedPoint(boolean isShowRedPoint) {
        // Stored even when the ball cannot show a tip, so onStartFloatView can reapply it after a
        // rebuild.
        redPoint = isShowRedPoint;
        if (floatView instanceof TipRadioButton) {
            ((TipRadioButton) floatView).changeTipStatus(isShowRedPoint);
        }
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    protected int getInitialX() {
        return 0;
    }

    protected int getInitialY() {
        // Starts a third of the way down the screen, from the height measured in show.
        return screenHeight / 3;
    }

    protected int getInitialGravity() {
        return GRAVITY_LEFT;
    }

    @Override
    public void setMenuVisible(int item, boolean visible) {
        // Stored even while no menu is open, so the next menu applies it when it opens.
        menuVisible.put(item, visible);
        if (menu != null) menu.setItemVisible(item, visible);
    }

    @Override
    public boolean getMenuVisible(int item) {
        Boolean visible = menuVisible.get(item);
        // Items never set count as visible.
        return visible == null || visible;
    }

    public void setMenuStatus(int item, int status) {
        // Also called by the menu on item click to reset the tip to 0.
        menuStatus.put(item, status);
        if (menu != null) menu.updateItemStatus(item, status);
    }

    @Override
    public int getMenuStatus(int item) {
        Integer status = menuStatus.get(item);
        return status == null ? 0 : status;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
    }

    @Override
    public IActionContainer getParentContainer() {
        return null;
    }

    @Override
    public void setParentContainer(IActionContainer container) {
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void sendAction(int action, Bundle args) {
        // Every action from the ball or its menu goes to the listener given to init, with this
        // object as the container.
        actionListener.handleAction(action, this, args);
    }
}
