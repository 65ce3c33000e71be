/*
 * Shows a popup listing board items and returns the one tapped. onCreate builds the list, then
 * creates a presenter over a BoardSelectionModel, and either starts it with the launching intent
 * or restores it from saved state. The presenter then fills the list through updateUi. A tap maps
 * the row position to a BoardItem and hands it to the presenter, which answers through setResult
 * with RESULT_OK and closes the popup. Opening slides in with up_anim, and closing slides out with
 * down_anim.
 */
package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.group.adapter.BoardSelectionListAdapter;
import net.brabevel.oitalk.group.model.BoardSelectionModel;
import net.brabevel.oitalk.group.presenter.BoardSelectionContract;
import net.brabevel.oitalk.group.presenter.BoardSelectionPresenter;

public class BoardSelectionPopupActivity extends BasePermissionActivityV2 implements BoardSelectionContract.View {

    private BoardSelectionListAdapter adapter;
    private BoardSelectionContract.Presenter presenter;

    private void initView() {
        // The container and the close button share this activity's onClick, where both close the
        // popup.
        findViewById(R.id.v_container).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.label_timeline_board_list));

        RecyclerView rvList = findViewById(R.id.rv_list);
        // Stable ids let the RecyclerView keep each row's identity across setItems calls.
        adapter = new BoardSelectionListAdapter(this, position -> BoardSelectionPopupActivity.this.onItemSelected(position));
        adapter.setHasStableIds(true);
        setupList(rvList, adapter);

    }

    private void setupList(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    private void onItemSelected(int position) {
        // Taps that arrive after onDestroy has nulled the presenter are ignored.
        if (presenter == null) return;

        BoardItem item = (BoardItem) adapter.getItem(position);
        presenter.clickItem(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every close uses the slide-down exit, whether it comes
        // from a button or from setResult.
        overridePendingTransition(0, R.anim.down_anim);
    }

/**
 * MARK: - View(BoardSelectionPopupActivity)
 */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close || id == R.id.v_container) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Entry animation; it pairs with the down_anim exit in finish.
        overridePendingTransition(R.anim.up_anim, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_selection_popup);

        initView();

        // The presenter must exist before the branch below, which calls it without a null check.
        setPresenter( new BoardSelectionPresenter(this, new BoardSelectionModel(this)) );

        // A fresh launch reads its input from the intent. A recreated activity instead lets the
        // presenter rebuild its state from the bundle.
        if (savedInstanceState == null) {
            presenter.onStart( this.getIntent() );
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Nulling the presenter makes the checks in onItemSelected, startProgress and stopProgress
        // skip any later calls.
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
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

/**
 * MARK: - BoardSelectionContract.View
 */
    @Override
    public void setPresenter(BoardSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(BoardItem boardItem) {
        Intent result = new Intent();
        // The caller reads the choice back under the "board_item" key; putExtra accepts it, so
        // BoardItem is Parcelable or Serializable.
        result.putExtra("board_item", boardItem);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

/**
 * MARK: - BoardSelectionContract.View(BaseView->)
 */
    @Override
    public void showErrorBox(int resIdMessage, String... parameters) {
        // nothing to do
    }

    @Override
    public void showErrorToast(int resIdMessage) {
        // nothing to do
    }

/**
 * MARK: - BoardSelectionContract.View(BaseView->)
 */
    @Override
    public void startProgress() {
        if (presenter == null) return;
        // The id returned by showProgress is stored in the presenter, so a later stopProgress can
        // close this exact spinner.
        presenter.setProgressId( showProgress() );
    }

    @Override
    public void stopProgress(int progressId) {
        this.stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        if (presenter != null) {
            // The stored id is reset to -1 once the spinner is hidden.
            presenter.setProgressId( -1 );
        }
    }

/**
 * MARK: - BoardSelectionContract.View
 */
    @Override
    public void updateUi(List<BoardItem> boardItems) {
        if (adapter != null) {
            // Replaces the listed rows with the items the presenter supplies.
            adapter.setItems(boardItems);
        }
    }

} /* class */
