/*
 * Shows the contact list with sections, a search bar and an invite button, and serves as the View
 * side of the ContactListContract presenter. onCreateView inflates the layout and wires the views
 * and adapters in initView, then creates a ContactListPresenter over a ContactListModel and starts
 * it. Refresh swipes, search keywords, item clicks, long clicks and invite taps go to the
 * presenter. The presenter answers through the updateUi overloads, startProfileActivity and
 * showSendSmsBox. onPause and onResume detach and reattach the search text listener, and
 * onDestroyView releases the views, the adapters and the presenter.
 */
package net.brabevel.oitalk.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.adapter.ContactListAdapter;
import net.brabevel.oitalk.contact.adapter.ContactListSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.contact.model.ContactListModel;
import net.brabevel.oitalk.contact.presenter.ContactListContract;
import net.brabevel.oitalk.contact.presenter.ContactListPresenter;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.profile.ProfileActivity;

public class ContactListFragment extends BaseFragmentV2 implements ContactListContract.View {
    /**
     * Set in onCreateView and cleared in onDestroyView. Every callback checks it for null, so a
     * callback that arrives after the view is torn down does nothing.
     */
    private ContactListContract.Presenter presenter = null;

    private CustomSwipeRefreshLayout swipeRefreshLayout = null;

    private ContactListAdapter contactAdapter = null;
    private RecyclerView recyclerView = null;

    /**
     * Wraps contactAdapter and adds section header rows. Positions the RecyclerView reports are
     * therefore positions in this adapter, not in contactAdapter.
     */
    private SectionedRecyclerViewAdapter sectionedAdapter = null;

    /**
     * Stays null when the inflated layout has no R.id.search_bar view, so every use is
     * null-checked.
     */
    private EditTextView.Builder searchBar = null;
    private Button inviteButton = null;
    private View emptyView = null;

    /**
     * Constructor
     */
    public ContactListFragment() {
        // Required empty public constructor
    }

    /**
     * Maps a position through the sectioned adapter. Gives RecyclerView.NO_POSITION once the
     * adapter has been released in onDestroyView.
     */
    private int toSectionedPosition(int regularPosition) {
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(regularPosition) : RecyclerView.NO_POSITION;
    }

    /**
     * The RecyclerView is vertical, has a fixed size and uses the header divider decoration.
     * Change animations are turned off on the default SimpleItemAnimator, so a rebound row is
     * redrawn in place rather than cross-faded.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter sectionedAdapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SectionHeaderDividerDecoration(divider));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(sectionedAdapter);

        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * True only when a search bar exists and its text is non-empty under Utils.isEmpty. A layout
     * without a search bar counts as having no keyword.
     */
    private boolean hasKeyword() {
        EditTextView.BaseEditTextViewBuilder baseEditTextViewBuilder = searchBar;
        return !Utils.isEmpty((baseEditTextViewBuilder != null) ? baseEditTextViewBuilder.getText() : "");
    }

    public static ContactListFragment newInstance() {
        return new ContactListFragment();
    }

    /**
     * Returns false once the sectioned adapter has been released, so decoration passes after
     * teardown treat every row as a plain item.
     */
    private boolean isSectionedPosition(int regularPosition) {
        return (sectionedAdapter != null) && sectionedAdapter.isSectioned(regularPosition);
    }

    /**
     * Called by the swipe gesture. The spinner is stopped later, when the presenter calls back an
     * updateUi overload that runs onRefreshDone.
     */
    private void refreshList() {
        if (presenter != null) { presenter.refresh(); }
    }

    private static void onSectionClicked(int sectionedPosition) {
    }

