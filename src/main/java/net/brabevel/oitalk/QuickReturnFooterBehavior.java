/*
 * Slides the view it is attached to out of sight when a vertical scroll moves far enough down and
 * brings it back on an upward scroll. This happens only when the device language at construction
 * is "ko". Scroll deltas add up in totalDy, which resets whenever the direction reverses. The
 * hiding and showing flags stop a running animation from being restarted on every scroll event. A
 * cancelled animation starts the opposite one unless that one is already running.
 */
package net.brabevel.oitalk;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.brabevel.oitalk.api.model.Group;

public class QuickReturnFooterBehavior extends CoordinatorLayout.Behavior<View> {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    private boolean hiding;
    private boolean showing;
    /**
     * Scroll distance in the current direction: positive when content moves up and the footer
     * should hide, negative when it moves down.
     */
    private int totalDy;
    private Locale locale = null;
    private String language = "";
    private List<Group> groups = new ArrayList<>();

    public QuickReturnFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, so a later change of language does not affect an existing behaviour.
        locale = context.getResources().getConfiguration().locale;
        language = locale.getLanguage();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes) {
        // Only vertical nested scrolls are followed; horizontal ones never reach
        // onNestedPreScroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // On reversal the accumulator restarts, and any running animation is cancelled. Its cancel
        // listener then starts the opposite animation.
        if ((dy > 0 && totalDy < 0) || (dy < 0 && totalDy > 0)) {
            child.animate().cancel();
            totalDy = 0;
        }
        totalDy += dy;
        if (language.equals("ko")) {
            // Example: with a footer 120 px tall, deltas 50, 50 and 30 make totalDy 130, which
            // exceeds 120 and starts hiding.
            if (totalDy > child.getHeight() && child.getVisibility() == View.VISIBLE && !hiding) {
                hide(child);
            } else if (totalDy < 0 && child.getVisibility() == View.GONE && !showing && groups.size() > 0) {
                show(child);
            }
        }
    }

    private void hide(View view) {
        hiding = true;
        // Moves the view down by its own height over 500 ms. Only a completed hide sets it GONE.
        ViewPropertyAnimator animator = view.animate().translationY(view.getHeight()).setInterpolator(INTERPOLATOR).setDuration(500);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hiding = false;
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                hiding = false;
                // A hide interrupted by a reversal turns into a show unless a show is already
                // running.
                if (!showing) show(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private void show(View view) {
        showing = true;
        ViewPropertyAnimator animator = view.animate().translationY(0).setInterpolator(INTERPOLATOR).setDuration(500);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible at the start so the slide back in can be seen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showing = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                showing = false;
                // An interrupted show turns into a hide unless a hide is already running.
                if (!hiding) hide(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

}
