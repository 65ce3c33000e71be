/*
 * Runs the invite screen: a searchable contact list plus a horizontal strip of selected contacts
 * that slides open above it. Search text, row checks and strip taps go to the presenter, which
 * calls back into the View methods (initUi, updateUi, updateSelectedsUi) to refresh the two
 * adapters. The strip container's height is driven by slideAnimator, and a Boolean stored in the
 * container's tag records whether it is expanded. Results go back to the caller through setResult
 * with seq_no and callback_name extras. Search, app bar and animator listeners are detached in
 * onPause and attached again in onResume.
 */
package net.brabevel.oitalk.invitation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.contact.adapter.SelectedUserAdapter;
import net.brabevel.oitalk.contact.model.LocalContact;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.invitation.adapter.InviteMembersAdapter;
import net.brabevel.oitalk.invitation.model.InviteMembersModel;
import net.brabevel.oitalk.invitation.presenter.InviteMembersContract;
import net.brabevel.oitalk.invitation.presenter.InviteMembersPresenter;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

public class InviteMembersActivity extends BasePermissionActivityV2 implements InviteMembersContract.View {

    private InviteMembersContract.Presenter presenter;

    private AppBarLayout appBarLayout;
    private FrameLayout inviteContainer;
    private View emptyView;
    private FrameLayout sendButton;
    private RecyclerView selectedRecyclerView, inviteList;
    private TextView emptyMessage;

    // 선택된 사용자 대기 리스트 RV adapter
    private SelectedUserAdapter selectedAdapter;
    // 멤버 검색 리스트 RV adapter
    private InviteMembersAdapter membersAdapter;
    private EditTextView.Builder searchBuilder;

    private ValueAnimator slideAnimator;

    /**
     * Returns 0 before initView has created the adapter, so callers can use it at any time.
     */
    private int getSelectedCount() {
        return selectedAdapter != null ? selectedAdapter.getItemCount() : 0;
    }

    /**
     * Sets up the selected-contacts strip; StartOffsetDecorator gives the first chip a start inset
     * and every chip a trailing gap.
     */
    private void setupHorizontalList(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable middleDivider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StartOffsetDecorator(middleDivider));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Change animations are turned off so that notifyItemChanged after a check toggle rebinds the
     * row in place instead of cross-fading it.
     */
    private void setupVerticalList(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable middleDivider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new FirstItemDividerDecorator(middleDivider));
        recyclerView.setAdapter(adapter);
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * The 0..0 range is a placeholder; toggleContainer sets the real start and end heights before
     * each start(). animatorListener is not added here, only in addAnimationListeners from
     * onResume.
     */
    private void initAnimator() {
        slideAnimator = ValueAnimator.ofInt(0, 0);
        slideAnimator.setDuration(300);
        slideAnimator.addUpdateListener(heightUpdateListener);
    }

    /**
     * A missing search builder counts as no text, so updateUi then shows the plain list rather
     * than the empty-result message.
     */
    private boolean hasSearchText() {
        return !Utils.isEmpty(searchBuilder != null ? searchBuilder.getText() : "");
    }

    /**
     * A null tag means the container has never been toggled and counts as collapsed.
     */
    private boolean isContainerExpanded() {
        return inviteContainer != null && inviteContainer.getTag() != null && (boolean) inviteContainer.getTag();
    }