    /**
     * ACTION_DOWN and ACTION_MOVE close the keyboard and return true. Consuming DOWN is what lets
     * this view receive the MOVE and UP events that follow. UP calls performClick and returns
     * false, and any other action is not consumed.
     */
    private boolean onEmptyViewTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                view.performClick();
                return false;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (recyclerView != null) {
                    SoftKeyboard.close(recyclerView);
                }
                return true;
        }

        return false;
    }

    /**
     * Forwards every search-text change to the presenter. Changes are dropped once the presenter
     * is gone.
     */
    private void onKeywordChanged(String keyword) {
        if (presenter == null) { return; }

        presenter.setKeyword(keyword);
    }

    private void onInviteClicked(View view) {
        if (presenter != null) { presenter.clickSendSms(); }
    }

    /**
     * Any which value other than -1 leaves the contact unblocked.
     */
    private void onBlockConfirmed(AccountContact item, int which) {
        if (presenter == null) { return; }

        // -1: confirmed with the OK button
        if (which == -1) {
            presenter.block(item);
        }
    }

    /**
     * Opens an OK/Cancel box. The button that dismisses it is handed to onBlockConfirmed together
     * with the same contact.
     */
    private void showBlockConfirm(AccountContact item, int position, Object data) {
        ((MessageBox.Builder) MessageBox.with(getParentActivity())
                .setTitle(getString(R.string.label_user_block))
                .setMessage(getString(R.string.msg_block))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(which -> onBlockConfirmed(item, which)))
                .show();
    }

    /**
     * Returns 0 when no presenter is attached, before onCreateView and after onDestroyView.
     */
    @Override
    public int getCount() {
        return (presenter != null) ? presenter.getCount() : 0;
    }

    /**
     * contactAdapter has to exist before sectionedAdapter, because the sectioned adapter wraps it.
     * Both listeners and adapters are created here, before onCreateView builds the presenter.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.v_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this::refreshList);
        swipeRefreshLayout.setSwipeableChildren(R.id.rv_list);

        contactAdapter = new ContactListAdapter(getParentActivity(), new OnContactListRecyclerItemClickListener() {
            // The click position goes through toSectionedPosition before contactAdapter.getItem,
            // and the chosen contact is handed to the presenter.
            @Override public void onItemClicked(int sectionedPosition) {
                if (presenter != null) { presenter.clickItem(contactAdapter.getItem(toSectionedPosition(sectionedPosition))); }
            }

            // A long click opens the block menu for the contact at that position, but only while a
            // presenter is attached.
            @Override public void onItemLongClicked(int sectionedPosition) {
                if (presenter == null) { return; }

                showListMenu(contactAdapter.getItem(toSectionedPosition(sectionedPosition)));
            }

            @Override public void onTextChanged(String text) {
                if (presenter != null) {
                    presenter.setKeyword(text);
                }
            }
        }, GlideApp.with(this));
        // Stable ids let the RecyclerView keep and match row views across the notifyDataSetChanged
        // call in updateUi.
        contactAdapter.setHasStableIds(true);

        sectionedAdapter = new ContactListSectionedRecyclerViewAdapter(getParentActivity(), contactAdapter, ContactListFragment::onSectionClicked);
        recyclerView = view.findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, sectionedAdapter);
        // Watches touches without taking them: onInterceptTouchEvent always returns false, so
        // scrolling and row clicks still work. MOVE closes the keyboard while the list is dragged.
        // DOWN does nothing, and UP, CANCEL and pointer events call performClick on the list.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        SoftKeyboard.close(recyclerView);
                        break;

                    default:
                        recyclerView.performClick();
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean requestDisallow) { }
        });

        // The empty view shows only the empty-search message; updateUi decides when it appears.
        emptyView = view.findViewById(R.id.v_empty_view);
        ((TextView)emptyView.findViewById(R.id.tv_msg)).setText(R.string.msg_empty_search_result);
        emptyView.setOnTouchListener(this::onEmptyViewTouch);

        View searchBarView = view.findViewById(R.id.search_bar);
        if (searchBarView != null) {
            // The casts are needed because the chained setters return the base builder type. The
            // text is limited to 100 characters, and each change is routed to onKeywordChanged.
            searchBar = ((EditTextView.Builder) ((EditTextView.Builder) ((EditTextView.Builder) ((EditTextView.Builder) EditTextView.with(getParentActivity())
                        .setView(searchBarView)
                        .setHint(getString(R.string.search_hint_name_and_phone))
                        .setTextColorHint(R.color.color_text_type96)
                        .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                        .setSymbol(R.drawable.icon_search4))
                        .setClearButtonActived(true))
                        .setInputType(InputType.TYPE_CLASS_TEXT))
                        .setMaxLength(100))
                        .setOnEditTextViewListener(this::onKeywordChanged)
                        .build();
        }

        inviteButton = view.findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(this::onInviteClicked);

        return view;
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return (swipeRefreshLayout != null) && swipeRefreshLayout.isEnabled();
    }

    /**
     * Views and adapters are built before the presenter is created and started. Any updateUi the
     * presenter issues from onStart therefore finds them in place.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = initView(inflater.inflate(R.layout.fragment_contact_list, container, false));
        setPresenter(new ContactListPresenter(this, new ContactListModel(getParentActivity())));
        presenter.onStart(null);
        return view;
    }

    /**
     * Views and adapters are released first, then the presenter is destroyed and cleared. Later
     * presenter callbacks then find null fields and do nothing.
     */
    @Override
    public void onDestroyView() {
        searchBar = null;

        if (swipeRefreshLayout != null) { swipeRefreshLayout.uninit(); }
        swipeRefreshLayout = null;
        if (sectionedAdapter != null) { sectionedAdapter.uninit(); }
        sectionedAdapter = null;

        contactAdapter = null;

        if (presenter != null) { presenter.onDestroy(); }
        presenter = null;

        super.onDestroyView();
    }

    /**
     * Removing the listener means text changes made while paused never reach the presenter.
     */
    @Override
    public void onPause() {
        if (searchBar != null) {
            searchBar.removeTextChangedListener();
        }

        super.onPause();
    }

    /**
     * The current text is re-applied while the listener is still detached, then the listener is
     * added back. This re-set does not fire a keyword change.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) { presenter.onResume(); }

        if (searchBar != null) {
            searchBar.setText(searchBar.getText());
            searchBar.addTextChangedListener();
        }
    }

    @Override
    public void setPresenter(ContactListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Disabling the swipe also stops any spinner that is running, so it cannot stay visible with
     * no refresh to end it.
     */
    @Override
    public void setSwipeRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout == null) { return; }

        swipeRefreshLayout.setEnabled(enabled);
        if (!enabled) { swipeRefreshLayout.setRefreshing(false); }
    }

    @Override
    public void showErrorBox(int resultCode, String...args) { }

    @Override
    public void showErrorToast(int resultCode) { }

    /**
     * Nothing opens for the user's own account. The menu has a single block entry with id 0, and
     * choosing any entry leads to the block confirmation.
     */
    public void showListMenu(AccountContact data) {
        if (MyAccount.getInstance().isSelf(data.getAccountId())) { return; }
        List list = new ArrayList();
        list.add(new LBItem(getString(R.string.label_user_block), 0));

        ((ListBox.Builder) ListBox.with(getParentActivity(), list).setOnItemClickListener((position, object) -> {
            // 다이얼로그 표시
            showBlockConfirm(data, position, object);
        })).show();
    }

    /**
     * The invite text is built from the contact name and the download URL string, then handed to
     * the SMS helper. updateUi(0) then redraws the list and hides the invite button.
     */
    @Override
    public void showSendSmsBox(String name, String phoneNo) {
        String msg = String.format(getString(R.string.msg_invite_string_default), name, getString(R.string.label_oitalk_dn_url));
        Utils.sendSms(getParentActivity(), phoneNo, msg);
        updateUi(0);
    }

    /**
     * The account_id extra is added only when the contact has an account. SINGLE_TOP with
     * CLEAR_TOP reuses a ProfileActivity already in the task and clears the activities above it.
     */
    @Override
    public void startProfileActivity(AccountContact accountContact) {
        Intent intent = new Intent(getParentActivity(), ProfileActivity.class);
        Account account = accountContact.account;
        if (account != null) {
            intent.putExtra("account_id", account._id);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() { }

    @Override
    public void stopProgress(int resultCode) { }

    @Override
    public void stopProgress(int resultCode, Callbacks.Callback0 callback) { }

    /**
     * resultCode is read as a count. A value of 0 or less hides the button and 1 shows the plain
     * label. A value of 3 shows the label followed by "(3)".
     */
    @Override
    public void updateUi(int resultCode) {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }

        if (inviteButton != null) {
            inviteButton.setVisibility((resultCode > 0) ? View.VISIBLE : View.GONE);
            if (resultCode > 0) {
                String label = getString(R.string.label_install_invite);
                if (resultCode > 1) { label += "(" + resultCode + ")"; }
                inviteButton.setText(label);
            }
        }
    }

    /**
     * Only the search text is set here, and resultCode is not used.
     */
    @Override
    public void updateUi(String text, int resultCode) {
        if (searchBar != null) {
            searchBar.setText(text);
        }
    }

    /**
     * Sections are set on the wrapper before the items on the inner adapter. data must be non-null
     * because isEmpty is called on it. The empty view replaces the list only when a keyword is
     * present and there are no results, so an empty list with no keyword still shows the list.
     */
    @Override
    public void updateUi(List<AccountContact> data, List<SectionedRecyclerViewAdapter.Section> sections) {
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }
        if (contactAdapter != null) {
            contactAdapter.setItems(data);
        }

        if (hasKeyword() && data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.onRefreshDone();
        }
    }

    /**
     * Same update as the two-list overload, but the empty view and list visibility are left
     * unchanged.
     */
    @Override
    public void updateUi(List<AccountContact> data, List<SectionedRecyclerViewAdapter.Section> sections, int resultCode) {
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }
        if (contactAdapter != null) {
            contactAdapter.setItems(data);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.onRefreshDone();
        }
    }

    /**
     * The drawable given to the constructor goes to the superclass. The divider field is a
     * separate drawable that only onDrawOver draws above section headers. The field is loaded from
     * the fragment's context when the decoration is built, so the fragment must be attached at
     * that point.
     */
    private class SectionHeaderDividerDecoration extends DrawableDividerItemDecorator {
        private Drawable divider = ContextCompat.getDrawable(ContactListFragment.this.getContext(), R.drawable.contact_list_item_divider);

        public SectionHeaderDividerDecoration(Drawable divider) {
            super(divider);
        }

        /**
         * A header at position 0 gets a negative top of app_margin, pulling it up. If row 1 is
         * also a header, it gets a bottom margin of app_margin too; the itemCount check keeps that
         * lookup within range. A non-header row whose position maps to sectioned position 0 gets a
         * 10dp bottom gap.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            int itemCount = (adapter != null) ? adapter.getItemCount() : 0;
            int sectionedPosition = position;

            // first line에 추가적인 view
            if (isSectionedPosition(sectionedPosition) && (sectionedPosition == 0)) {
                outRect.top = -getResources().getDimensionPixelSize(R.dimen.app_margin);

                if (itemCount >= 2) {
                    if (isSectionedPosition(sectionedPosition + 1)) {
                        outRect.bottom = getResources().getDimensionPixelSize(R.dimen.app_margin);
                    }
                }
            }

            if (!isSectionedPosition(sectionedPosition)) {
                if (toSectionedPosition(position) == 0) {
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
                }
            }
        }

        /**
         * For each visible header except the one at position 0, the divider is drawn over the
         * strip just above the child, across the padded width. With an intrinsic height of 2 and a
         * child top of 100, the bounds run from 98 to 100.
         */
        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);

            if (parent.getAdapter() == null) { return; }

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child != null) {
                    int position = parent.getChildAdapterPosition(child);
                    int sectionedPosition = position;

                    if (isSectionedPosition(sectionedPosition)) {
                        if (position != 0) {
                            int top = child.getTop() - divider.getIntrinsicHeight();
                            int bottom = top + divider.getIntrinsicHeight();

                            divider.setBounds(left, top, right, bottom);
                            divider.draw(canvas);
                        }
                    }
                }
            }
        }
    }
}
