/*
 * Shows a searchable, sectioned contact list for choosing people to invite, plus a horizontal
 * strip of the current picks that slides open and shut above it. Clicks, search keywords and the
 * OK button are forwarded to the presenter. The presenter answers through initUi, updateUi,
 * setResult and the error and progress methods. The strip's expanded state lives in the
 * container's Boolean tag, which only the animator's end callback changes. The animator, text and
 * app-bar listeners are attached in onResume and removed in onPause, so they are only live while
 * the screen is in the foreground.
 */
package net.brabevel.oitalk.contact;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.contact.adapter.ContactExpandableAdapterV2;
import net.brabevel.oitalk.contact.adapter.ContactExpandableSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.contact.adapter.SelectedUserAdapter;
import net.brabevel.oitalk.contact.model.ContactExpandableModel;
import net.brabevel.oitalk.contact.model.LocalContact;
import net.brabevel.oitalk.contact.presenter.ContactExpandableContract;
import net.brabevel.oitalk.contact.presenter.ContactExpandablePresenter;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

public class ContactExpandableActivity extends BasePermissionActivityV2 implements ContactExpandableContract.View
{
    public static final int ACCESS_TYPE_PARTY = 0;
    public static final int ACCESS_TYPE_CHAT = 1;
    public static final int ACCESS_TYPE_LIVECHAT = 2;
    public static final int ACCESS_TYPE_PARTY_MEMBER_INVITATION = 3;

    public static final int FREE_USER_MEETING_MAX_COUNT = 300;
    public static final int PAID_USER_MEETING_MAX_COUNT = 300;

    private AppBarLayout appBarLayout;

    private FrameLayout inviteContainer;
    private RecyclerView inviteRecyclerView;
    private RecyclerView contactRecyclerView;
    private TextView emptyMessageView;
    private View emptyView;

    private EditTextView.Builder searchBarBuilder;

    private SelectedUserAdapter selectedUserAdapter;
    private ContactExpandableAdapterV2 contactAdapter;
    private ContactExpandableSectionedRecyclerViewAdapter sectionedAdapter;

    /**
     * One animator serves both expanding and collapsing; startInviteAnimation resets its start and
     * end values before each run.
     */
    private ValueAnimator inviteAnimator;

    private ContactExpandableContract.Presenter presenter;

    /**
     * Maps a raw click position through the sectioned adapter; returns NO_POSITION (-1) once
     * onDestroy has released that adapter.
     */
    private int toSectionedPosition(int position) {
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : RecyclerView.NO_POSITION;
    }

    /**
     * The number of picked users is read from the strip's adapter, so it is 0 before setup and
     * after onDestroy.
     */
    private int getSelectedCount() {
        return selectedUserAdapter != null ? selectedUserAdapter.getItemCount() : 0;
    }

    /**
     * With title "Invite" and count 3 the text becomes "Invite 3", with "3" passed to the
     * highlight helper; with count 0 no number is appended, although "0" is still passed as the
     * highlight text.
     */
    private SpannableStringBuilder buildTitle(String title, int count) {
        StringBuilder builder = new StringBuilder();
        builder.append(title);
        if(count > 0) {
            builder.append(" ").append(count);
        }

        return CommonUtil.getSpannableString(this, builder.toString(), Integer.toString(count), R.color.title_num_highlight_text_color);
    }

    /**
     * The first item gets a left inset taken from the theme's glStart dimension, and every item
     * gets an 18dp right gap, on top of the base divider offsets.
     */
    private class HorizontalItemOffsetDecorator extends DrawableDividerItemDecorator {
        public HorizontalItemOffsetDecorator(Drawable divider) {
            super(divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if(parent.getChildAdapterPosition(view) == 0) {
                outRect.left = getResources().getDimensionPixelOffset(getResourceIdFromAttr(R.attr.glStart));
            }
            outRect.right = getResources().getDimensionPixelOffset(R.dimen.dimen_18dp);
        }
    }

    /**
     * Draws an extra divider across the top edge of the list's first adapter item, on top of the
     * normal dividers.
     */
    private class HeaderDividerDecorator extends DrawableDividerItemDecorator {
        private Drawable headerDivider = ContextCompat.getDrawable(ContactExpandableActivity.this, R.drawable.list_divider_item_decorator);

