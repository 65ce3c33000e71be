/*
 * Drives a floating action button menu bound to an inflated layout that holds a dimming background
 * view, a main button and up to two mini buttons with text labels. Call setView first, since the
 * other methods check for or use the views it finds. Opening and closing start a fade on the
 * background, and the start of that fade chains an open or close animation onto each mini view;
 * the end of the mini animations flips their visibility and click listeners. A shared animating
 * flag makes taps on the main button and close() calls do nothing until that chain finishes, while
 * the background's visibility records whether the menu is open.
 */
package net.brabevel.oitalk.fab;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.brabevel.oitalk.R;

/**
 * Description: 浮动按钮菜单生成器类
 */
@SuppressWarnings({"FieldCanBeLocal", "unchecked"})
public class FABMenuBuilder<T extends FABMenuBuilder> {
    // 上下文
    private Context context;

    // UI组件
    private FrameLayout backgroundView = null;
    // Once setView binds it, taps on it go to onFabClicked, and close() hands it to
    // OnClosedListener.
    private FloatingActionButton mainFab = null;
    // Mini buttons get a click listener only while shown, so a tap on one while the menu is closed
    // does nothing.
    private FloatingActionButton miniFab = null;
    private FloatingActionButton miniFab1 = null;
    // Labels are animated and shown along with their buttons but never receive a click listener.
    private TextView miniFabLabel = null;
    private TextView miniFab1Label = null;

    // 动画
    private Animation[] animations = new Animation[4]; // 0, 1: 背景淡入淡出，2, 3: mini fab
    // Set when a background fade starts while the layout has any mini view, and cleared only
    // when a mini-button open or close animation ends, or by hide() and show(). While it is
    // true, taps on the main button and
    // close() calls are ignored.
    private boolean animating = false;

    // 事件监听
    private OnClosedListener onClosedListener;
    // onFabClicked itself never opens the menu; when the menu is closed it only passes the tap to
    // this listener.
    private OnClickedListener onClickedListener;
    // Receives the view id of the tapped mini button after close() has been asked to fold the
    // menu.
    private OnSubMenuClickedListener onSubMenuClickedListener;

    // The four animations are loaded and wired here at once; with a null context they stay null.
    public FABMenuBuilder(Context context)
    {
        this.context = context;
        initAnimations();
    }

    // region 事件源
    public T setOnClosedListener(OnClosedListener listener)
    {
        onClosedListener = listener;
        // Unchecked self-type cast that lets a subclass chain its own setters; T is expected to
        // match the runtime class of this object.
        return (T) this;
    }

    public T setOnClickedListener(OnClickedListener listener)
    {
        onClickedListener = listener;
        return (T) this;
    }

    public T setOnSubMenuClickedListener(OnSubMenuClickedListener listener)
    {
        onSubMenuClickedListener = listener;
        return (T) this;
    }
    // endregion

