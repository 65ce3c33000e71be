/*
 * Shows a popup listing categories and returns the one tapped. onCreate builds the list, then
 * creates a presenter over a CategorySelectionModel, and either starts it with the launching
 * intent or restores it from saved state. The presenter then fills the list through updateUi. A
 * tap maps the row position to a Category and passes it to the presenter, which answers through
 * setResult with RESULT_OK and closes the popup. Opening slides in with up_anim, and closing
 * slides out with down_anim.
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
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.group.adapter.CategorySelectionListAdapter;
import net.brabevel.oitalk.group.model.CategorySelectionModel;
import net.brabevel.oitalk.group.presenter.CategorySelectionContract;
import net.brabevel.oitalk.group.presenter.CategorySelectionPresenter;

public class CategorySelectionPopupActivity extends BasePermissionActivityV2 implements CategorySelectionContract.View {

    private CategorySelectionListAdapter adapter;
    private CategorySelectionContract.Presenter presenter;

    private void initView() {
        // The container and the close button share this activity's onClick, where both close the
        // popup.
        findViewById(R.id.v_container).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.write_select_category));

        RecyclerView rvList = findViewById(R.id.rv_list);
        adapter = new CategorySelectionListAdapter(this, position -> CategorySelectionPopupActivity.this.onItemSelected(position));
        // Stable ids let the RecyclerView keep each row's identity across setItems calls.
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
        // Taps that arrive while no presenter is set are ignored.
        if (presenter == null) return;

        Category item = (Category) adapter.getItem(position);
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
 * MARK: - View(CategorySelectionPopupActivity)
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
        setContentView(R.layout.activity_category_selection_popup);

        initView();

        // The presenter must exist before the branch below, which calls it without a null check.
        setPresenter( new CategorySelectionPresenter(this, new CategorySelectionModel(this)) );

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
        // Only the presenter's state is added after the activity's own saved state; with no
        // presenter, nothing extra is written.
        if (presenter == null) return;
        presenter.onSaveInstanceState(outState);
    }


/**
 * MARK: - CategorySelectionContract.View
 */
    @Override
    public void setPresenter(CategorySelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(Category category) {
        Intent result = new Intent();
        // The caller reads the choice back under the "category" key; putExtra accepts it, so
        // Category is Parcelable or Serializable.
        result.putExtra("category", category);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

/**
 * MARK: - CategorySelectionContract.View(BaseView->)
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
 * MARK: - CategorySelectionContract.View(BaseView->)
 */
    @Override
    public void startProgress() {
        if ( presenter == null ) return;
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
 * MARK: - CategorySelectionContract.View
 */
    @Override
    public void updateUi(List<Category> categories) {
        if (adapter != null) {
            // Replaces the listed rows with the categories the presenter supplies.
            adapter.setItems(categories);
        }
    }

} /* class */