        public HeaderDividerDecorator(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            RecyclerView.Adapter adapter = parent.getAdapter();
            if(adapter == null) {
                return;
            }

            // Spans the padded width so the line lines up with the list content.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // Only attached children are visited, so the header line appears only while adapter
            // position 0 is on screen.
            for(int i = 0, childCount = parent.getChildCount(); i < childCount; ++i) {
                View child = parent.getChildAt(i);
                if(child == null) {
                    continue;
                }

                if(parent.getChildAdapterPosition(child) != 0) {
                    continue;
                }

                int top = child.getTop();
                // The line is as tall as the drawable's intrinsic height, measured down from the
                // child's top.
                int bottom = top + headerDivider.getIntrinsicHeight();
                headerDivider.setBounds(left, top, right, bottom);
                headerDivider.draw(c);
            }
        }
    }

    /**
     * The 0 to 0 range is only a placeholder; the real range is set just before each start, and
     * every run lasts 300ms.
     */
    private void initAnimator() {
        inviteAnimator = ValueAnimator.ofInt(0, 0);
        inviteAnimator.setDuration(300L);
    }

    /**
     * A missing tag, as after initUi, counts as collapsed; onAnimationEnd writes the tag.
     */
    private boolean isInviteExpanded() {
        return inviteContainer != null && inviteContainer.getTag() != null && ((Boolean)inviteContainer.getTag());
    }

    private boolean hasSearchText() {
        // A released search bar is treated as empty text, so the no-results view is not shown.
        return !Utils.isEmpty(searchBarBuilder != null ? searchBarBuilder.getText() : "");
    }

    private void applyKeyword(String keyword) {
        if(presenter == null) {
            return;
        }

        presenter.setKeyword(keyword);
    }

    /**
     * Picking a chip toggles that contact through the presenter, which then pushes a fresh
     * updateUi.
     */
    private void onSelectedUserClick(int i) {
        if(presenter == null) {
            return;
        }

        LocalContact localContact = selectedUserAdapter.getItem(i);
        presenter.setChecked(localContact.getAccountId());
    }

    private void onContactClick(int i) {
        if(presenter == null) {
            return;
        }

        // The click position is converted through the sectioned adapter before the contact is
        // looked up in the flat adapter.
        LocalContact localContact = contactAdapter.getItem(toSectionedPosition(i));
        presenter.setChecked(localContact.getAccountId());
    }

    /**
     * Section header clicks are accepted and ignored.
     */
    private static void onSectionClick(int i) {
    }

    /**
     * DOWN and MOVE close the soft keyboard and consume the event. UP runs performClick for
     * accessibility and returns false.
     */
    private boolean handleEmptyViewTouch(View view, MotionEvent event) {
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_DOWN:
            if(contactRecyclerView != null) {
                SoftKeyboard.close(contactRecyclerView);
            }
            return true;

        case MotionEvent.ACTION_UP:
            view.performClick();
            break;
        }
        return false;
    }

    /**
     * Offset 0 means the app bar is fully expanded, so the strip lies flat. Any scroll gives it an
     * 8dp elevation, in pixels from getDimensionPixelSize, so it casts a shadow over the list. The
     * elevation API needs Lollipop, hence the early return.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int i) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        float elevationDp = (i == 0 ? 0.f : (float)getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
        inviteContainer.setElevation(elevationDp);
    }

    /**
     * Kept in a field so the very same instance can be removed in onPause and added again in
     * onResume.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = (appBarLayout, i) -> ContactExpandableActivity.this.onAppBarOffsetChanged(appBarLayout, i);

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> ContactExpandableActivity.this.onInviteAnimationUpdate(animation);

    /**
     * Each frame writes the animated int as the container's height and asks for a new layout. For
     * example, 0 to 270px over 300ms grows the strip smoothly.
     */
    private void onInviteAnimationUpdate(ValueAnimator animation) {
        Integer v = (Integer)animation.getAnimatedValue();
        inviteContainer.getLayoutParams().height = v;
        inviteContainer.requestLayout();
    }

    private void onOkClicked(View view) {
        if(presenter == null) {
            return;
        }

        presenter.clickOk();
    }

