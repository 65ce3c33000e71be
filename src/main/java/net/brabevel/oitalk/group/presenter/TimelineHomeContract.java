/*
 * Declares the contract for a tabbed timeline home screen whose tabs are chosen by position
 * through clickTab and refresh. onLoadDone and onRefreshDone report a position too, so the
 * presenter can redraw either the timeline list or a board list. Members the presenter also uses,
 * such as onError, setProgressId, startProgress, stopProgress and showErrorBox, come from the
 * extended base types.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;

public class TimelineHomeContract {
    public interface Presenter extends BasePresenter {
        void clearBadges(Callbacks.Callback1 callback);
        void clickBoardItem(BoardItem item);
        void clickDelete(String timelineId);
        void clickGood(String timelineId, boolean isGood);
        void clickMenu(String timelineId);
        void clickMenuItem(String timelineId, MENU_ID menu_id);
        void clickSharingOpned(String timelineId);
        void clickTab(int tabPos);
        boolean isLoadMore(String targetRegDt);
        void loadMore(String regDt, int count);
        void onReceiver(Intent intent);
        /**
         * onRefreshDone also carries a tab position, which the presenter uses to choose between
         * the timeline redraw and the board list redraw.
         */
        void refresh(int tabPos);
        void setKeyword(String keyword);
    }

    public interface OnTimelineHomeListener extends BaseModelListener {
        void onClearBadgesDone();
        void onDeleteDone();
        void onGoodDone();
        void onImportantDone();
        void onLoadDone(int tabPos);
        void onLoadMoreDone();
        void onRefreshDone(int tabPos);
        void onSharingOpenedDone();
        void onSyncDone();
    }

    public interface View extends BaseView<Presenter> {
        void showDeleteArticle(String timelineId);
        void showMenuList(List<LBItem> menus, String timelineId);
        void showSharingOpened(String timelineId);
        void startModifyActivity(String groupId, String name, String timelineId, String categoryId);
        void startTimelineListActivity(String groupId, BoardItem item);
        void updateBadges();
        /**
         * Board tabs are drawn through this method instead of updateUi, with their own section
         * list.
         */
        void updateBoardListUi(List<SectionedRecyclerViewAdapter.Section> sections, List<BoardItem> boards);
        void updateUi(List<Timeline> timelines);
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Timeline> timelines);
        /**
         * The widest overload also sets tab-bar visibility and the first-sync flag.
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Timeline> timelines, boolean isTabBarVisible, boolean isFirstSync);
    }
}
