/*
 * Shows a list of friend-management entries and passes item taps to a presenter. The presenter
 * supplies the items through initUi and can open the blocked-friends screen. The activity builds
 * its RecyclerView before creating the presenter, then either starts the presenter from the launch
 * intent or restores it from saved state. The presenter reference is cleared in onDestroy, and the
 * tap, progress and save paths check for null first. Progress dialogs are shown and hidden here,
 * while the presenter keeps the current progress id.
 */
package net.brabevel.oitalk.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.settings.adapter.ManageFriendsAdapter;
import net.brabevel.oitalk.settings.model.ManageFriendsModel;
import net.brabevel.oitalk.settings.model.data.ManageFriendsItem;
import net.brabevel.oitalk.settings.presenter.ManageFriendsContract;
import net.brabevel.oitalk.settings.presenter.ManageFriendsPresenter;

public class ManageFriendsActivity extends BasePermissionActivityV2 implements ManageFriendsContract.View{

    //region MEMBER VARIABLE
    private ManageFriendsContract.Presenter presenter;
    private ManageFriendsAdapter adapter;
    //endregion


    //region Override Function
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the inflated layout.
        setTheme(R.style.ManageFriendsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_friends);

        // initView runs before the presenter is created, so the adapter already exists when the
        // presenter fills it through initUi.
        initView();
        setPresenter(new ManageFriendsPresenter(this, new ManageFriendsModel(this)));

        // A fresh launch reads the intent; a recreated activity restores presenter state instead.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set again on every resume.
        setTitle(getString(R.string.label_manage_friends));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(presenter!=null) {
            presenter.onDestroy();
        }
        // Clearing the reference turns later taps and progress calls into no-ops through their
        // null checks.
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter == null) return;

        presenter.onSaveInstanceState(outState);
    }
    //endregion


    //region Initializer
    private void initView(){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        // Stable ids are switched on before the adapter is attached to the RecyclerView.
        adapter = new ManageFriendsAdapter(this, position -> onItemClicked(position));
        adapter.setHasStableIds(true);

        setupRecyclerView(recyclerView, adapter);
    }
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull ManageFriendsAdapter adapter) {
        Drawable drawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        // Vertical, non-reversed list with item prefetch on; the transparent divider drawable
        // spaces the rows.
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) linearLayoutManager).setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(drawable));
        recyclerView.setAdapter(adapter);
    }
    //endregion


    //region User Action Function
    private void onItemClicked(int position) {
        if (presenter == null) return;
        // The position is resolved to its item here, so the presenter works with data rather than
        // adapter positions.
        ManageFriendsItem item = adapter.getItem(position);
        presenter.clickItem(item);
    }
    //endregion


    //region ManageFriendsContract-View
    @Override
    public void initUi(List<ManageFriendsItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void startBlockedFriendsActivity() {
        startActivity(BlockedFriendsActivity.class);
    }

    @Override
    public void setPresenter(ManageFriendsContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showErrorBox(int code, String... data) {

    }

    @Override
    public void showErrorToast(int code) {

    }

    @Override
    public void startProgress() {
        if (presenter == null) return;
        // The id from showProgress is kept in the presenter so it can be passed back to
        // stopProgress.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int id) {
        stopProgress(id, null);
    }

    @Override
    public void stopProgress(int id, Callbacks.Callback0 cb) {
        hideProgress(id, cb);

        if (presenter != null) {
            // -1 marks that no progress is showing; the dialog is hidden even when the presenter
            // is already gone.
            presenter.setProgressId(-1);
        }
    }
    //endregion
}
