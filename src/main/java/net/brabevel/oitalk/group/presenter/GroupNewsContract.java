/*
 * Declares the roles for a group's news screen. The presenter takes taps, search keywords and
 * refresh requests. The model listener reports init, refresh and search completion. The view draws
 * a board list with a search-visibility flag and opens an article's detail screen.
 */
package net.brabevel.oitalk.group.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Board;

public class GroupNewsContract {
    public interface Presenter extends BasePresenter {
        void clickItem(Board board);

        String getSubTitle();

        void refresh();

        void setKeyword(String keyword);
    }

    public interface OnGroupNewsListener extends BaseModelListener {
        @Override
        void onInitDone();

        /**
         * count is passed with the refresh result; GroupNewsPresenter does not read it.
         */
        void onRefreshDone(int count);

        void onSearchDone(List<Board> boards);
    }

    public interface View extends BaseView<Presenter> {
        /**
         * Takes everything needed to open one article: the group, board type, board id, secType
         * and a group name.
         */
        void startArticleDetailActivity(String groupId, String boardType, String boardId, String secType, String groupName);

        void updateUi(List<Board> boards, boolean isSearchVisible);
    }
}
