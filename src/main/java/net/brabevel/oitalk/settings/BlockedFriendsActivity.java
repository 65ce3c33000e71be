/*
 * Shows the user's blocked accounts with a debounced search bar, an empty-state panel and a
 * per-account menu to keep or lift the block. Search text and manage clicks go to a
 * BlockedFriendsPresenter, which answers through updateList, showBlockManageMenu and the progress
 * methods. Choosing a type in the menu calls changeType, and confirming with OK calls updateType
 * with the account, so the presenter must hold the chosen type between the two calls. On
 * recreation, state is restored through the presenter. The search and app bar listeners are
 * attached in onResume and removed in onPause.
 */
package net.brabevel.oitalk.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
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
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.adapter.BlockedFriendsAdapter;
import net.brabevel.oitalk.settings.model.BlockedFriendsModel;
import net.brabevel.oitalk.settings.model.data.BMType;
import net.brabevel.oitalk.settings.presenter.BlockedFriendsContract;
import net.brabevel.oitalk.settings.presenter.BlockedFriendsPresenter;

public class BlockedFriendsActivity extends BasePermissionActivityV2
        implements BlockedFriendsContract.View {
    private AppBarLayout appBarLayout;
    private TextView sectionTitleView;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView emptyMessageView;
    private EditTextView.Builder searchBarBuilder;
    private BlockedFriendsAdapter adapter;
    private BlockedFriendsContract.Presenter presenter;

    /**
     * Cancel and other buttons do nothing; updateItem is the account captured when the menu was
     * built.
     */
    private void onBlockUpdateConfirmed(@NonNull AccountBlock updateItem, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) return;

        presenter.updateType(updateItem);
    }

    /**
     * item is the value stored in the chosen LBItem, which showBlockManageMenu sets to a BMType,
     * so the cast holds for that menu.
     */
    private void onBlockTypeChosen(int which, Object item) {
        if (null == presenter) return;

        presenter.changeType((BMType) item);
    }

    private void initView() {
        appBarLayout = findViewById(R.id.appbar_layout);

        // 빈화면
        emptyView = findViewById(R.id.v_empty_view);
        emptyMessageView = emptyView.findViewById(R.id.tv_msg);
        emptyMessageView.setText(R.string.msg_you_have_no_blocked_friends);

        // 검색
        searchBarBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.search_bar))
                .setHint(getString(R.string.search_name_hint))
                .setTextColorHint(R.color.color_text_type96)
                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setSymbol(R.drawable.icon_search4)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setMaxLength(100)
                .setDebounce(this::onSearchTextChanged, 300).build();

        sectionTitleView = findViewById(R.id.tv_section);
        recyclerView = findViewById(R.id.rv_list);

        // 리스트
        adapter = new BlockedFriendsAdapter(this, this::onManageClicked);
        // Stable ids let RecyclerView match rows across setItems calls; the adapter must return a
        // unique, unchanging id per account for this to hold.
        adapter.setHasStableIds(true);
        setupRecyclerView(recyclerView, adapter);

        // Stays hidden until updateList knows whether the list is empty.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnTouchListener(this::onEmptyViewTouch);

        // Watches touches without taking them: onInterceptTouchEvent always returns false, so rows
        // still get their clicks, while a drag closes the soft keyboard and a lift calls
        // performClick on the list.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        SoftKeyboard.close(view);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
                // ignored
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // ignored
            }
        });
    }

    private void setupRecyclerView(@NonNull RecyclerView view, @NonNull BlockedFriendsAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(view.getContext(), R.drawable.list_item_divider_transparent);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        manager.setItemPrefetchEnabled(true);
        view.setLayoutManager(manager);
        view.addItemDecoration(new DrawableDividerItemDecorator(divider));
        view.setAdapter(adapter);
        // Change animations are turned off so a row rebound after an update is redrawn in place
        // instead of cross-fading; the cast expects a SimpleItemAnimator, such as the default one.
        if (view.getItemAnimator() != null) {
            ((SimpleItemAnimator) view.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private void onSearchTextChanged(String newText) {
        if (null == presenter) return;

        presenter.search(newText);
    }

    private void onManageClicked(int position) {
        if (null == presenter) return;

        // position comes from the adapter's click callback and is mapped back to the account
        // through the adapter's current items.
        presenter.clickManage(adapter.getItem(position));
    }

    private boolean onEmptyViewTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
        // Masking drops the pointer index, so multi-touch events compare equal to the plain action
        // constants.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;

            // DOWN and MOVE close the keyboard and return true, so the empty view keeps receiving
            // the gesture; UP performs a click and returns false.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (null != recyclerView) {
                    SoftKeyboard.close(recyclerView);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.BlockedFriendsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_friends);

        initView();

        setPresenter(new BlockedFriendsPresenter(this, new BlockedFriendsModel(this)));
        // A fresh start reads the launch intent; after recreation, the presenter rebuilds its
        // state from the saved bundle instead.
        if (null == savedInstanceState) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != presenter) presenter.onDestroy();
        presenter = null;

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Removing the text listener here, and adding it back in onResume, stops search callbacks
        // while the screen is not in front.
        if (null != searchBarBuilder) {
            searchBarBuilder.removeTextChangedListener();
        }
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_blocked_manage));

        if (null != searchBarBuilder) {
            searchBarBuilder.addTextChangedListener();
        }
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The base state is saved first; the presenter then adds its own entries to the same
        // bundle, which onCreate passes back on recreation.
        super.onSaveInstanceState(outState);

        if (null == presenter) return;

        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(BlockedFriendsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startProgress() {
        if (null == presenter) return;

        // The id from showProgress goes to the presenter so stopProgress can later hide that same
        // progress; stopProgress resets it to -1.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        if (null != presenter) {
            presenter.setProgressId(-1);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateList(List<AccountBlock> list) {
        // Items go to the adapter before the empty check, including an empty or null list.
        adapter.setItems(list);

        // Search text decides the wording: with text, an empty list means no results; without
        // text, it means nothing is blocked.
        boolean hasSearchText = !Utils.isEmpty(searchBarBuilder.getText());

        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyMessageView.setText(hasSearchText ? R.string.msg_empty_search_result : R.string.msg_you_have_no_blocked_friends);
            sectionTitleView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The app bar stays expanded only when a search found nothing; with no search text it
            // collapses, and neither case animates.
            appBarLayout.setExpanded(hasSearchText, false);
            return;
        }

        emptyView.setVisibility(View.GONE);
        sectionTitleView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        appBarLayout.setExpanded(true, false);

        if (!hasSearchText) {
            // Example: three blocked accounts and an empty search bar give the blocked friends
            // label followed by " 3"; any search text switches the title to the search results
            // label.
            sectionTitleView.setText(getString(R.string.label_blocked_friends) + " " + list.size());
        } else {
            sectionTitleView.setText(getString(R.string.label_search_results));
        }
    }

    @Override
    public void showBlockManageMenu(@NonNull AccountBlock item, BMType type) {
        // Offers two choices, block messages and unblock, each carrying its BMType; the one equal
        // to type starts checked.
        List<LBItem> listItems = new ArrayList<>();

        listItems.add(new LBItem(getString(R.string.label_block_messages), BMType.BLOCK, BMType.BLOCK == type));
        listItems.add(new LBItem(getString(R.string.label_user_unblock), BMType.UNBLOCK, BMType.UNBLOCK == type));

        // Single choice with OK/Cancel: picking a row reports its type through onBlockTypeChosen,
        // and OK then applies it to item.
        ListBox.with(this, listItems)
                .setTitle(getString(R.string.label_user_block) + " " + getString(R.string.label_manage))
                .setTitleVisible(true)
                .setChoiceMode(AbsListView.CHOICE_MODE_SINGLE)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnClickListener(which -> onBlockUpdateConfirmed(item, which))
                .setOnItemClickListener(this::onBlockTypeChosen)
                .show();
    }

    @Override
    public void showErrorToast(int errorCode) {
    }

    @Override
    public void showErrorBox(int errorCode, String... strings) {

    }

    // no-op
    private final AppBarLayout.OnOffsetChangedListener offsetChangedListener =
            (appBarLayout, verticalOffset) -> {
            };
}
