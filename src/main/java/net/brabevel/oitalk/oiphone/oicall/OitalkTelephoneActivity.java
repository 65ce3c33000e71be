/*
 * Runs a dial-pad screen: keypad buttons send their label and the cursor position to a presenter,
 * and the presenter writes the resulting text back through setEditText. afterTextChanged forwards
 * every edit as a search keyword, and the presenter's contact results come back through updateUi
 * to fill a list. A call-time panel opens and closes with an animator set that grows the panel's
 * height and fades it in together. Chained view animations hide the keypad when the list is
 * dragged and bring it back from the floating button. Animator and text-watcher listeners are
 * attached in onResume and detached in onPause.
 */
package net.brabevel.oitalk.oiphone.oicall;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.BaseDialogBuilder;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.group.more.GroupMoreActivity;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.oiphone.oicall.adapter.OitalkContactInfoAdapter;
import net.brabevel.oitalk.oiphone.oicall.model.OitalkTelephoneModel;
import net.brabevel.oitalk.oiphone.oicall.presenter.OitalkTelephoneContract;
import net.brabevel.oitalk.oiphone.oicall.presenter.OitalkTelephonePresenter;

/**
 * Serves as both the contract's view and the watcher of its own input field. The presenter is
 * created in onCreate and set to null in onDestroy, so most callbacks check it for null before
 * use.
 */