    /**
     * On start, the strip is refreshed so its chips are bound while it expands. On end, the
     * expanded flag is toggled.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            if(selectedUserAdapter != null) {
                selectedUserAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if(inviteContainer == null) {
                return;
            }

            // the container's tag tracks whether it is currently expanded
            boolean selectAll = isInviteExpanded();
            // The flag is flipped rather than set to a target, so it stays correct only if each
            // run reaches its end; cancel does not touch it.
            inviteContainer.setTag(!selectAll);
        }

        @Override public void onAnimationCancel(Animator animator) {}
        @Override public void onAnimationRepeat(Animator animator) {}
    };

    /**
     * Called from onPause. While detached, frames no longer resize the container and the end
     * callback does not toggle the tag.
     */
    private void detachAnimatorListeners() {
        if (inviteAnimator != null) {
            inviteAnimator.removeUpdateListener(animatorUpdateListener);
            inviteAnimator.removeListener(animatorListener);
        }
    }

    /**
     * Called from onResume, pairing with detachAnimatorListeners.
     */
    private void attachAnimatorListeners() {
        if (inviteAnimator != null) {
            inviteAnimator.addUpdateListener(animatorUpdateListener);
            inviteAnimator.addListener(animatorListener);
        }
    }

    /**
     * The direction comes from the tag. The size is the container's current height, or 90dp when
     * that height is 0. Collapsed after initUi, the height is 0, so at density 3 it animates 0 to
     * 270px. Once expanded, the height holds the last frame (270), so it animates 270 to 0, which
     * leaves 0 for the next expansion.
     */
    private void startInviteAnimation() {
        if(inviteContainer == null) {
            return;
        }

        if(inviteAnimator == null) {
            return;
        }

        boolean selectAll = isInviteExpanded();

        int minHeight = inviteContainer.getLayoutParams().height;
        if(minHeight == 0) {
            minHeight = DisplayUtil.dipTopx(ContactExpandableActivity.this, 90.f);
        }

        if (!selectAll) {
            inviteAnimator.setIntValues(0, minHeight);
        } else {
            inviteAnimator.setIntValues(minHeight, 0);
        }

        inviteAnimator.start();
    }