    private AppBarLayout.OnOffsetChangedListener offsetListener = (appBarLayout, verticalOffset) -> updateContainerElevation(appBarLayout, verticalOffset);
    private ValueAnimator.AnimatorUpdateListener heightUpdateListener = valueAnimator -> applyAnimatedHeight(valueAnimator);
    /**
     * Fires around each slide: the strip is rebound when the slide starts, and the expanded flag
     * is flipped only when it ends. While a slide runs, isContainerExpanded still reports the old
     * state, and a cancelled slide leaves the flag unchanged.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
            if (selectedAdapter != null) selectedAdapter.notifyDataSetChanged();
        }

        @Override public void onAnimationEnd(Animator animation) {
            if (inviteContainer == null) return;
            boolean isExpanded = isContainerExpanded();
            inviteContainer.setTag(!isExpanded);
        }

        @Override public void onAnimationCancel(Animator animation) {}
        @Override public void onAnimationRepeat(Animator animation) {}
    };

    private void initView() {
        inviteContainer = findViewById(R.id.v_invite_container);
        selectedRecyclerView = findViewById(R.id.rv_invite);
        inviteList = findViewById(R.id.rv_list);
        emptyView = findViewById(R.id.v_empty_view);
        emptyMessage = emptyView.findViewById(R.id.tv_msg);
        appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        // Queries reach search() only after 300 ms without further typing, and input is capped at
        // 100 characters.
        searchBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.search_bar))
                .setHint(getString(R.string.search_hint_name_and_phone))
                .setTextColorHint(R.color.color_text_type96)
                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setSymbol(R.drawable.icon_search4)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setMaxLength(100)
                .setDebounce(query -> search(query), 300)
                .build();
        // Stable ids are enabled on both adapters so rows keep their identity when the presenter
        // replaces the items.
        selectedAdapter = new SelectedUserAdapter(this, position -> removeSelected(position));
        selectedAdapter.setHasStableIds(true);
        membersAdapter = new InviteMembersAdapter(this, position -> checkMember(position));
        membersAdapter.setHasStableIds(true);
        setupHorizontalList(selectedRecyclerView, selectedAdapter);
        setupVerticalList(inviteList, membersAdapter);

        initAnimator();

        // Touching the strip shows its scrollbar, which updateSelectedsUi hides again. Returning
        // false lets the RecyclerView keep handling scrolls and item clicks itself.
        selectedRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        selectedRecyclerView.setHorizontalScrollBarEnabled(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        recyclerView.performClick();
                }
                return false;
            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
            @Override public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {}
        });
        emptyView.setOnTouchListener((view, event) -> onEmptyViewTouch(view, event));
        // Dragging the member list hides the soft keyboard; returning false leaves scrolling
        // unaffected.
        inviteList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        recyclerView.performClick();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        SoftKeyboard.close(recyclerView);
                        break;
                }
                return false;
            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
            @Override public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {}
        });
    }

    private void search(String query) {
        if (presenter == null) return;
        presenter.search(query);
    }

    /**
     * Removes a contact from the selection by its contact id, then asks the member list to rebind
     * so the row's check state can be redrawn.
     */
    private void removeSelected(int position) {
        if (presenter == null) return;
        LocalContact member = selectedAdapter.getItem(position);
        if (member == null) return;
        presenter.remove(member.contact_id);
        if (membersAdapter != null) membersAdapter.notifyItemChanged(member.contact_id);
    }

    /**
     * The presenter records the check by contact id; the adapter position is only used to look the
     * contact up and to rebind that row.
     */
    private void checkMember(int position) {
        if (presenter == null) return;
        LocalContact member = membersAdapter.getItem(position);
        if (member == null) return;
        presenter.setChecked(member.contact_id);
        membersAdapter.notifyItemChanged(position);
    }

