/*
 * Declares the contract for the notice board screen. OnNoticeListener lists the model's completion
 * callbacks for loading, syncing, paging, likes, deleting, importance, badge clearing and shared
 * files. View offers several updateUi variants for different levels of redraw plus popups and
 * navigation, and Presenter collects the user's actions and paging queries. The presenter is
 * expected to implement both Presenter and OnNoticeListener, turning model results into View
 * calls.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;

public class NoticeContract {
    public interface OnNoticeListener extends BaseModelListener
    {
        void onLoadDone();

        void onSyncDone();

        void onGoodDone();

        void onRefreshDone();

        void onLoadMoreDone();

        void onDeleteDone();

        void onImportantDone();

        void onClearBadgesDone();

        void onSharingOpenedDone();
    }

    public interface View extends BaseView<Presenter> {
        /**
         * Redraws categories, sections and notices and tells the view which category position to
         * select.
         */
        void updateUi(List<Category> categories, List<SectionedRecyclerViewAdapter.Section> sDatas, List<Notice> datas, int categoryPos);

        /**
         * Like the full redraw, but with a flag saying whether more pages can be loaded instead of
         * a category position.
         */
        void updateUi(List<Category> categories, List<SectionedRecyclerViewAdapter.Section> datas, List<Notice> data, boolean more);

        /**
         * Redraws sections and notices while leaving the category list unchanged.
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sDatas, List<Notice> datas);

        /**
         * Replaces only the notice list.
         */
        void updateUi(List<Notice> datas);

        void showDeleteArticle(String noticeId);

        void startModifyActivity(String groupId, String categoryId, String noticeId, String boardId);

        void showSecurityPopup(String userId, boolean isReader);

        void showDepartmentList(List<Department> deptIds);

        void showThinkcall(String groupId, String userId, boolean isReader, String phoneNumber);

        void updateBadges();

        void showMenuList(List<LBItem> menuList, String boardId);

        void showSharingOpened(String path);
    }

    public interface Presenter extends BasePresenter {
        void refresh();

        /**
         * Lets the view ask, per category, whether another page exists before it calls loadMore
         * with that category and a page number.
         */
        boolean isLoadMore(String categoryId);

        void loadMore(String categoryId, int page);

        boolean isWriteActived();

        void clickCategory(String categoryId);

        void clickDelete(String noticeId);

        void clickMenu(String noticeId);

        void clickMenuItem(String noticeId, MENU_ID menu_id);

        void clickGood(String noticeId, boolean doResume);

        void onReceiver(Intent data);

        void clickSecItem(String userId, boolean isReader);

        void clickDepts(List<String> deptIds);

        void setChecked(boolean checked);

        void clickThinkcall(String userId, boolean isReader);

        String getSelectedCategoryId();

        /**
         * Takes a callback for the caller alongside the listener's onClearBadgesDone.
         */
        void clearBadges(Callbacks.Callback1 callback);

        void setKeyword(String keyword);

        void clickSharingOpned(String noticeId);
    }
}
