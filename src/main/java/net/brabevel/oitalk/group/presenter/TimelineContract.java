/*
 * Defines the three-way contract for a timeline list screen. The view calls Presenter methods on
 * user actions such as opening articles, files, maps, URLs, sharing lists and menus. The model
 * reports outcomes through OnTimelineListener, and the presenter drives the screen through View.
 * All three interfaces extend shared base types, so members common to every screen are inherited
 * rather than declared here.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;

import java.io.File;
import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;

public class TimelineContract {
    public interface Presenter extends BasePresenter {
        void clickArticleDetail(String groupId, String timelineId, boolean viewCnt);
        void clickDelete(String timelineId);
        void clickFile(_File file);
        void clickGood(String timelineId, boolean isGood);
        void clickGroupProfile(String groupId, String groupPhoto, String groupName);
        void clickImportantArticle();
        void clickMap(String title, _Map map);
        void clickMenu(String timelineId);
        void clickMenuItem(String timelineId, MENU_ID menu_id);
        void clickShared(Board board);
        void clickSharedMenuItem(MENU_ID menuId, Board board);
        void clickSharingOpned(String timelineId);
        void clickUrl(String urlAddress);
        void clickWrite();
        List<Department> getDepartments();
        boolean isLoadMore(String targetRegDt);
        void loadMore(String regDt, int count);
        void onReceiver(Intent intent);
        void refresh();
        void setKeyword(String keyword);
    }

    /**
     * Completion callbacks the model invokes. The file pair carries either a _File to download
     * with an isOpen flag, or a local File plus a type name, which matches the arguments of
     * View.openFile.
     */
    public interface OnTimelineListener extends BaseModelListener {
        void onDeleteDone();
        void onDownloadFile(_File file, boolean isOpen);
        void onFindFile(File file, String fileTypeName);
        void onGoodDone();
        void onImportantDone();
        void onLoadDone();
        void onLoadMoreDone();
        void onRefreshDone();
        void onSharingOpenedDone();
        void onSyncDone();
    }

    /**
     * The two updateUi overloads allow a redraw of the timeline list alone, or one that also
     * replaces the section headers.
     */
    public interface View extends BaseView<Presenter> {
        void initUi(String name, String categoryName);
        void openFile(File file, String fileTypeName);
        void sendShared(String url);
        void showDeleteArticle(String timelineId);
        void showFileDownload(_File file);
        void showMenuList(List<LBItem> menus, String timelineId);
        /**
         * Pairs with clickSharedMenuItem, which receives the chosen menu id together with the same
         * Board.
         */
        void showSharedList(List<LBItem> listItems, Board board);
        void showSharingOpened(String timelineId);
        void startActionView(String uri);
        void startArticleDetailActivity(String name, String timelineId, boolean isSubTitle);
        void startGroupProfileActivity(String groupId, String groupPhoto, String groupName, String webSite, String phoneNumber, boolean isProfile, boolean isTransparentStatus);
        void startImportantArticleListActivity(String groupId, String name, String categoryId, boolean isCategory);
        void startMapDetailsActivity(String title, _Map map);
        void startModifyActivity(String groupId, String groupName, String timelineId, String categoryId);
        void startWriteActivity(String groupId, String name, String categoryId);
        void updateUi(List<Timeline> timelines);
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Timeline> timelines);
    }

}
