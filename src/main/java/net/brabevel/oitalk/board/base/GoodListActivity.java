/*
 * Shows who pressed "good" on a board item, as a vertical list whose title carries the count. The
 * activity is the view side of GoodListContract. GoodListPresenter, built on GoodListModel, starts
 * from the launch intent or from saved state. It pushes the group id to initUi and the list to
 * updateUi. A row tap goes to presenter.clickProfile, which answers with startProfileActivity.
 * Progress dialogs are opened here, and their ids are handed to the presenter so it can close them
 * later.
 */
package net.brabevel.oitalk.board.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.board.base.data.GoodListModel;
import net.brabevel.oitalk.board.base.presenter.GoodListContract;
import net.brabevel.oitalk.board.base.presenter.GoodListPresenter;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class GoodListActivity extends BasePermissionActivityV2 implements GoodListContract.View {

    private RecyclerView recyclerView;

    private GoodListContract.Presenter presenter;
    private GoodListAdapter goodListAdapter;

    private void initView() {
        recyclerView = findViewById(R.id.rv_list);
        // The adapter reports only a position; onItemClick turns it into the item.
        goodListAdapter = new GoodListAdapter(this, position -> onItemClick(position));
        // Stable ids come from GoodListAdapter.getItemId, which uses each item's own id.
        goodListAdapter.setHasStableIds(true);
        setupRecyclerView(recyclerView, goodListAdapter);
    }

    /**
     * Example: title "Good" with count 5 gives "Good 5" with the "5" coloured; with count 0 only
     * the title text is built.
     */
    private SpannableStringBuilder buildTitle(String title, int count) {
        StringBuilder builder = new StringBuilder();
        builder.append(title);
        if (count > 0) {
            builder.append(" ").append(count);
        }
        return CommonUtil.getSpannableString(this, builder.toString(),
                Integer.toString(count), R.color.color_kiwi_green);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getAppBarCustomViewResId() {
        return R.layout.layout_appbar_custom_view_closed;
    }

    /**
     * The presenter is null after onDestroy, so late clicks are ignored.
     */
    private void onItemClick(int position) {
        if (presenter == null) {
            return;
        }
        _Good good = goodListAdapter.getItem(position);
        presenter.clickProfile(good);
    }

    @Override
    public void initUi(String groupId) {
        if (goodListAdapter != null) {
            goodListAdapter.setGroupId(groupId);
        }
        setTitle(getString(R.string.label_good));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        this.setTheme(R.style.GoodListTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_list);

        // The adapter must exist before the presenter starts, because initUi and updateUi only
        // reach the list when goodListAdapter is non-null.
        initView();

        setPresenter(new GoodListPresenter(this, new GoodListModel(this)));

        // A fresh launch reads its arguments from the intent; a recreated activity restores the
        // presenter from the saved bundle instead.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Cleared so that any later callback, such as progress or clicks, finds no presenter and
        // does nothing.
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter can be null here if the activity is saving state after onDestroy has run.
        if (presenter == null) {
            return;
        }
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(GoodListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showErrorBox(int messageResId, String... params) {
    }

    @Override
    public void showErrorToast(int messageResId) {
    }

    @Override
    public void startProfileActivity(String groupId, String userId, boolean isGroupProfile) {
        // The flag picks the group profile screen or the plain profile; both receive the group id
        // and account id under the same extra keys. The flags reuse an existing instance of that
        // screen rather than stacking a new one.
        Intent intent = new Intent(this, isGroupProfile ? GroupUserProfileActivity.class : ProfileActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("account_id", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() {
        if (presenter == null) {
            return;
        }
        // The presenter keeps the dialog id so it can later pass the same id to stopProgress.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 dismissListener) {
        hideProgress(progressId, dismissListener);
        if (presenter != null) {
            // -1 marks that no progress dialog is showing.
            presenter.setProgressId( -1 );
        }
    }

    @Override
    public void updateUi(List<_Good> items) {
        if (goodListAdapter != null) {
            goodListAdapter.setItems(items);
        }
        // A null list is counted as 0, so the title then shows no number.
        setTitle(buildTitle(getString(R.string.label_good), items != null ? items.size() : 0));
    }

}