    /**
     * DOWN and MOVE are consumed after closing the keyboard; UP is passed on as a click and then
     * returns false.
     */
    private boolean onEmptyViewTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (inviteList != null) SoftKeyboard.close(inviteList);
                return true;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
        }
        return false;
    }


    /**
     * The container gets an 8dp elevation whenever the app bar has moved from offset 0, so it
     * casts a shadow over scrolled content, and loses it when the bar is back at 0. Below API 21
     * elevation is not set.
     */
    private void updateContainerElevation(AppBarLayout appBarLayout, int verticalOffset) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            inviteContainer.setElevation(verticalOffset == 0 ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
        }
    }

    /**
     * Each animation frame writes the animated value into the container's layout height and
     * relayouts it.
     */
    private void applyAnimatedHeight(ValueAnimator valueAnimator) {
        int newHeight = (int) valueAnimator.getAnimatedValue();
        inviteContainer.getLayoutParams().height = newHeight;
        inviteContainer.requestLayout();
    }

    private void onSendClick(View view) {
        if (presenter == null) return;
        presenter.send();
    }

    /**
     * Pairs with addAnimationListeners so no height updates or tag flips run while the activity is
     * paused.
     */
    private void removeAnimationListeners() {
        if (slideAnimator != null) {
            slideAnimator.removeUpdateListener(heightUpdateListener);
            slideAnimator.removeListener(animatorListener);
        }
    }

    private void addAnimationListeners() {
        if (slideAnimator != null) {
            slideAnimator.addUpdateListener(heightUpdateListener);
            slideAnimator.addListener(animatorListener);
        }
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View actionMenuView) {
        if (!(actionMenuView instanceof FrameLayout)) return;
        actionMenuView.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(actionMenuView.getContext());
        View btnText = inflater.inflate(R.layout.layout_main_action_menu, null);
        ((FrameLayout) actionMenuView).addView(btnText);
        sendButton = btnText.findViewById(R.id.btn_text);
        (((TextView) sendButton.findViewById(R.id.tv_label))).setText(getString(R.string.label_send));
        sendButton.setEnabled(false);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(view -> onSendClick(view));
    }

    private void setSendEnabled(boolean enabled) {
        if (sendButton == null) return;
        sendButton.setEnabled(enabled);
    }

    /**
     * Expands or collapses the strip container. The current layout height is the target size, but
     * a collapsed container has height 0, so 90dp is used instead; at density 3 that gives 270 px,
     * and a collapsed container animates 0→270 while an expanded one animates 270→0. The animated
     * path flips the tag at the end of the slide; the direct path sets the height and flips the
     * tag at once.
     */
    private void toggleContainer(boolean isAnimate) {
        if (inviteContainer == null || slideAnimator == null) return;
        boolean isExpended = isContainerExpanded();
        int deltaHeight = inviteContainer.getLayoutParams().height;
        if (deltaHeight == 0) {
            deltaHeight = DisplayUtil.dipTopx(this, 90f);
        }
        if (!isAnimate) {
            inviteContainer.getLayoutParams().height = isExpended ? 0 : deltaHeight;
            inviteContainer.requestLayout();
            inviteContainer.setTag(!isExpended);
            return;
        }
        if (slideAnimator == null) return;
        if (!isExpended) {
            slideAnimator.setIntValues(0, deltaHeight);
        } else {
            slideAnimator.setIntValues(deltaHeight, 0);
        }
        slideAnimator.start();
    }

    @Override
    public void initTitle(boolean fromIntaller) {
        StringBuilder title = new StringBuilder();
        if (!fromIntaller) {
            title.append(getString(R.string.label_unintaller)).append(" ");
        }
        title.append(getString(R.string.label_invite));
        setTitle(title.toString());
    }

    @Override
    public void sendSms(String phoneNumber, String name, String invition) {
        Utils.sendSms(this, phoneNumber, String.format(getString(R.string.msg_invite_string_default), name, invition));
        if(searchBuilder == null) return;
        searchBuilder.setText("");
    }

    @Override
    public void sendSmss(int seqNo, String callbackName, List<Target> invites) {
        Intent result = new Intent();
        result.putExtra("seq_no", seqNo);
        result.putExtra("callback_name", callbackName);
        result.putParcelableArrayListExtra("targets", (ArrayList<? extends Parcelable>) invites);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void initUi(List<LocalContact> members) {
        if (inviteContainer != null) {
            inviteContainer.getLayoutParams().height = 0;
            inviteContainer.setVisibility(View.VISIBLE);
        }
        if (members == null || members.isEmpty()) {
            appBarLayout.setExpanded(false, false);
            emptyView.setVisibility(View.VISIBLE);
            inviteList.setVisibility(View.GONE);
            emptyMessage.setText(R.string.msg_no_members_to_invite);
        } else {
            emptyView.setVisibility(View.GONE);
            inviteList.setVisibility(View.VISIBLE);
            if (membersAdapter != null) membersAdapter.setItems(members);
        }
        setSendEnabled(false);
    }

    @Override
    public void finish(int seqNo, String callbackName, int inviteCount) {
        Intent result = new Intent();
        result.putExtra("seq_no", seqNo);
        result.putExtra("callback_name", callbackName);
        result.putExtra("invite_count", inviteCount);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void updateUi(List<LocalContact> members) {
        if (membersAdapter != null) membersAdapter.setItems(members);
        if (hasSearchText() && members.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            inviteList.setVisibility(View.GONE);
            emptyMessage.setText(R.string.msg_empty_search_result);
        } else {
            emptyView.setVisibility(View.GONE);
            inviteList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateSelectedsUi(@NonNull List<LocalContact> members, boolean isAnimate) {
        if (inviteContainer == null) return;
        int selectedCount = getSelectedCount();
        if (selectedAdapter != null) selectedAdapter.setItems(members);
        selectedRecyclerView.setHorizontalScrollBarEnabled(false);
        if ((selectedCount == 0 && members.size() > 0) || (selectedCount > 0 && members.isEmpty())) {
            toggleContainer(isAnimate);
        }
        setSendEnabled(getSelectedCount() > 0);
    }

    @Override
    public void showErrorBox(int retval, String... error) {
        int resId = -1;

        switch (retval) {
            case -96:
                resId = R.string.msg_err_have_to_set_house_no;
                break;
            case -100111:
                resId = R.string.err_msg_send_invitation_fail;
                break;
        }
        if (resId > -1)
            showMessageBox(getString(resId));
    }

    @Override
    public void showErrorToast(int retval) {

    }

    @Override
    public void onBackPressed() {
        if (presenter != null && presenter.isApt()) {
            presenter.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClickNavi() {
        this.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(isB2C() ? R.style.InviteMembersTheme : R.style.InviteMembersTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_members);

        initView();
        setPresenter(new InviteMembersPresenter(this, new InviteMembersModel(this)));
        if (savedInstanceState == null) presenter.onStart(getIntent());
        else presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        if (searchBuilder != null) searchBuilder.removeTextChangedListener();
        if (appBarLayout != null) appBarLayout.removeOnOffsetChangedListener(offsetListener);
        removeAnimationListeners();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchBuilder != null) searchBuilder.addTextChangedListener();
        if (appBarLayout != null) appBarLayout.addOnOffsetChangedListener(offsetListener);
        addAnimationListeners();
    }

    @Override
    protected void onDestroy() {
        if (searchBuilder != null) searchBuilder.uninit();

        if (presenter != null) presenter.onDestroy();
        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter == null) return;
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(InviteMembersContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startProgress() {
        if (presenter == null) return;
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        if (presenter == null) return;
        presenter.setProgressId(-1);
    }

    /**
     * Insets the first chip by the theme's glStart dimension and gives every chip an 18dp trailing
     * gap, on top of the base decorator's offsets.
     */
    class StartOffsetDecorator extends DrawableDividerItemDecorator {
        public StartOffsetDecorator(Drawable divider) {
            super(divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = getResources().getDimensionPixelOffset(getResourceIdFromAttr(R.attr.glStart));
            }
            outRect.right = getResources().getDimensionPixelOffset(R.dimen.dimen_18dp);
        }
    }

    /**
     * Draws an extra divider at the top of adapter position 0 only, after the base decorator
     * draws. This field drawable is separate from the one passed to the constructor, which goes to
     * the superclass.
     */
    class FirstItemDividerDecorator extends DrawableDividerItemDecorator {
        private Drawable divider = ContextCompat.getDrawable(InviteMembersActivity.this, R.drawable.list_divider_item_decorator);
        public FirstItemDividerDecorator(Drawable divider) { super(divider); }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            if (parent.getAdapter() == null) return;

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();

            for (int i=0; i<childCount; i++) {
                View child = parent.getChildAt(i);
                if (child == null) continue;
                if (parent.getChildAdapterPosition(child) == 0) {
                    int top = child.getTop();
                    int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }
}
