/*
 * Builds and drives a floating-action-button menu inside a ConstraintLayout root. setView binds
 * the background overlay and main button by id and sends their clicks to onClick. setItems only
 * stores the list, and build then stacks one mini button per item above the main button and adds
 * one more FAB. setView must come before build, because build casts rootView to ConstraintLayout
 * and adds views to it. Opening and closing run fade animations on the background, and visibility
 * changes only when each animation ends, which is the state toggle reads.
 */
package net.brabevel.oitalk.fab;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.webview.MenuItem;

/**
 * FAB 메뉴를 표시하기 위한 클래스
 */
public class AptFABMenuBuilder<T extends AptFABMenuBuilder> implements View.OnClickListener {

    /**
     * Used for inflation, resources and animations. initAnimations skips everything when it is
     * null.
     */
    private Context context;

    private FrameLayout menuBackground;
    private FloatingActionButton menuButton;

    /**
     * Only its size is read, by build.
     */
    private List<MenuItem> items;
    /**
     * One slot per item, or null when there are no items.
     */
    private View[] miniButtons;

    /**
     * Index 0 is the fade-in used by open and 1 is the fade-out used by close. Index 2 (fab open)
     * and 3 (fab close) are loaded as well.
     */
    private Animation[] animations = new Animation[4];
    private View rootView;

    public AptFABMenuBuilder(Context context) {

        this.context = context;

        this.initAnimations();
    }

    // mini button 생성
    private View createMiniButton(MenuItem menuItem, int menuId) {

        // Passing rootView with attachToRoot false gives the view ConstraintLayout layout params
        // without adding it. addMenuButtons then reads and adjusts those params before calling
        // addView.
        View rv = LayoutInflater.from(context).inflate(R.layout.layout_floating_action_button_mini, (ViewGroup) this.rootView, false);
        // The view id is the hash of menuItem.id when present, otherwise menuId. addMenuButtons
        // passes null items, so ids are the loop indexes, which the ConstraintSet
        // connections use.
        rv.setId(menuItem != null && !Utils.isEmpty(menuItem.id) ? menuItem.id.hashCode() : menuId);

        TextView tvLabel = (TextView) rv.findViewById(R.id.tv_label);
        FloatingActionButton button = (FloatingActionButton) rv.findViewById(R.id.btn_fab_mini);

        button.setOnClickListener(v -> onMiniButtonClick(v));

        tvLabel.setText(menuItem != null ? menuItem.text : "테스트");

        return rv;
    }

    private static void onMiniButtonClick(View v) {
    }

