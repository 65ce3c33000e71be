/*
 * Rebuilds its children after inflation: each declared FloatingActionButton is moved into a hidden
 * row with a new label TextView, other children are kept as they are, and a main button made in
 * code is appended last. open and close show or hide all rows together and tell the toggle
 * listener. Both return early when the menu is already in that state, so the listener hears only
 * real changes. hideMainMenuButton and showMainMenuButton act on the main button alone and set
 * menuHidden.
 */
package net.brabevel.oitalk.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A floating action button that opens a column of labelled sub-buttons (the FloatingActionButton
 * children declared inside it in the layout). The main button toggles the column unless a menu
 * button click listener takes over the tap.
 */
public class FloatingActionMenu extends LinearLayout {

    public interface OnMenuToggleListener {
        void onMenuToggle(boolean opened);
    }

    public interface OnFloatingActionMenuAnimationListener {
        void onAnimationEnd();
    }

    /**
     * Length of the row fade-in and of the main button's fades.
     */
    private static final long ANIMATION_DURATION = 200L;

    /**
     * Parallel lists: rows[i] holds subButtons[i] next to its label.
     */
    private final List<FloatingActionButton> subButtons = new ArrayList<>();
    private final List<View> rows = new ArrayList<>();
    private com.google.android.material.floatingactionbutton.FloatingActionButton menuButton = null;

    private boolean opened = false;
    private boolean animated = true;
    /**
     * False by default, which leaves touches on the menu to LinearLayout.
     */
    private boolean closedOnTouchOutside = false;
    private boolean menuHidden = false;

    private OnMenuToggleListener toggleListener = null;
    private View.OnClickListener menuButtonClickListener = null;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
    }

    /**
     * Each declared sub-button is moved into a row with its label, and the main button is added
     * last, at the bottom.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are copied out before removeAllViews so that each one can be detached and then
        // re-added, either alone or inside a row.
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            children.add(getChildAt(i));
        }
        removeAllViews();

        for (View child : children) {
            if (child instanceof FloatingActionButton) {
                FloatingActionButton button = (FloatingActionButton) child;
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

                TextView label = new TextView(getContext());
                // The label is added first, so it sits left of its button in the end-aligned row.
                row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                row.addView(button);
                button.setLabelView(label);

                // Rows start hidden to match opened being false.
                row.setVisibility(GONE);
                addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                subButtons.add(button);
                rows.add(row);
            } else {
                addView(child);
            }
        }

        // Created here, so menuButton stays null until inflation ends; the methods that use it
        // check for that.
        menuButton = new com.google.android.material.floatingactionbutton.FloatingActionButton(getContext());
        menuButton.setOnClickListener(v -> {
            if (menuButtonClickListener != null) {
                menuButtonClickListener.onClick(v);
            } else {
                // With no click listener set, the tap toggles the menu, using the animated flag
                // set by setAnimated.
                toggle(animated);
            }
        });
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        if (opened) {
            return;
        }
        opened = true;
        // With animation each row fades in from transparent; without it, rows keep their alpha,
        // which close resets to 1.
        for (View row : rows) {
            row.setVisibility(VISIBLE);
            if (animate) {
                row.setAlpha(0f);
                row.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            }
        }
        if (toggleListener != null) {
            toggleListener.onMenuToggle(true);
        }
    }

    public void close(boolean animate) {
        if (!opened) {
            return;
        }
        opened = false;
        for (View row : rows) {
            // Rows are hidden at once: any running fade is cancelled and alpha is reset, so a
            // later open starts from a known state.
            row.animate().cancel();
            row.setAlpha(1f);
            row.setVisibility(GONE);
        }
        if (toggleListener != null) {
            toggleListener.onMenuToggle(false);
        }
    }

    public void toggle(boolean animate) {
        if (opened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        toggleListener = listener;
    }

    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuButtonClickListener = listener;
    }

    public void setMenuIcon(Drawable drawable) {
        if (menuButton != null) {
            menuButton.setImageDrawable(drawable);
        }
    }

    public boolean isMenuHidden() {
        return menuHidden;
    }

    /**
     * Closes the column and hides the main button; the listener is called once the button is gone.
     */
    public void hideMainMenuButton(boolean animate, OnFloatingActionMenuAnimationListener listener) {
        // Closing first keeps the rows from staying open with no main button; the toggle listener
        // hears of it only if the menu was open.
        close(false);
        menuHidden = true;
        if (menuButton == null) {
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }
        if (animate) {
            menuButton.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(() -> {
                // INVISIBLE keeps the button's space in the layout, and alpha is restored so a
                // later show without animation appears fully opaque.
                menuButton.setVisibility(INVISIBLE);
                menuButton.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }).start();
        } else {
            menuButton.setVisibility(INVISIBLE);
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    public void showMainMenuButton(boolean animate) {
        menuHidden = false;
        if (menuButton == null) {
            return;
        }
        // Cancels a hide fade that is still running, whose end action would otherwise hide the
        // button again.
        menuButton.animate().cancel();
        menuButton.setVisibility(VISIBLE);
        if (animate) {
            menuButton.setAlpha(0f);
            menuButton.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        } else {
            menuButton.setAlpha(1f);
        }
    }

    /**
     * With close-on-touch-outside set, a touch that reaches the menu itself (not one of its buttons)
     * while it is open closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the down event, so the rest of that gesture is delivered to this
        // view and passes to LinearLayout's handling.
        if (closedOnTouchOutside && opened && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            close(animated);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
