/*
 * Watches a target view's global layout and decides whether the soft keyboard is open by comparing
 * the display height with the window's visible frame. When the state or the visible height
 * changes, it stores the keyboard or status-bar height in preferences and calls the listener. into
 * must set the target before resume registers the layout listener, and pause removes it. The type
 * parameter lets chained calls return the subclass.
 */
package net.brabevel.oitalk.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;

public abstract class SoftKeyboardBuilder<T extends SoftKeyboardBuilder> {

    /**
     * Smallest height gap, in dp, that counts as an open keyboard; at density 3 this is 300 px.
     */
    public final static int DEFAULT_KEYBOARD_DP = 100;

    private Rect visibleFrame = new Rect();
    private Context context;
    private int statusBarHeight;
    private int navigationBarHeight;
    private int keyboardMinHeight;
    private int lastKeyboardHeight = 0;
    private SoftKeyboard.State keyboardState = SoftKeyboard.State.CLOSED;

    private OnSoftKeyboardListener listener;
    private View targetView;

    /**
     * Kept in a field so that resume and pause add and remove the same listener object.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            this::updateKeyboardState;

    public SoftKeyboardBuilder(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.statusBarHeight = DisplayUtil.getStatusBarHeight(context);
        this.navigationBarHeight = DisplayUtil.getNavigationBarHeight(context);
        this.keyboardMinHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_KEYBOARD_DP,
                context.getResources().getDisplayMetrics());
    }

    private int computeDisplayHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return DisplayUtil.getDisplayHeight(context);
        } else if (targetView != null) {
            // Before Lollipop, the root view's height is used as the display height; with no
            // target the height is 0.
            return targetView.getRootView().getHeight();
        }
        return 0;
    }

    private SoftKeyboard.State getState() {
        return keyboardState;
    }

    private int getSavedStatusBarHeight() {
        return PreferenceUtil.getInstance().getStatusBarHeight();
    }

    private int getVisibleFrameHeight() {
        if (targetView == null) {
            return 0;
        }
        targetView.getWindowVisibleDisplayFrame(visibleFrame);
        return (visibleFrame.bottom - visibleFrame.top);
    }

    private void updateKeyboardState() {
        int visibleFrameHeight = getVisibleFrameHeight();
        int screenHeight = computeDisplayHeight();
        // Example: display 2000, visible frame 1300 and status bar 60 give 640, which is at least
        // the 300 px minimum, so the keyboard counts as open with height 640.
        int heightDifference = screenHeight - visibleFrameHeight - statusBarHeight;
        boolean keyboardOpened = (heightDifference >= keyboardMinHeight);
        int keyboardHeight = 0;
        SoftKeyboard.State currentState = keyboardOpened ? SoftKeyboard.State.OPENED : SoftKeyboard.State.CLOSED;

        // A closed reading while already closed changes nothing. An open reading is ignored when
        // the visible frame height equals the last one, so repeated layouts at the same height
        // send no callback.
        if (!keyboardOpened && getState() == currentState) {
            return;
        }

        if (keyboardOpened && lastKeyboardHeight == visibleFrameHeight) {
            return;
        }

        if (keyboardOpened) {
            keyboardHeight = heightDifference;
            saveKeyboardHeight(keyboardHeight);
        } else {
            // A negative gap is stored as the status bar height; for example, display 2000,
            // visible 2040 and status 60 give -100.
            if (heightDifference < 0)
                saveStatusBarHeight(heightDifference);
            keyboardHeight = 0;
        }

        setState(currentState);
        // Holds the visible-frame height, not the keyboard height; the open-state check above
        // compares against it.
        lastKeyboardHeight = visibleFrameHeight;

        if (listener != null) {
            // The listener gets the keyboard height minus the saved status bar height (for example
            // 640 - 60 = 580), or 0 when closed. onSizeChanged always comes before onOpened or
            // onClosed.
            listener.onSizeChanged(keyboardHeight > 0 ? keyboardHeight - getSavedStatusBarHeight() : 0);
            if (keyboardOpened) {
                listener.onOpened();
            } else {
                listener.onClosed();
            }
        }
    }

    private void saveKeyboardHeight(int height) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        preferenceUtil.setKeyPadHeight(height);
    }

    private void saveStatusBarHeight(int height) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        preferenceUtil.setStatusBarHeight(height);
    }

    private void setState(SoftKeyboard.State state) {
        this.keyboardState = state;
    }

    public T into(View targetView) {
        this.targetView = targetView;
        return (T) this;
    }

    public T pause() {
        final ViewTreeObserver observer = targetView != null ? targetView.getViewTreeObserver() : null;
        if (observer != null) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        return (T) this;
    }

    public T resume() {
        final ViewTreeObserver viewTreeObserver = targetView != null ? targetView.getViewTreeObserver() : null;
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }
        return (T) this;
    }

    public T setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
        return (T) this;
    }

    /**
     * Only clears the callback; the layout listener stays registered until pause is called.
     */
    public void uninit() {
        this.listener = null;
    }
}
