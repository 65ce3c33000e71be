/*
 * Links a group-news view to GroupNewsModel. The view's onStart starts model init. When init
 * finishes, the cached items are drawn and a refresh is started, and each later refresh, error or
 * search result redraws the list. onResume refreshes again only while the model is neither
 * initializing nor syncing. After onDestroy clears both references, guarded calls do nothing;
 * getSubTitle then returns "".
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.group.model.GroupNewsModel;

public class GroupNewsPresenter implements GroupNewsContract.Presenter, GroupNewsContract.OnGroupNewsListener {
    private GroupNewsContract.View view;
    private GroupNewsModel model;

    public GroupNewsPresenter(GroupNewsContract.View view, GroupNewsModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public void clickItem(Board board) {
        if (isFinished()) {
            return;
        }

        if (board == null) {
            return;
        }

        // The group name is always passed as "", and the other fields come from the board itself.
        view.startArticleDetailActivity(board.group_id, board.board_type, board._id, board.getSecType(), "");
    }

    @Override
    public String getSubTitle() {
        // No isFinished guard, so this still works after onDestroy and returns "".
        return (this.model != null) ? this.model.getGroupName() : "";
    }

    @Override
    public boolean isFinished() {
        return (this.model == null || this.view == null);
    }

    @Override
    public void onDestroy() {
        if (this.model != null) {
            model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished()) {
            return;
        }

        // On error the view is redrawn from the model's current items, so the screen shows what
        // was last loaded.
        view.updateUi(model.getItems(), model.isSearchVisible());
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        // Items already held are drawn before refresh is called, so the list appears without
        // waiting for the refresh.
        view.updateUi(model.getItems(), model.isSearchVisible());
        model.refresh();
    }

    @Override
    public void onRefreshDone(int count) {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getItems(), model.isSearchVisible());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        if (isFinished()) {
            return;
        }

        // Skips the refresh while init or a sync is still running, so coming back to the screen
        // does not start a second overlapping load.
        if (!this.model.isInitializing() && !this.model.isSyncing()) {
            model.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(bundle);
    }

    @Override
    public void onSearchDone(List<Board> boards) {
        if (isFinished()) {
            return;
        }

        // Search results are drawn as given, instead of the model's full item list.
        view.updateUi(boards, model.isSearchVisible());
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void refresh() {
        if (isFinished()) {
            return;
        }

        model.refresh();
    }

    @Override
    public void setKeyword(String keyword) {
        if (isFinished()) {
            return;
        }
        model.setKeyword(keyword);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }
}