    // region UI绑定事件
    private final View.OnClickListener miniButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // close() runs before the callback. If an animation is still running, close() returns
            // without doing anything, but the callback still fires.
            close();
            if (onSubMenuClickedListener != null)
                onSubMenuClickedListener.onClicked(v.getId());
        }
    };

    private final View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
            if (onSubMenuClickedListener != null)
                onSubMenuClickedListener.onClicked(v.getId());
        }
    };

    /**
     * description: 作为点击事件接口，为View的声明定义方法
     * @params [view] 背景视图
     */
    private void onBackgroundClicked(View view)
    {
        // Ignores taps while the background is marked invisible, which holds from the start of an
        // opening fade-in until it ends and again after a closing fade-out ends.
        if (view.getVisibility() == View.INVISIBLE)
            return;
        close();
    }

    private void onFabClicked(View view)
    {
        if (animating) return;
        // A visible background means the menu is open, so the tap closes it; otherwise the tap
        // goes to the listener.
        if (isFloatingActionButtonShown()) {
            close();
            return;
        }
        if (onClickedListener != null)
            onClickedListener.onClicked();
    }
    // endregion

    // region FAB启用与关闭、动画、布局的显示和隐藏
    private void initAnimations() {
        // Without a context no animation is loaded, leaving every slot null.
        if (context == null)
        {
            return;
        }
        animations[0] = AnimationUtils.loadAnimation(context, R.anim.anim_fade_in);
        animations[1] = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
        animations[2] = AnimationUtils.loadAnimation(context, R.anim.anim_fab_open);
        animations[3] = AnimationUtils.loadAnimation(context, R.anim.anim_fab_close);

        // Opening: when the background fade-in starts, the open animation starts on each mini
        // view. The background becomes VISIBLE only when the fade-in ends, and that is what
        // isFloatingActionButtonShown then reports.
        animations[0].setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The flag is set before the mini animations begin, so a tap that arrives during
                // them is already blocked.
                setAnimating();
                if (miniFab != null)
                    miniFab.startAnimation(animations[2]);
                if (miniFabLabel != null)
                    miniFabLabel.startAnimation(animations[2]);
                if (miniFab1 != null)
                    miniFab1.startAnimation(animations[2]);
                if (miniFab1Label != null)
                    miniFab1Label.startAnimation(animations[2]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (backgroundView != null)
                    backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Closing mirrors opening: the start of the fade-out triggers the close animation on the
        // mini views, and the background turns INVISIBLE when it ends.
        animations[1].setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                setAnimating();
                if (miniFab != null)
                    miniFab.startAnimation(animations[3]);
                if (miniFabLabel != null)
                    miniFabLabel.startAnimation(animations[3]);
                if (miniFab1 != null)
                    miniFab1.startAnimation(animations[3]);
                if (miniFab1Label != null)
                    miniFab1Label.startAnimation(animations[3]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (backgroundView != null)
                    backgroundView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // When the mini open animation ends, the buttons become visible and clickable and the flag
        // is released.
        animations[2].setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationRepeat(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                setMiniButtonsVisible(true);
                clearAnimating();
            }
        });

        // When the mini close animation ends, the buttons are hidden, their click listeners are
        // removed and the flag is released.
        animations[3].setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationRepeat(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                setMiniButtonsVisible(false);
                clearAnimating();
            }
        });
    }

    private void clearAnimating()
    {
        animating = false;
    }

    private void setAnimating()
    {
        // True only when the layout has at least one mini view, because only the mini-view
        // animation listeners clear the flag; with no mini views a true flag would block the main
        // button indefinitely.
        animating = miniFab != null || miniFabLabel != null
                || miniFab1 != null || miniFab1Label != null;
    }

    // INVISIBLE rather than GONE keeps the hidden mini views in their layout positions; click
    // listeners are attached only when visible is true.
    private void setMiniButtonsVisible(boolean visible)
    {
        if (miniFab != null)
        {
            miniFab.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            miniFab.setOnClickListener(visible ? miniButtonClickListener : null);
        }
        if (miniFabLabel != null)
        {
            miniFabLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (miniFab1 != null)
        {
            miniFab1.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            miniFab1.setOnClickListener(visible ? miniButtonClickListener : null);
        }
        if (miniFab1Label != null)
        {
            miniFab1Label.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    // endregion

    // region 设置布局，事件源
    public T setView(View view)
    {
        // Mini views and labels may be missing and stay null, which the other methods allow for,
        // but v_bg and btn_fab must exist because listeners are set on both just below.
        backgroundView = view.findViewById(R.id.v_bg);
        mainFab = view.findViewById(R.id.btn_fab);
        miniFab = view.findViewById(R.id.btn_mini_fab);
        miniFabLabel = view.findViewById(R.id.tv_mini_fab_label);
        miniFab1 = view.findViewById(R.id.btn_mini_fab1);
        miniFab1Label = view.findViewById(R.id.tv_mini_fab1_label);

        // 视图绑定事件
        backgroundView.setOnClickListener(this::onBackgroundClicked);
        mainFab.setOnClickListener(this::onFabClicked);

        return (T) this;
    }

    public T build()
    {
        return (T) this;
    }
    // endregion

    // region 是指FAB外观属性
    public T setBackgroundColor(int colorResId)
    {
        // Takes effect only after setView has found the main button.
        setBackgroundTintList(colorResId);
        return (T) this;
    }

    public void setBackgroundTintList(int colorResId)
    {
        // Before setView there is no main button, so the tint is skipped without notice.
        if (mainFab == null)
        {
            return;
        }
        mainFab.setBackgroundTintList(ContextCompat.getColorStateList(context, colorResId));
    }

    public void setMainButtonIcon(int mainButtonIconResId)
    {
        if (context != null && mainFab != null)
        {
            mainFab.setImageDrawable(ContextCompat.getDrawable(context, mainButtonIconResId));
        }
    }

    public T setMarginBottom(int dimensionResId)
    {
        if (context != null)
        {
            if (mainFab != null)
            {
                // The cast requires the main button's layout params to be
                // ConstraintLayout.LayoutParams, that is, its parent must be a ConstraintLayout.
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) mainFab.getLayoutParams();
                // All four margins are replaced: left, top and right become 0 and bottom becomes
                // the dimension in pixels, e.g. 16dp on a density-2 screen gives 32 px.
                layoutParams.setMargins(0, 0, 0, context.getResources()
                        .getDimensionPixelSize(dimensionResId));
                mainFab.setLayoutParams(layoutParams);
            }
        }
        return (T) this;
    }

    public void close()
    {
        // Returns while any fade or mini animation is in progress, so a close cannot cut into an
        // opening. It does not check whether the menu is already closed; onBackgroundClicked and
        // onFabClicked make that check themselves.
        if (backgroundView == null || animating) return;
        // The listener is told before the fade-out begins.
        if (onClosedListener != null)
            onClosedListener.onClosed(mainFab);
        backgroundView.startAnimation(animations[1]);
    }

    public FloatingActionButton getFloatingActionButton()
    {
        return mainFab;
    }

    public void hide()
    {
        // Both views are required. Everything snaps closed at once without animation, and the flag
        // is released so a later show starts clean.
        if (backgroundView != null && mainFab != null)
        {
            backgroundView.setVisibility(View.INVISIBLE);
            setMiniButtonsVisible(false);
            mainFab.hide(null);
            clearAnimating();
        }
    }

    public boolean isFloatingActionButtonShown()
    {
        // isShown also requires every ancestor to be visible, so a hidden parent reads as a closed
        // menu.
        return backgroundView != null && backgroundView.isShown();
    }

    public void openMiniFloatingActionButtons()
    {
        if (null == backgroundView)
        {
            return;
        }
        // The fade-in listener drives the rest of the opening. close() leaves this icon in place;
        // setMainButtonIcon or show(int) sets another one.
        backgroundView.startAnimation(animations[0]);
        mainFab.setImageDrawable(ContextCompat
                .getDrawable(context, R.drawable.icon_chatlist_plus03));
    }

    // Same as the plain open, plus each mini button's icon and each label's text from resource
    // ids; missing views skip their values.
    public void openMiniFloatingActionButtons(
            int miniButtonIconResId, int miniButton1IconResId,
            int miniButtonLabelStringResId, int miniButton1LabelStringResId)
    {
        if (null == backgroundView)
        {
            return;
        }
        backgroundView.startAnimation(animations[0]);
        mainFab.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.icon_chatlist_plus03));
        if (miniFab != null)
        {
            miniFab.setImageDrawable(
                    ContextCompat.getDrawable(context, miniButtonIconResId));
        }
        if (miniFabLabel != null)
        {
            // setText(int) treats the value as a string resource id, not a number to print.
            miniFabLabel.setText(miniButtonLabelStringResId);
        }
        if (miniFab1 != null)
        {
            miniFab1.setImageDrawable(
                    ContextCompat.getDrawable(context, miniButton1IconResId));
        }
        if (miniFab1Label != null)
        {
            miniFab1Label.setText(miniButton1LabelStringResId);
        }
    }

    public void show()
    {
        if (context != null && mainFab != null)
        {
            mainFab.show();
            // Clearing here drops any flag left by an interrupted animation, as hide() does.
            clearAnimating();
        }
    }

    public void show(int mainFabIconResId)
    {
        if (context != null && mainFab != null)
        {
            setMainButtonIcon(mainFabIconResId);
            mainFab.show();
            clearAnimating();
        }
    }

    public void show(int mainButtonIconResId, boolean hide)
    {
        if (context != null && mainFab != null)
        {
            // With hide false, or when the button is not currently shown, the icon is set and the
            // button shown with no hide step.
            if (!hide || !mainFab.isShown())
            {
                show(mainButtonIconResId);
                return;
            }

            // 先隐藏，隐藏完成后用标签中保存的图标重新显示
            mainFab.setTag(mainButtonIconResId);
            // Otherwise the icon id has been stored in the button's tag, and the button is hidden
            // first; for example, show(icon, true) on a visible button hides it, then onHidden
            // calls show(icon).
            mainFab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab)
                {
                    super.onHidden(fab);
                    try {
                        // The tag is read when hiding finishes, so whatever it holds at that
                        // moment decides the icon. A null or non-Integer tag makes this throw; the
                        // exception is only printed and the button stays hidden.
                        show(Integer.class.cast(fab.getTag()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void uninit()
    {
        // Only the three callbacks are dropped; the views keep their click listeners, so taps
        // still close the menu but report nothing.
        onClosedListener = null;
        onClickedListener = null;
        onSubMenuClickedListener = null;
    }
    // endregion

    // region 接口
    public interface OnClosedListener {
        /**
         * Receives the main button just before the close fade-out starts.
         */
        void onClosed(FloatingActionButton fab);
    }

    public interface OnClickedListener {
        void onClicked();
    }

    public interface OnSubMenuClickedListener {
        /**
         * id is the view id of the tapped mini button.
         */
        void onClicked(int id);
    }
    // endregion
}
