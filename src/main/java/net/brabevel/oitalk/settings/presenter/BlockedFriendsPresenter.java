/*
 * Drives the blocked-friends list screen. onStart calls model.init, and onInitDone then shows
 * progress and calls loads(null). onLoadDone draws the items the model already holds and calls
 * getAccountBlocks; onSyncDone then closes the progress and redraws. For the manage menu,
 * clickManage sets the model's type from the chosen account, changeType stores the user's pick,
 * and updateType sends it with progress shown until onUpdateDone redraws. Search results arrive in
 * onSearchDone, and saving or restoring state is passed straight to the model.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.settings.model.BlockedFriendsModel;
import net.brabevel.oitalk.settings.model.data.BMType;

public class BlockedFriendsPresenter implements
        BlockedFriendsContract.Presenter,
        BlockedFriendsContract.OnBlockedFriendsListener
{
    private BlockedFriendsContract.View view;
    private BlockedFriendsModel model;

    public BlockedFriendsPresenter(BlockedFriendsContract.View view, BlockedFriendsModel model) {
        this.view = view;
        this.model = model;

        // Registration routes all load, sync, search, update and error callbacks back to this
        // presenter.
        model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if(isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(isFinished()) {
            return;
        }

        // The model decides what goes into the bundle; this presenter keeps no state of its own
        // beyond the two references.
        model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(isFinished()) {
            return;
        }

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if(model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    @Override
    public void onError(int errorCode) {
        if(isFinished()) {
            return;
        }

        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        view.showErrorBox(errorCode);
    }

    @Override
    public void changeType(BMType type) {
        if(isFinished()) {
            return;
        }

        model.setType(type);
    }

    @Override
    public void clickManage(AccountBlock accountBlock) {
        if(isFinished()) {
            return;
        }

        // initType must run before getType so the menu opens with the account's current block type
        // instead of a previous selection.
        model.initType(accountBlock);

        view.showBlockManageMenu(accountBlock, model.getType());
    }

    @Override
    public void search(String queryString) {
        if(isFinished()) {
            return;
        }

        model.search(queryString);
    }

    @Override
    public void updateType(AccountBlock accountBlock) {
        if(isFinished()) {
            return;
        }

        view.startProgress();
        model.updateType(accountBlock);
    }

    @Override
    public void onInitDone() {
        if(isFinished()) {
            return;
        }

        view.startProgress();
        // This progress stays open through onLoadDone and is only closed by onSyncDone, or by
        // onError.
        model.loads(null);
    }

    @Override
    public void onSearchDone(List<AccountBlock> items) {
        if(isFinished()) {
            return;
        }

        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        // The list drawn is the search result passed in, not the model's full item list.
        view.updateList(items);
    }

    @Override
    public void onSyncDone() {
        if(isFinished()) {
            return;
        }

        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        view.updateList(model.getItems());
    }

    @Override
    public void onUpdateDone() {
        if(isFinished()) {
            return;
        }

        int progressId = model.getProgressId();
        view.stopProgress(progressId);
        view.updateList(model.getItems());
    }

    @Override
    public void onLoadDone() {
        if(isFinished()) {
            return;
        }

        // Items held by the model are drawn right away, before getAccountBlocks fetches the fresh
        // list that ends in onSyncDone.
        view.updateList(model.getItems());

        model.getAccountBlocks();
    }
}
