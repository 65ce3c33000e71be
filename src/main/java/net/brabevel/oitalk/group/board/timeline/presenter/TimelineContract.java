/*
 * Declares interfaces only, with no behaviour of its own. A View is handed its Presenter through
 * setPresenter, but the Presenter interface has no such setter, so how it reaches its View is left
 * to its implementation. Presenter methods named click or on are entry points for user actions and
 * lifecycle or broadcast events. View methods are the drawing, dialog and progress operations the
 * presenter may call.
 */
package net.brabevel.oitalk.group.board.timeline.presenter;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.dialog.ListDlg;

/**
 * Timeline tab contract of the group screen. The fragment forwards user actions to Presenter, and
 * the presenter drives View with what the model loaded.
 */
public class TimelineContract {
    /**
     * Every method returns void except isFinished and isLoadMore, so results travel back through
     * View calls rather than return values.
     */
    public interface Presenter {
        boolean isFinished();
        void onResuming();
        void onResuming(String keyword, boolean allSync);
        void onRefresh(boolean reload);
        void onScrollStateChanged(boolean isLastItemVisible, boolean isFirstItemVisible, boolean firstSlotVisible2s);
        void onClearBadge(boolean reload);
        void onLoadMore(String boardId, int progressId);
        void onReceiver(Intent intent);
        void setUserVisibleHint();
        void onDetachView();
        void clickWriteButton();
        void clickImportantTimeline();
        void clickItem(Timeline timeline);
        void clickImage(String timelineId);
        void clickFile(String timelineId);
        void clickMap(_Map map);
        void clickProfile(String name, String signal, String url, String comment, boolean isGroup);
        void clickUrl(String url);
        void clickShared(Timeline timeline);
        void clickMoreButton(String timelineId);
        void clickGoodButton(String timelineId, boolean selected);
        void clickReplyButton(Timeline timeline);
        void clickMoreMenu(Timeline timeline, int type);
        void clickBoardItem(BoardItem item);
        void setKeyword(String keyword);
        void searchBoard(int keywordType);
        void searchTimeline(int keywordType);
        /**
         * startProgress returns nothing, so a progress id reaches the presenter here or through
         * onLoadMore. That id is what stopProgress and the second updateTimelineList later take
         * back.
         */
        void setProgressId(int progressId);
        void writeTimeline(String boardId);
        void getUrlPreview(String timelineId, String body);
        void findUrlPreview(String timelineId, String body);
        void deleteTimeline(Timeline timeline);
        void sharedTimeline(Timeline timeline);
        boolean isLoadMore(String boardId);
    }

    /**
     * All View methods return void, and errors arrive only as an int code in showErrorBox.
     */
    public interface View {
        void setPresenter(Presenter presenter);
        void startProgress();
        void stopProgress(int progressId);
        void showErrorBox(int errorCode);
        void updateList();
        void updateTabUi(boolean visible);
        void updateBadgeUi(int noticeCount, int timelineCount, boolean animate);
        /**
         * Unlike the overload below, this one passes no board info map and no progress id.
         */
        void updateTimelineList(List<Timeline> items, int totalCount, String lastDate, boolean appendLineFeed, boolean smoothScroll, boolean reload);
        void updateTimelineList(List<Timeline> items, Map<String, BoardItem> boardInfos, int totalCount, String lastDate, boolean appendLineFeed, boolean jumpLatest, boolean disableAnimation, int progressId);
        /**
         * The showDialog flag is the only difference from the two-argument overload below.
         */
        void updateBoardList(List<BoardItem> items, String currentBoardId, boolean showDialog);
        void updateBoardList(List<BoardItem> items, String currentBoardId);
        void showBoardListDlg(List<ListDlg.Item> items);
        void showMoreMenuDlg(Timeline timeline, List<ListDlg.Item> items);
        void showConfirmDeleteTimelineDlg(Timeline timeline);
        void showConfirmSharedDlg(Timeline timeline);
    }
}