    // 큰 버튼을 만들고 미니 버튼을 만들어 붙여준다.
    private void addMenuButtons() {

        // Cloning keeps the root's existing constraints. New connections take effect only at
        // applyTo, after every mini button has been added.
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout) this.rootView);

        // Chains one mini button per slot. The first sits above btn_fab_menu, and each later one sits
        // above the previous, sharing its start and end edges.
        for (int i = 0; miniButtons != null && i < miniButtons.length; ++i) {

            miniButtons[i] = createMiniButton(null, i);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) miniButtons[i].getLayoutParams();
            // Margins are 18dp right and 14dp bottom, converted to pixels.
            lp.setMargins(0, 0, DisplayUtil.dipTopx(context, 18), DisplayUtil.dipTopx(context, 14));
            ((ViewGroup) this.rootView).addView(miniButtons[i]);
            // Copies the inflated size into the set, so applyTo keeps it when it rewrites the
            // button's constraints.
            set.constrainWidth(miniButtons[i].getId(), lp.width);
            set.constrainHeight(miniButtons[i].getId(), lp.height);

            if (i == 0) {

                set.connect(miniButtons[i].getId(), START, R.id.btn_fab_menu, START);
                set.connect(miniButtons[i].getId(), END, R.id.btn_fab_menu, END);
                // The first button attaches its bottom to the top of btn_fab_menu and shares its
                // start and end edges.
                set.connect(miniButtons[i].getId(), BOTTOM, R.id.btn_fab_menu, TOP);
            } else {

                set.connect(miniButtons[i].getId(), START, miniButtons[i - 1].getId(), START);
                set.connect(miniButtons[i].getId(), END, miniButtons[i - 1].getId(), END);
                set.connect(miniButtons[i].getId(), BOTTOM, miniButtons[i - 1].getId(), TOP);
            }
        }

        set.applyTo((ConstraintLayout) this.rootView);

        // Added after applyTo, so this button gets no constraints from the set.
        FloatingActionButton button = new FloatingActionButton(context);
        button.setBackgroundColor(Color.WHITE);
        button.setImageResource(R.drawable.floating_action_button_edit);
        button.setVisibility(View.VISIBLE);
        button.setCustomSize(DisplayUtil.dipTopx(context, 48));

        // View.generateViewId exists from API 17. On older versions the button keeps no id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            button.setId(View.generateViewId());
        }

        ((ViewGroup) this.rootView).addView(button);
        Debug.trace("++++ view id = " + button.getId());
    }

    // FAB menu의 close 메소드
    public void close() {

        // Does nothing before setView. The fade-out's end listener hides the background and
        // restores the open icon.
        if (menuBackground == null) return;

        menuBackground.startAnimation(animations[1]);
    }

    // view의 click 리스너를 한 곳으로 처리
    @Override
    public void onClick(View v) {

        // Only the two views wired in setView send clicks here. Any other id is ignored.
        switch (v.getId()) {

            case R.id.btn_fab_menu:

                toggle();
                return;

            case R.id.v_floating_menu_bg:

                close();
                return;

            default:
                return;
        }
    }

    // FAB메뉴의 속성을 변경시켜 open 시킨다.
    public void open() {

        // The icon switches to close at once, while the background becomes VISIBLE only when the
        // fade-in ends.
        if (menuBackground == null) return;

        menuBackground.startAnimation(animations[0]);

        if (menuButton == null) return;

        menuButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.floating_menu_close));
    }

    // animation의 초기화
    private void initAnimations() {

        if (context == null) return;

        animations[0] = AnimationUtils.loadAnimation(context, R.anim.anim_fade_in);
        animations[1] = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
        animations[2] = AnimationUtils.loadAnimation(context, R.anim.anim_fab_open);
        animations[3] = AnimationUtils.loadAnimation(context, R.anim.anim_fab_close);

        // Until this end callback runs, isMenuVisible stays false.
        animations[0].setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (menuBackground != null) {

                    menuBackground.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // At the end of the fade-out, hides the background and switches the main button back to
        // the open icon.
        animations[1].setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (menuBackground != null) {

                    menuBackground.setVisibility(View.INVISIBLE);
                }

                if (menuButton != null) {

                    menuButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.floating_menu_open));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animations[2].setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animations[3].setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Stored only. It takes effect on the next build.
     */
    public T setItems(List<MenuItem> items) {

        this.items = items;

        return (T) this;
    }

    /**
     * Drops only the array. Views added by an earlier build remain in rootView.
     */
    private void clearMiniButtons() {

        if (this.miniButtons == null) return;

        for (int i = 0; i < this.miniButtons.length; ++i) {

            this.miniButtons[i] = null;
        }

        this.miniButtons = null;
    }

    /**
     * For example, 3 items give 3 mini buttons with ids 0, 1 and 2. With null or empty items,
     * miniButtons stays null and no mini button is made, but the extra FAB is still added.
     */
    public T build() {

        this.clearMiniButtons();

        if (this.items != null && this.items.size() > 0) {

            miniButtons = new View[this.items.size()];
        }

        this.addMenuButtons();

        return (T) this;
    }

    // fab메뉴의 오픈여부를 받아 각각의 메소드가 동작하도록 한다.
    public void toggle() {

        // Decides from the background's visibility, so the result reflects the last animation that
        // finished.
        if (isMenuVisible()) {

            close();
        } else {

            open();
        }
    }

    private boolean isMenuVisible() {

        return menuBackground != null && menuBackground.getVisibility() == View.VISIBLE;
    }

    // view를 찾고 리스너를 달아준다.
    public T setView(View rootView) {

        // A null root is stored and returns early. Otherwise both ids must exist in the root with
        // the cast types, or the listener calls fail.
        this.rootView = rootView;

        if (rootView == null) return (T) this;

        menuBackground = (FrameLayout) findRootViewById(R.id.v_floating_menu_bg);
        menuButton = (FloatingActionButton) findRootViewById(R.id.btn_fab_menu);

        menuBackground.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        return (T) this;
    }

    /**
     * This T belongs to the method and is unrelated to the class's T. It is inferred from the
     * assignment target, so a wrong type fails with ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findRootViewById(int id) {

        if (rootView == null) return null;

        return (T) rootView.findViewById(id);
    }
}
