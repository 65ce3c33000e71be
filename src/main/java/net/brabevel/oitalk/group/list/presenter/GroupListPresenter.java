/*
 * Connects the group list view to GroupListModel and to the list adapter's model and view, and
 * takes the model's completion callbacks itself. A load runs as a chain: loadItems shows the
 * cached list, the DB load ends in onLoadDone, which shows the list and starts a server refresh,
 * then onRefreshDone shows the list again and starts the banner sync, and onSyncGroupsBannerDone
 * updates the banner. After detachView the model and view are null, so every step stops and every
 * getter returns 0, false or null.
 */
package net.brabevel.oitalk.group.list.presenter;

import android.app.Activity;

import net.brabevel.oitalk.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.list.adapter.contract.GroupListAdapterContract;
import net.brabevel.oitalk.group.list.data.GroupListModel;

public class GroupListPresenter implements GroupListContract.Presenter, GroupListContract.OnGroupListListener {
    private Activity activity = null;
    private GroupListContract.View view = null;
    private GroupListModel model = null;
    private GroupListAdapterContract.Model adapterModel = null;
    private GroupListAdapterContract.View adapterView = null;

    public GroupListPresenter(Activity activity) {
        this.activity = activity;
        // The presenter passes itself as the listener, so model callbacks come straight back to
        // this object.
        model = new GroupListModel(activity, this);
    }

    @Override
    public void attachView(GroupListContract.View view) {
        this.view = view;
    }

    @Override
    public void deleteRequestJoin(String id) {
        if (model == null) return;
        model.deleteRequestJoin(id);
    }

    @Override
    public void detachView() {
        // uninit clears the model's listener first, so replies still in flight call nothing here.
        if (model != null) {
            model.uninit();
            model = null;
        }

        view = null;
        activity = null;
    }

    @Override
    public int getBadgeCount() {
        return model != null ? model.getBadgeCount() : 0;
    }

    @Override
    public int getBannerCount() {
        return model != null ? model.getBannerCount() : 0;
    }

    @Override
    public int getCategoryLargeResId(String category) {
        return model != null ? model.getCategoryLargeResId(category) : 0;
    }

    @Override
    public int getCategoryResId(String category) {
        return model != null ? model.getCategoryResId(category) : 0;
    }

    @Override
    public int getDefCategoryResId() {
        return model != null ? model.getDefCategoryResId() : 0;
    }

    @Override
    public int getDefPatternResId() {
        return model != null ? model.getDefPatternResId() : 0;
    }

    @Override
    public int getNormalGroupCount() {
        return model != null ? model.getNormalGroupCount() : 0;
    }

    @Override
    public int getPatternResId(String pattern) {
        return model !=null ? model.getPatternResId(pattern) : 0;
    }

    @Override
    public int getPlusGroupCount() {
        return model != null ? model.getPlusGroupCount() : 0;
    }

    @Override
    public SectionedRecyclerViewAdapter.Section[] getSections() {
        return model != null ? model.getSections() : null;
    }

    @Override
    public int getTotalGroupCount() {
        return model != null ? model.getTotalGroupCount() : 0;
    }

    @Override
    public void initSections(String... args) {
        if (model == null) return;
        model.initSections(args);
    }

    @Override
    public boolean isExistBadge(String groupId) {
        return model != null ? model.isExistBadge(groupId) : false;
    }

    @Override
    public boolean isPlus(int position) {
        if (position < 0) return false;

        // position is an adapter position; the item itself decides whether it is plus, not the
        // section counts.
        Group item = adapterModel != null ? adapterModel.getItem(position) : null;
        return (item != null) ? item.isPlus() : false;
    }

    @Override
    public boolean isShowNormalGroups() {
        return (adapterView != null) ? adapterView.isShowNormalGroups() : false;
    }

    @Override
    public boolean isShowPlusGroups() {
        return (adapterView != null) ? adapterView.isShowPlusGroups() : false;
    }

    @Override
    public void loadItems(boolean reloadAll) {
        if (model == null || view == null) return;

        // Shows the cached groups at once, before the database load finishes.
        view.updateList(model.getItems());

        model.loadItems(reloadAll);
    }

    @Override
    public void onDeleteRequestJoinDone() {
        if (model == null) return;

        // A removed join request triggers a full group sync, which in turn leads to fresh list and
        // banner updates.
        model.refresh();
    }

    @Override
    public void onError(int reason) {
        if (view == null) return;

        // Only the delete-request error is shown; any other reason is ignored.
        if (reason == GroupListContract.ERR_DELETE_REQUEST_JOIN_GROUP) {
            view.showErrorToastMessage(reason);
        }
    }

    @Override
    public void onLoadDone() {
        if (model == null || view == null) return;

        // Can run on the background thread of Groups.loadGroups, since the model's loadItems
        // completion calls this from there.
        view.updateList(model.getItems());

        model.refresh();
    }

    @Override
    public void onRefreshDone() {
        if (model == null || view == null) return;

        // Rebuilds the list even when the sync failed, because onRefreshDone is called for any
        // result code.
        view.updateList(model.getItems());

        syncGroupsBanner();
    }

    @Override
    public void onSyncGroupsBannerDone() {
        if (view == null || model == null) return;

        view.updateBanner(model.getBanners(), model.getEnabledRequestJoinGroupCount());
    }

    @Override
    public void refresh() {
        if (model == null) return;

        model.refresh();
    }

    @Override
    public void setGroupListAdapterModel(GroupListAdapterContract.Model model) {
        adapterModel = model;
    }

    @Override
    public void setGroupListAdapterView(GroupListAdapterContract.View view) {
        adapterView = view;
    }

    @Override
    public void setShowNormalGroups(boolean show) {
        if (adapterView == null) return;

        // notifyAdapter follows the flag change so the adapter redraws with the new visibility.
        adapterView.setShowNormalGroups(show);
        adapterView.notifyAdapter();
    }

    @Override
    public void setShowPlusGroups(boolean show) {
        if (adapterView == null) return;

        adapterView.setShowPlusGroups(show);
        adapterView.notifyAdapter();
    }

    @Override
    public void syncGroupsBanner() {
        if (model == null) return;

        model.syncGroupsBanner();
    }
}