    /**
     * A horizontal linear list for the picked users, with the chip offset decorator.
     */
    private void setupHorizontalList(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable transparentItemDivider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalItemOffsetDecorator(transparentItemDivider));
        recyclerView.setAdapter(adapter);
    }

    /**
     * A vertical list for the sectioned contacts, with the header divider line.
     */
    private void setupVerticalSectionedList(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable transparentItemDivider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HeaderDividerDecorator(transparentItemDivider));
        recyclerView.setAdapter(adapter);

        // Turning off change animations makes a check-state rebind redraw the row in place instead
        // of cross-fading it.
        if(recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Looks up the views, builds the search bar whose keyword callback feeds the presenter, then
     * creates the adapters. The sectioned adapter wraps contactAdapter, so contactAdapter must
     * exist first. Finally it wires the lists and touch handling.
     */
    private void initView() {
        inviteContainer = findViewById(R.id.v_invite_container);
        inviteRecyclerView = findViewById(R.id.rv_invite);
        contactRecyclerView = findViewById(R.id.rv_list);
        emptyView = findViewById(R.id.v_empty_view);
        emptyMessageView = emptyView.findViewById(R.id.tv_msg);
        appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        View searchBar = findViewById(R.id.search_bar);
        searchBarBuilder = EditTextView.with(this)
                .setView(searchBar)
                .setHint(getString(R.string.search_hint_name_and_phone))
                .setTextColorHint(R.color.color_text_type96)
                .setGravity(Gravity.CENTER_VERTICAL | Gravity.START)
                .setSymbol(R.drawable.icon_search4)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setMaxLength(100)
                .setOnEditTextViewListener(keyword -> ContactExpandableActivity.this.applyKeyword(keyword))
                .build();

        // Stable ids let the lists keep item identity across setItems calls.
        selectedUserAdapter = new SelectedUserAdapter(this, position -> ContactExpandableActivity.this.onSelectedUserClick(position));
        selectedUserAdapter.setHasStableIds(true);

        contactAdapter = new ContactExpandableAdapterV2(this, position -> ContactExpandableActivity.this.onContactClick(position));
        contactAdapter.setHasStableIds(true);

        sectionedAdapter = new ContactExpandableSectionedRecyclerViewAdapter(this, contactAdapter, position -> ContactExpandableActivity.onSectionClick(position));

        setupHorizontalList(inviteRecyclerView, selectedUserAdapter);
        setupVerticalSectionedList(contactRecyclerView, sectionedAdapter);

        initAnimator();

        // A touch-down on the strip turns its scrollbar back on, since updateUi hides it after
        // each change. Returning false leaves scrolling and clicks to the RecyclerView.
        inviteRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getActionMasked();
                switch(action) {
                case MotionEvent.ACTION_DOWN:
                    inviteRecyclerView.setHorizontalScrollBarEnabled(true);
                    break;

                case MotionEvent.ACTION_UP:
                    rv.performClick();
                    break;
                }

                return false;
            }

            @Override public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}
            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        emptyView.setOnTouchListener((view, event) -> ContactExpandableActivity.this.handleEmptyViewTouch(view, event));

        // Dragging the contact list closes the soft keyboard; returning false keeps normal
        // scrolling.
        contactRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch(e.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    rv.performClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    SoftKeyboard.close(rv);
                    break;
                }

                return false;
            }

            @Override public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}
            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });
    }

    /**
     * The theme is set before super.onCreate so it applies to the inflated layout. initView runs
     * before the presenter exists, so the views and adapters are ready for its first callback. A
     * fresh launch starts from the Intent; a recreation restores from the Bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ContactExpandableTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_expandable);

        initView();

        setPresenter(new ContactExpandablePresenter(this, new ContactExpandableModel(this)));
        if(savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }

        setTitle(getString(R.string.invite));
    }

    /**
     * Releases the sectioned adapter and drops every reference. The null guards elsewhere then
     * turn late presenter calls or clicks into no-ops.
     */
    @Override
    protected void onDestroy() {
        searchBarBuilder = null;

        if(sectionedAdapter != null)
            sectionedAdapter.uninit();

        sectionedAdapter = null;
        selectedUserAdapter = null;
        contactAdapter = null;

        if(presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    /**
     * Unhooks the text, app-bar offset and animator listeners; onResume re-adds each of them.
     */
    @Override
    protected void onPause() {
        if(searchBarBuilder != null) {
            searchBarBuilder.removeTextChangedListener();
        }

        if(appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }

        detachAnimatorListeners();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(searchBarBuilder != null) {
            searchBarBuilder.addTextChangedListener();
        }

        if(appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        }

        attachAnimatorListeners();
    }

    /**
     * The presenter writes its own state into the Bundle after the framework's state.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter == null) {
            return;
        }

        presenter.onSaveInstanceState(outState);
    }

    /**
     * Only a FrameLayout container is accepted. An action-menu layout is inflated into it, its
     * text button is shown with the OK label, and the button is wired to onOkClicked.
     */
    @Override
    protected void setActionBarActionMenu(@NonNull View view) {
        if(!(view instanceof FrameLayout)) {
            return;
        }

        view.setVisibility(View.VISIBLE);

        FrameLayout menuContainer = (FrameLayout)view;

        View buttonLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_main_action_menu, null);
        menuContainer.addView(buttonLayout);

        FrameLayout okMenu = buttonLayout.findViewById(R.id.btn_text);
        okMenu.setVisibility(View.VISIBLE);

        TextView okTextMenu = okMenu.findViewById(R.id.tv_label);
        okTextMenu.setText(R.string.label_ok);

        okMenu.setOnClickListener(v -> onOkClicked(v));
    }

    @Override
    public void setPresenter(ContactExpandableContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * An empty or null selection still returns RESULT_OK, but the Intent has no "ids" extra. The
     * list must be an ArrayList at runtime because it is cast. The screen finishes right after.
     */
    @Override
    public void setResult(List<String> keys) {
        Intent intent = new Intent();
        if(keys != null && !keys.isEmpty()) {
            intent.putStringArrayListExtra("ids", (ArrayList)keys);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Code -100051 shows a dialog with the empty-selection message, and -100096 is passed to
     * showErrorToast. Any other code shows nothing.
     */
    @Override
    public void showErrorBox(int code, String... args) {
        switch(code) {
        case -100051:
            showMessageBox(getString(R.string.err_msg_select_chat_member_empty));
            break;

        case -100096:
            showErrorToast(code);
            break;
        }
    }

    /**
     * Only -100096 produces a toast here, using the toast_300_Excess text.
     */
    @Override
    public void showErrorToast(int code) {
        switch(code) {
        case -100096:
            showToast(getString(R.string.toast_300_Excess));
            break;
        }
    }

    /**
     * The no-results view appears only when there is search text and the filtered list is empty.
     * The title count comes from the caller, not from the strip.
     */
    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<LocalContact> contacts, int numOfSelectedContacts) {
        if(sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }

        if(contactAdapter != null)
            contactAdapter.setItems(contacts);

        if(hasSearchText() && contacts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            contactRecyclerView.setVisibility(View.GONE);
            emptyMessageView.setText(R.string.msg_empty_search_result);
        } else {
            emptyView.setVisibility(View.GONE);
            contactRecyclerView.setVisibility(View.VISIBLE);
        }

        setTitle(buildTitle(getString(R.string.invite), numOfSelectedContacts));
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> contactSections, List<LocalContact> contacts, List<LocalContact> selectedUsers) {
        if(sectionedAdapter != null) {
            sectionedAdapter.setItems(contactSections);
        }
        if(contactAdapter != null) {
            contactAdapter.setItems(contacts);
        }

        if(hasSearchText() && contacts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            contactRecyclerView.setVisibility(View.GONE);
            emptyMessageView.setText(R.string.msg_empty_search_result);
        } else {
            emptyView.setVisibility(View.GONE);
            contactRecyclerView.setVisibility(View.VISIBLE);
        }

        if(inviteContainer != null) {
            // The old count has to be read before setItems replaces the strip's contents.
            int oldSelectedContacts = getSelectedCount();
            if(selectedUserAdapter != null) {
                selectedUserAdapter.setItems(selectedUsers);
            }

            // The scrollbar stays hidden after each change until the next touch-down on the strip.
            inviteRecyclerView.setHorizontalScrollBarEnabled(false);
            if ((oldSelectedContacts == 0 && contactSections != null && selectedUsers.size() > 0) || (oldSelectedContacts > 0 && (contactSections == null || selectedUsers.isEmpty()))) {
                startInviteAnimation();
            }
        }

        // The title count is read after the strip update, so it matches the chips now shown.
        setTitle(buildTitle(getString(R.string.invite), getSelectedCount()));
    }

    /**
     * Starts the strip at height 0 but visible, so the first expansion has something to animate.
     */
    @Override
    public void initUi(List<SectionedRecyclerViewAdapter.Section> contactSections, List<LocalContact> contacts) {
        if(inviteContainer != null) {
            inviteContainer.getLayoutParams().height = 0;
            inviteContainer.setVisibility(View.VISIBLE);
        }

        // With no contacts at all, the app bar collapses without animation, the no-members message
        // is shown, and the adapters are left unfilled.
        if(contacts.isEmpty()) {
            appBarLayout.setExpanded(false, false);
            emptyView.setVisibility(View.VISIBLE);
            contactRecyclerView.setVisibility(View.GONE);
            emptyMessageView.setText(R.string.msg_no_members_to_invite);
        } else {
            emptyView.setVisibility(View.GONE);
            contactRecyclerView.setVisibility(View.VISIBLE);

            if(sectionedAdapter != null) {
                sectionedAdapter.setItems(contactSections);
            }
            if(contactAdapter != null) {
                contactAdapter.setItems(contacts);
            }
        }

        // Nothing is selected at this point, so the title shows no number.
        setTitle(buildTitle(getString(R.string.invite), 0));

    }

    @Override
    public void startProgress() {
        if(presenter == null) {
            return;
        }

        // The presenter keeps the id returned by showProgress so it can close that indicator
        // later.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, (Callbacks.Callback0)null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback0) {
        // Hides the indicator, then clears the presenter's stored id to -1.
        hideProgress(progressId, callback0);
        if(presenter != null)
            presenter.setProgressId(-1);
    }
}