public class OitalkTelephoneActivity extends BasePermissionActivityV2 implements OitalkTelephoneContract.View, TextWatcher {
    /**
     * Drives the layout height of callTimeView between 0 and callTimeHeight.
     */
    private ValueAnimator heightAnimator;
    /**
     * Drives the alpha of callTimeContainer between 0 and 0.83.
     */
    private ValueAnimator alphaAnimator;
    /**
     * Set false when the hide or menu animation starts, and true when the show or hide animation
     * ends. onListTouch and onBackPressed only start a new keypad animation while it is true.
     */
    private boolean keypadShown = true;
    /**
     * Slot 0 shows the keypad, slot 1 hides it, slot 2 animates the call button and slot 3
     * animates the floating menu button. setupKeypadAnimations fills all four slots and chains
     * them through listeners.
     */
    private Animation[] keypadAnimations = new Animation[4];
    private FrameLayout callTimeContainer;
    private TextView callTimeText;
    private View callTimeView;
    private LinearLayout keypadContainer;
    private View toggleView;
    private LinearLayout editTextContainer;
    private CustomEditText editText;
    private RecyclerView listView;
    private FrameLayout rightButton;
    private View iconView;
    private OitalkContactInfoAdapter contactInfoAdapter;
    private FloatingActionButton fab;
    private View callButtonView;
    private OitalkTelephoneContract.Presenter presenter;
    /**
     * Created once and reused for every open and close. toggleCallTime only changes the end values
     * of its two animators before each start.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Target panel height in pixels. setupAnimators seeds it from 53dp, and globalLayoutListener
     * and onWindowFocusChanged overwrite it with measured heights.
     */
    private int callTimeHeight = 0;
    /**
     * Scans only the direct children in order and returns the first TextView's text, such as "5"
     * for a keypad button. Returns an empty string when there is no TextView.
     */
    private String getChildText(LinearLayout child)
    {
        int count = child.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            View view = child.getChildAt(i);
            if (view instanceof TextView)
            {
                return ((TextView)view).getText().toString();
            }
        }
        return "";
    }
    /**
     * Builds a vertical linear list with a divider drawable between items. Fixed size lets the
     * RecyclerView skip measuring itself again when the adapter's items change.
     */
    private void setupRecyclerView(@NonNull RecyclerView view, @NonNull BaseRecyclerViewAdapter adapter)
    {
        Drawable divier = ContextCompat.getDrawable(view.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled(true);
        view.setLayoutManager(layoutManager);
        view.addItemDecoration(new DrawableDividerItemDecorator(divier));
        view.setHasFixedSize(true);
        view.setAdapter(adapter);
    }
    /**
     * ofInt(0, 0) gives no range yet, because toggleCallTime sets the real end values before every
     * start. The height update listener is added here and again in addAnimationListeners.
     */
    private void setupAnimators()
    {
        heightAnimator = ValueAnimator.ofInt(0, 0);
        heightAnimator.addUpdateListener(heightUpdateListener);
        alphaAnimator = ValueAnimator.ofFloat(0f, 0.83f);

        animatorSet.playTogether(heightAnimator, alphaAnimator);
        animatorSet.setDuration(300);

        // Converts 53dp to pixels; for example, at a density of 2.0 it becomes 106 px. This value
        // is used only until a layout pass measures the panel.
        callTimeHeight = DisplayUtil.dipTopx(this, 53);
    }

    /**
     * The open/closed state is kept as a Boolean tag on callTimeView. A missing tag counts as
     * closed.
     */
    private boolean isCallTimeVisible()
    {
        return (callTimeView != null && callTimeView.getTag() != null && (boolean)callTimeView.getTag());
    }

    /**
     * The detector's result is returned as the touch listener's result. When it returns true, the
     * edit text's own touch handling never sees that event.
     */
    private static boolean handleGestureTouch(GestureDetector detector, View view, MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }

    private static void closeKeyboard(View view)
    {
        SoftKeyboard.close(view);
    }

    /**
     * Returns false, so the long press is reported as not consumed.
     */
    private boolean clearAllInput(View view)
    {
        if (presenter != null)
        {
            presenter.clickDeleteAll();
        }
        return false;
    }

    /**
     * Records where the finger went down. On each move, vertical travel of at least the touch slop
     * counts as a drag. For example, with a slop of 24, going down at y=100 and moving to y=130 is
     * a drag. A drag starts the hide animation only while the keypad is on screen and no keypad
     * animation has cleared keypadShown. The method returns false, so the RecyclerView still
     * scrolls.
     */
    private boolean onListTouch(View view, MotionEvent event)
    {
        int i = event.getActionMasked();
        switch(i)
        {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on every move, so a finger that comes back within the slop is no
                // longer dragging.
                isDragging = Math.abs(event.getY() - touchY) >= getTouchSlop();
                if (isDragging && (keypadContainer.isShown() && keypadShown))
                {
                    keypadContainer.startAnimation(keypadAnimations[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Calling performClick on release keeps click handling reachable for
                // accessibility, which is why initView suppresses the lint check.
                view.performClick();
        }
        return false;
    }

    /**
     * Passes the tapped contact to the presenter. If a drag had hidden the keypad, the keypad is
     * shown at once without animation and the floating button is hidden.
     */
    private void onContactItemClick(int pos)
    {
        if (presenter != null)
        {
            presenter.clickItem(contactInfoAdapter.getItem(pos));
        }

        if (keypadContainer != null && !keypadContainer.isShown())
        {
            keypadContainer.setVisibility(View.VISIBLE);
            fab.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the call-time panel is open, a tap only closes it. Otherwise the menu animation plays,
     * and its start listener launches the keypad show animation.
     */
    private void onFabClick(View view)
    {
        if (callTimeContainer != null && callTimeContainer.isShown())
        {
            toggleCallTime();
        }
        else
        {
            fab.startAnimation(keypadAnimations[3]);
        }
    }

    /**
     * The container is made visible on the first frame so the fade-in can be seen. Hiding it is
     * left to alphaAnimatorListener when the fade ends.
     */
    private void onAlphaUpdate(ValueAnimator animator)
    {
        Float alpha = (Float)animator.getAnimatedValue();
        callTimeContainer.setAlpha(alpha);
        callTimeContainer.requestLayout();

        if (!callTimeContainer.isShown())
        {
            callTimeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each frame's value is written straight into the layout height; a frame value of 53 makes the
     * view 53 px tall. Calling requestLayout makes the new height take effect.
     */
    private void onHeightUpdate(ValueAnimator animator)
    {
        Integer value = (Integer)animator.getAnimatedValue();
        callTimeView.getLayoutParams().height = value;
        callTimeView.requestLayout();
        callTimeView.setVisibility(View.VISIBLE);
    }

    private void onMenuClick(View view)
    {
        if (presenter != null)
        {
            presenter.clickMore();
        }
    }

    /**
     * Closes the screen whichever button dismissed the dialog.
     */
    private void onErrorDialogDismissed(int code)
    {
        finish();
    }

    /**
     * Only this path passes true to clickCall; the call button passes false.
     */
    private void onCallTimeDialogDismissed(int code)
    {
        // -1: positive button
        if (code == -1)
        {
            if (presenter != null)
            {
                presenter.clickCall(true);
            }
        }
    }

    /**
     * The chain works like this. Hide (1) clears the flag at its start and shows the call button,
     * which then plays (2). When (2) ends, the call button is hidden and the floating button is
     * shown. Menu (3) clears the flag at its start and starts show (0) on the keypad. When (3)
     * ends, the call button is shown and the floating button is hidden. When (0) ends, the call
     * button is hidden again, the keypad is shown and focused, and the flag is set true.
     */
    private void setupKeypadAnimations()
    {
        keypadAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_keypad_show);
        keypadAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_keypad_hide);
        keypadAnimations[2] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_call_btn);
        keypadAnimations[3] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_menu_btn);

        keypadAnimations[0].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callButtonView != null)
                {
                    callButtonView.setVisibility(View.INVISIBLE);
                }
                if (keypadContainer != null)
                {
                    keypadContainer.setVisibility(View.VISIBLE);

                    if (!editText.isFocused())
                    {
                        // Gives the input field focus again once the keypad is back.
                        editText.requestFocus();
                    }
                }

                setKeypadShown(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        keypadAnimations[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setKeypadShown(false);

                if (callButtonView != null)
                {
                    callButtonView.setVisibility(View.VISIBLE);

                    callButtonView.startAnimation(keypadAnimations[2]);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (keypadContainer != null)
                {
                    // GONE, unlike INVISIBLE, frees the keypad's layout space.
                    keypadContainer.setVisibility(View.GONE);
                }
                setKeypadShown(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        keypadAnimations[2].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callButtonView != null)
                {
                    callButtonView.setVisibility(View.INVISIBLE);
                }
                if (fab != null)
                {
                    fab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        keypadAnimations[3].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setKeypadShown(false);
                if (keypadContainer  != null)
                {
                    keypadContainer.startAnimation(keypadAnimations[0]);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callButtonView != null)
                {
                    callButtonView.setVisibility(View.VISIBLE);
                }
                if (fab != null)
                {
                    fab.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called from onPause so animator callbacks that touch views stop firing while the screen is
     * paused. Removing a listener that is not registered has no effect.
     */
    private void removeAnimationListeners()
    {
        if (heightAnimator != null)
        {
            heightAnimator.removeUpdateListener(heightUpdateListener);
            heightAnimator.removeListener(heightAnimatorListener);
        }

        if (alphaAnimator != null)
        {
            alphaAnimator.removeUpdateListener(alphaUpdateListener);
            alphaAnimator.removeListener(alphaAnimatorListener);
        }
    }
    /**
     * Called from onResume to attach again the same listener instances that onPause removed.
     */
    private void addAnimationListeners()
    {
        if (heightAnimator != null)
        {
            heightAnimator.addUpdateListener(heightUpdateListener);
            heightAnimator.addListener(heightAnimatorListener);
        }

        if (alphaAnimator != null)
        {
            alphaAnimator.addUpdateListener(alphaUpdateListener);
            alphaAnimator.addListener(alphaAnimatorListener);
        }
    }
    /**
     * The listeners are kept in fields so the exact instances can be removed later; a new lambda
     * would not match.
     */
    private ValueAnimator.AnimatorUpdateListener heightUpdateListener
            = (animation) -> onHeightUpdate(animation);
    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener
            = (animation) -> onAlphaUpdate(animation);
    /**
     * The tag and the toggle's selected state change only when the height animation ends. Until
     * then, isCallTimeVisible still reports the old state.
     */
    private Animator.AnimatorListener heightAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (callTimeView == null)
            {
                return;
            }
            if (!isCallTimeVisible())
            {
                callTimeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (callTimeView == null)
            {
                return;
            }

            boolean visible = isCallTimeVisible();
            // The toggle is selected while the panel is open.
            toggleView.setSelected(!visible);
            callTimeView.setTag(!visible);

            animatorSet.cancel();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * When the fade ends, the container collapses to GONE if the tag reads closed at that moment.
     */
    private Animator.AnimatorListener alphaAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (callTimeView == null)
            {
                return;
            }
            if (!isCallTimeVisible())
            {
                callTimeContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * All writes to keypadShown after construction go through this method.
     */
    private synchronized void setKeypadShown(boolean shown)
    {
        keypadShown = shown;
    }

    /**
     * Reads the current state and reverses it. For example, if the panel is closed and
     * callTimeHeight is 106, the height runs from 0 to 106 and the alpha from 0 to 0.83; if it is
     * open, both run the other way. Calling this again before the height animation ends reads the
     * unchanged tag and picks the same direction.
     */
    private void toggleCallTime()
    {
        if (callTimeView == null || heightAnimator == null)
        {
            return;
        }

        boolean visible = isCallTimeVisible();
        final int targetHeight = callTimeHeight;
        if (!visible)
        {
            heightAnimator.setIntValues(0, targetHeight);
            alphaAnimator.setFloatValues(0f, 0.83f);
            // Making the view visible before start lets the first frames lay it out.
            callTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
            heightAnimator.setIntValues(targetHeight, 0);
            alphaAnimator.setFloatValues(0.83f, 0f);
        }

        animatorSet.start();

    }
    /**
     * Binds the views and routes most clicks to onClick, using this activity as the listener. Both
     * animation setups run after the views are assigned because their listeners use those fields.
     * callTimeView is made visible at the end so the first layout gives it a real height for
     * globalLayoutListener to capture.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView()
    {
        callTimeContainer = (FrameLayout) findViewById(R.id.v_call_time_container);
        callTimeContainer.setOnClickListener(this);
        callTimeView = findViewById(R.id.v_call_time);
        callTimeView.setOnClickListener(this);
        callTimeText = (TextView) findViewById(R.id.tv_call_time);

        toggleView = findViewById(R.id.v_toggle);
        toggleView.setOnClickListener(this);

        keypadContainer = (LinearLayout) findViewById(R.id.v_keypad_container);
        editTextContainer = (LinearLayout) findViewById(R.id.edittext_container);
        editTextContainer.setVisibility(View.GONE);
        editText = (CustomEditText) findViewById(R.id.edittext);
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        // Every gesture on the input field except show-press and long press closes the soft
        // keyboard, so input comes from the on-screen keypad buttons.
        GestureDetector detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e)
            {
                Debug.trace("**** onDown");
                SoftKeyboard.close(editText);
                // The down event is consumed only on API 23 and above. This decides whether the
                // field's own touch handling receives it.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Debug.trace("**** onShowPress");

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Debug.trace("**** onSingleTapUp");

                SoftKeyboard.close(editText);

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Debug.trace("**** onScroll");

                SoftKeyboard.close(editText);

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Debug.trace("**** onLongPress");

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Debug.trace("**** onFling");

                SoftKeyboard.close(editText);

                return true;
            }
        });
        editText.setOnTouchListener((view, event) -> handleGestureTouch(detector, view, event));

        editText.setOnClickListener((view) -> closeKeyboard(view));

        FrameLayout btn = (FrameLayout)findViewById(R.id.btn_delete);
        btn.setOnClickListener(this);
        // A long press on delete asks the presenter to clear the whole input.
        btn.setOnLongClickListener((event) -> clearAllInput(event));
        findViewById(R.id.btn_keypad_1).setOnClickListener(this);
        findViewById(R.id.btn_keypad_2).setOnClickListener(this);
        findViewById(R.id.btn_keypad_3).setOnClickListener(this);
        findViewById(R.id.btn_keypad_4).setOnClickListener(this);
        findViewById(R.id.btn_keypad_5).setOnClickListener(this);
        findViewById(R.id.btn_keypad_6).setOnClickListener(this);
        findViewById(R.id.btn_keypad_7).setOnClickListener(this);
        findViewById(R.id.btn_keypad_8).setOnClickListener(this);
        findViewById(R.id.btn_keypad_9).setOnClickListener(this);
        findViewById(R.id.btn_keypad_0).setOnClickListener(this);
        findViewById(R.id.btn_keypad_number_sign).setOnClickListener(this);
        findViewById(R.id.btn_keypad_asterisk).setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);

        rightButton = (FrameLayout)findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        iconView = rightButton.findViewById(R.id.v_icon);
        listView = (RecyclerView)findViewById(R.id.rv_list);
        listView.setOnTouchListener((view, event) -> onListTouch(view, event));
        // The adapter reports item clicks by position to onContactItemClick.
        contactInfoAdapter = new OitalkContactInfoAdapter(this, this::onContactItemClick, GlideApp.with(this), false);

        setupRecyclerView(listView, contactInfoAdapter);

        callButtonView = findViewById(R.id.v_btn_call);

        fab = (FloatingActionButton)findViewById(R.id.btn_fab);
        fab.setOnClickListener((view) -> onFabClick(view));

        setupKeypadAnimations();
        setupAnimators();

        callTimeView.setVisibility(View.VISIBLE);//Zero size. must set visible
        callTimeView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
    // Measures the call time view once, then hides it.
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Debug.trace("++++++++ vCallTime height = " + callTimeView.getHeight() + ", " + callTimeView.getMeasuredHeight());
            // This measured height replaces the 53dp estimate. The listener removes itself so
            // later layouts don't hide the panel again.
            callTimeHeight = callTimeView.getHeight();
            callTimeView.setVisibility(View.GONE);
            callTimeView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    };

    @Override
    public void actionCall(String number) {
        Utils.actionCall(this, number);
    }

    /**
     * Shows the input row only while it holds text: typing "1" makes it visible, and deleting the
     * last digit hides it. The full text is then passed to the presenter as the keyword. If the
     * container is null, the method returns without telling the presenter.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int len = s.length();
        if (editTextContainer != null)
        {
            editTextContainer.setVisibility(len > 0 ? View.VISIBLE : View.GONE);

            if (len >  0)
            {
                if (!editText.isFocused())
                {
                    editText.requestFocus();
                }
            }
        }
        else
        {
            return;
        }
        if (presenter != null)
        {
            String keyword = s.toString();
            presenter.setKeyword(keyword);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Handles the back key in order. First it closes an open call-time panel. Next, if the
     * floating button is showing, it brings the keypad back; this is ignored while a keypad
     * animation has cleared the flag. Otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (callTimeContainer != null && callTimeContainer.isShown())
        {
           toggleCallTime();
           return;
        }

        if (fab != null && fab.isShown())
        {
            if (keypadShown)
            {
                fab.startAnimation(keypadAnimations[3]);
            }
            return;
        }

        super.onBackPressed();
    }

    /**
     * Does nothing at all when there is no presenter, not even toggling the panel. Keypad buttons
     * send their label with the cursor position, btn_right does nothing, and unknown ids go to the
     * base class.
     */
    @Override
    public void onClick(View v) {
        if (presenter == null)
        {
            return;
        }
        int id = v.getId();
        switch (id)
        {
            case R.id.v_toggle:
            case R.id.v_call_time_container:
            case R.id.v_call_time:
                toggleCallTime();
                return;
            case R.id.btn_keypad_asterisk:
            case R.id.btn_keypad_number_sign:
            case R.id.btn_keypad_0:
            case R.id.btn_keypad_1:
            case R.id.btn_keypad_2:
            case R.id.btn_keypad_3:
            case R.id.btn_keypad_4:
            case R.id.btn_keypad_5:
            case R.id.btn_keypad_6:
            case R.id.btn_keypad_7:
            case R.id.btn_keypad_8:
            case R.id.btn_keypad_9:
                {
                    // Keypad buttons are cast to LinearLayout so getChildText can read their
                    // label.
                    LinearLayout keypad = (LinearLayout) v;
                    presenter.clickKeypad(getChildText(keypad), editText.getSelectionStart());
                }
                break;
            case R.id.btn_delete:
                presenter.clickDelete(editText.getSelectionStart());
                break;
            case R.id.btn_right:
                break;
            case R.id.btn_contact:
                presenter.clickContact();
                break;
            case R.id.btn_call:
                presenter.clickCall(false);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The theme is set before super.onCreate so it applies to the window. initView runs first so
     * the view fields exist before the presenter starts. A fresh start passes the intent to the
     * presenter, while a recreation restores the presenter's saved state.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.DefaultTheme_OitalkTelephone);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oitalk_telephone);
        initView();

        setPresenter(new OitalkTelephonePresenter(this, new OitalkTelephoneModel(this)));
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (animatorSet != null)
        {
            // end() moves both animators to their final values instead of leaving them mid-run.
            animatorSet.end();
        }

        if (presenter != null)
        {
            presenter.onDestroy();
        }
        // Cleared so later callbacks see no presenter and skip their work.
        presenter = null;
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        removeAnimationListeners();

        if (editText != null)
        {
            // Removing the watcher stops text changes during the pause from reaching the
            // presenter.
            editText.removeTextChangedListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addAnimationListeners();
        String title = getString(R.string.label_oicall);
        String subTitle = "";
        if (presenter != null)
        {
            subTitle = presenter.getSubTitle();
        }

        setTitle(title, subTitle);

        if (editText != null)
        {
            // The text is set back to itself before the watcher is attached, so this call does not
            // reach afterTextChanged.
            editText.setText(editText.getText());
            editText.addTextChangedListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null)
        {
            // Runs after the base class has saved its own state.
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // While the panel is off screen, callTimeHeight is refreshed from the view's current
        // height. callTimeView must already be bound by initView.
        if (!callTimeView.isShown())
        {
            callTimeHeight = callTimeView.getHeight();
            Debug.trace("++++ vCallInfo height = " + callTimeHeight);
        }
    }

    /**
     * Accepts only a FrameLayout container. It inflates the action menu, reveals its second icon
     * slot as a menu button and routes that button to presenter.clickMore.
     */
    @Override
    protected void setActionBarActionMenu(View custom) {
        if (!(custom instanceof FrameLayout))
        {
            return;
        }
        FrameLayout container = (FrameLayout) custom;
        LayoutInflater inflater = LayoutInflater.from(custom.getContext());
        View menu = inflater.inflate(R.layout.layout_main_action_menu, null);
        container.addView(menu);

        FrameLayout btn = (FrameLayout)menu.findViewById(R.id.btn_icon2);
        btn.setVisibility(View.VISIBLE);
        View icon = btn.findViewById(R.id.v_icon2);
        icon.setBackgroundResource(R.drawable.icon_menu_selector);
        btn.setOnClickListener((view) -> onMenuClick(view));
    }

    /**
     * A negative cursor position places the cursor at the end; for text "0101" and -1, the cursor
     * goes to 4. With the watcher attached, setText also fires afterTextChanged, so the presenter
     * receives the new keyword.
     */
    @Override
    public void setEditText(String text, int cursorPos) {
        if (editText != null)
        {
            editText.setText(text);
            // Assumes text is not null when cursorPos is negative.
            editText.setSelection(cursorPos < 0 ? text.length() : cursorPos);
        }
    }

    @Override
    public void setPresenter(OitalkTelephoneContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only two codes produce a dialog, with extra formatted into the message; any other code is
     * ignored. The first dialog closes the screen when dismissed, and the second offers to place
     * the call.
     */
    @Override
    public void showErrorBox(int code, String extra) {
        BaseDialogBuilder builder = null;
        BaseDialog.OnDismissListener dismissListener = null;
        switch (code)
        {
            case -100041:
                builder = MessageBox.with(this)
                        .setMessage(String.format(getString(R.string.msg_cannot_use_oicall), extra));
                dismissListener = (code1) -> onErrorDialogDismissed(code1);

                break;
            case -100043:
                builder = MessageBox.with(this)
                        .setTitle(getString(R.string.label_call_time_noti))
                        .setMessage(String.format(getString(R.string.msg_call_time_remaining_desc), extra));
                dismissListener =  (code1) -> onCallTimeDialogDismissed(code1);
                break;
            default:
                return;
        }

        builder.setOnDismissListener(dismissListener).show();
    }

    /**
     * Always shows a message box. Any unrecognised code falls back to the internal-error message,
     * and the extra values are not used.
     */
    @Override
    public void showErrorBox(int code, String... extra) {
        String errorMsg = null;
        switch (code)
        {
            case -37:
                errorMsg = getString(R.string.msg_err_only_support_domestic_phone);
                break;
            case -34:
                errorMsg = getString(R.string.msg_err_access_fail);
                break;
            case -4402:
                errorMsg = getString(R.string.msg_err_not_enough_sec);
                break;
            case -4403:
                errorMsg = getString(R.string.msg_err_must_done_previous_call);
                break;
            default:
                errorMsg = getString(R.string.msg_err_ivr_internal);
                break;
        }

        showMessageBox(errorMsg);
    }

    /**
     * Only two codes show a toast; any other code shows nothing.
     */
    @Override
    public void showErrorToast(int code) {
        String errorMsg = null;
        switch (code)
        {
            case -100037:
                errorMsg = getString(R.string.msg_err_ivr_internal);
                break;
            case -100042:
                errorMsg = getString(R.string.msg_can_not_request_called_me);
                break;
            default:
                return;
        }

        showToast(errorMsg);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance on the back stack and delivers the
     * intent to its onNewIntent.
     */
    @Override
    public void startGroupMoreActivity(String groupId) {
        Intent intent = new Intent(this, GroupMoreActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The account id travels under the "group_id" key. This screen finishes after launching the
     * new one.
     */
    @Override
    public void startOitalkContactInfoActivity(String accountId) {
        Intent intent = new Intent(this, OitalkContactInfoActivity.class);
        intent.putExtra("group_id", accountId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * The id returned by showProgress is stored in the presenter. stopProgress later resets it to
     * -1.
     */
    @Override
    public void startProgress() {
        if (presenter != null)
        {
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 dismiss) {
        hideProgress(progressId, dismiss);
        if (presenter != null)
        {
            presenter.setProgressId(-1);
        }
    }

    /**
     * A null or empty list hides the list view and leaves the adapter untouched, so the old items
     * return if the list is shown again.
     */
    @Override
    public void updateUi(List<AccountContact> items) {
        if (listView == null)
        {
            return;
        }
        if (items == null || items.isEmpty())
        {
            listView.setVisibility(View.GONE);
        }
        else
        {

            listView.setVisibility(View.VISIBLE);
            if (contactInfoAdapter != null)
            {
                contactInfoAdapter.setItems(items);
            }
        }
    }

    /**
     * Hides the contact list and picks the right button's icon from supported. The button's
     * enabled state is set only when its icon view was found. sn becomes the call-time label's
     * text, and the action menu is shown.
     */
    @Override
    public void updateUi(boolean supported, boolean enabled, String sn) {
        if (listView != null)
        {
            listView.setVisibility(View.GONE);
        }
        if (iconView != null)
        {
            iconView.setBackgroundResource(supported ? R.drawable.btn_store_selector:R.drawable.btn_organization_selector);
            rightButton.setEnabled(enabled);
        }

        if (callTimeText != null)
        {
            callTimeText.setText(sn);
        }

        setActionMenuVisible(true);
    }


}
