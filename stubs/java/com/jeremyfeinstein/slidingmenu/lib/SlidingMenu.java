// Stand-in for the SlidingMenu library (not served by any registry): a FrameLayout holding the
// menu view behind the content view. showMenu slides the content aside (to the right, for the
// LEFT mode) and shows the menu; showContent slides it back and hides the menu. With the
// full-screen touch mode a horizontal swipe on the content opens it (a swipe back closes it),
// except when it starts on an ignored view. An OnFoldListener, when one is set, hears the menu closing.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left of the content. */
    public static final int LEFT = 0;

    /** The content can be swiped from anywhere on it. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The content cannot be swiped. */
    public static final int TOUCHMODE_NONE = 2;

    private static final long ANIMATION_MS = 250;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private final int touchSlop;
    private final List<View> ignoredViews = new ArrayList<View>();

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    /** How much of the content stays in view while the menu shows, in pixels. */
    private int behindOffset = 0;
    private boolean menuShowing;

    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private OnFoldListener foldListener;

    private float downX;
    private float downY;
    private boolean gestureIgnored;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame.setVisibility(View.INVISIBLE);
    }

    /** Puts view as the menu, behind the content. */
    public void setMenu(View view, ViewGroup.LayoutParams params) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, params);
    }

    /** Puts view as the content, above the menu. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.closedListener = listener;
    }

    /** Told when the menu starts closing (onStartFold) and when it is closed (onEndFold). */
    public void setOnFoldListener(OnFoldListener listener) {
        this.foldListener = listener;
    }

    /** A swipe that starts on view (e.g. a banner that scrolls sideways) leaves the menu alone. */
    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    /** Same as addIgnoredView (the app calls both, for its list header and its map frame). */
    public void addIgnoredView1(View view) {
        addIgnoredView(view);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        menuFrame.setVisibility(View.VISIBLE);
        slideContentTo(openOffset(), animate, new Runnable() {
            @Override
            public void run() {
                if (openedListener != null) {
                    openedListener.onOpened();
                }
            }
        });
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        if (foldListener != null) {
            foldListener.onStartFold();
        }
        slideContentTo(0, animate, new Runnable() {
            @Override
            public void run() {
                menuFrame.setVisibility(View.INVISIBLE);
                if (closedListener != null) {
                    closedListener.onClosed();
                }
                if (foldListener != null) {
                    foldListener.onEndFold();
                }
            }
        });
    }

    /** The content's shift while the menu shows: the menu's width, to the right for LEFT. */
    private float openOffset() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int shift = Math.max(0, width - behindOffset);
        return mode == LEFT ? shift : -shift;
    }

    private void slideContentTo(float x, boolean animate, final Runnable end) {
        contentFrame.animate().cancel();
        if (!animate) {
            contentFrame.setTranslationX(x);
            end.run();
            return;
        }
        contentFrame.animate().translationX(x).setDuration(ANIMATION_MS).withEndAction(end).start();
    }

    private boolean inIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : ignoredViews) {
            if (view.getVisibility() != View.VISIBLE || view.getWindowToken() == null) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            gestureIgnored = touchModeAbove == TOUCHMODE_NONE || (!menuShowing && inIgnoredView(ev));
            break;
        case MotionEvent.ACTION_MOVE:
            if (gestureIgnored || dragging) {
                break;
            }
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            float toOpen = mode == LEFT ? dx : -dx;
            if (Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(dy) * 2
                    && (menuShowing ? toOpen < 0 : toOpen > 0)) {
                // The swipe is taken over: the rest of it goes to onTouchEvent.
                dragging = true;
                toggle();
                return true;
            }
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
