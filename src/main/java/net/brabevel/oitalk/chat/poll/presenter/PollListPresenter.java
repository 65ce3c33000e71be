/*
 * Connects the poll list view to PollListModel. onStart calls model.init. onInitDone shows the
 * polls the model already holds and starts a sync, and onSyncDone stops progress and redraws with
 * the synced list. refresh runs the same sync; clickItem resolves a chat id and opens the detail
 * screen. onDestroy nulls both references, and guarded methods then return early.
 */
package net.brabevel.oitalk.chat.poll.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.poll.data.PollListModel;

public class PollListPresenter implements PollListContract.Presenter, PollListContract.OnPollListListener {
    private PollListContract.View view;
    private PollListModel model;

    public PollListPresenter(PollListContract.View view, PollListModel model) {
        this.view = view;
        this.model = model;
        // Registers this object with the model, so onInitDone, onSyncDone and onError are called
        // back here.
        this.model.setListener(this);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }
        model.setProgressId(progressId);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }
        model.init(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }
        model.saveInstanceState(bundle);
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

    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    @Override
    public boolean isFinished() {
        if (model == null || view == null) {
            return true;
        }
        return false;
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished()) {
            return;
        }
        // Errors only stop the progress indicator; no message is shown.
        view.stopProgress(model.getProgressId());
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }
        // Shows what the model already holds before syncing, so the list is filled during the
        // request.
        view.updateUi(model.getPolls());
        model.syncPolls();
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }
        view.stopProgress(model.getProgressId());
        view.updateUi(model.getPolls());
    }

    @Override
    public void refresh() {
        if (isFinished()) {
            return;
        }
        // Starts no progress indicator itself, yet onSyncDone and onError still stop progress with
        // the model's id.
        model.syncPolls();
    }

    @Override
    public void clickItem(Poll poll) {
        if (isFinished()) {
            return;
        }
        // The chat id is looked up by poll id; the group and room ids come from the model's own
        // state.
        String chatId = model.getChatId(poll.getId());
        view.startPollDetailActivity(model.getGroupId(), model.getRoomId(), chatId, poll.getId());
    }
}
