/*
 * Connects the poll detail view to PollDetailModel: lifecycle calls go to the model, clicks become
 * model requests, and model callbacks become view updates. Loading runs onStart, model.init,
 * onInitDone (list shown, progress started, polls fetched), then onGetPollsDone. Voting runs
 * clickPolls or clickContinueVoting, then putPollsDo, then onPollsDoDone. onDestroy nulls both
 * references, and most methods return early on isFinished, so model callbacks that arrive later do
 * nothing.
 */
package net.brabevel.oitalk.chat.poll.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.NextPoll;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.chat.poll.data.PollDetailModel;

public class PollDetailPresenter implements PollDetailContract.Presenter, PollDetailContract.OnPollDetailListener {
    private PollDetailContract.View view;
    private PollDetailModel model;

    public PollDetailPresenter(PollDetailContract.View view, PollDetailModel model) {
        this.view = view;
        this.model = model;
        // Registers this object with the model, so the model's completion and error callbacks land
        // here.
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
        // Releases the model first, then drops both references; from then on isFinished reports
        // true.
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
        view.stopProgress(model.getProgressId());
        Poll poll = model.getPoll();
        String desc = "";
        int count = 0;
        // With no poll loaded, the error box gets an empty description and the count "0".
        if (poll != null) {
            desc = poll.manually_report_desc;
            count = poll.selectable_count;
        }
        view.showErrorBox(errorCode, model.getName(), desc, "" + count);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }
        view.initUi(model.getItems(), model.getPollId());
        view.startProgress();
        // The list is drawn before the fetch, so the progress indicator covers only the request.
        model.getPolls(null);
    }

    @Override
    public void clickCheckedPollItem(String id) {
        // Selections are ignored once the poll has ended.
        if (isFinished() || model.isEnd()) {
            return;
        }
        int result = model.setCheckedPollItem(id);
        // Only results below -1 count as errors: -1 falls through to a list refresh, while -2 goes
        // to onError(-2).
        if (result < -1) {
            onError(result);
            return;
        }
        view.updateUi(model.getItems());
    }

    @Override
    public void onGetPollsDone() {
        if (isFinished()) {
            return;
        }
        view.stopProgress(model.getProgressId());
        // The list is refreshed before the checks, so a cancelled or ended poll still shows its
        // latest items under the error box.
        view.updateUi(model.getItems());
        if (model.isCancel()) {
            onError(-60);
            return;
        }
        // An ended poll without automatic reporting is reported as error -100084; with auto_report
        // set, it is only shown.
        if (model.isEnd() && model.getPoll() != null && !model.getPoll().auto_report) {
            onError(-100084);
            return;
        }
    }

    @Override
    public void clickPolls() {
        if (isFinished() || model.isEnd()) {
            return;
        }
        // If model.isElecVote() holds and the user is not certified, the view asks to confirm a
        // certificate request and no vote is sent.
        if (model.isElecVote()) {
            if (!model.isCertified()) {
                view.shwoConfirmRequestCertificate();
                return;
            }
        }
        // A non-retryable poll asks for confirmation first; clickContinueVoting then sends the
        // vote without any of these checks.
        if (!model.isRetryable()) {
            view.showConfirmVoting();
            return;
        }
        view.startProgress();
        model.putPollsDo();
    }

    @Override
    public void clickContinueVoting() {
        if (isFinished()) {
            return;
        }
        view.startProgress();
        model.putPollsDo();
    }

    @Override
    public void onPollsDoDone(int error) {
        if (isFinished()) {
            return;
        }
        view.stopProgress(model.getProgressId());
        // No completion screen on failure, only the error box.
        if (error < 0) {
            view.showErrorBox(error);
            return;
        }
        view.showPollDoComplete(model.getItems(), model.getNextPoll());
    }

    @Override
    public void clickCert() {
        if (isFinished()) {
            return;
        }
        view.startKMCAuthActivity();
    }

    @Override
    public void resultCert() {
        if (isFinished()) {
            return;
        }

    }

    @Override
    public void clickImage(String pollItemId) {
        if (isFinished()) {
            return;
        }
        PollItem pollItem = model.findPollItem(pollItemId);
        view.startImageViewerActivity(pollItem);
    }

    @Override
    public void clickPhotoAttach(String photoId) {
        if (isFinished()) {
            return;
        }
        view.startPhotoDetailViewerActivity(model.getPollId(), photoId);
    }

    @Override
    public void refreshNextPoll() {
        if (isFinished()) {
            return;
        }
        model.refreshNextPoll();
    }

    @Override
    public NextPoll getNextPoll() {
        // Guards on model alone instead of isFinished, and returns null after onDestroy.
        return model != null ? model.getNextPoll() : null;
    }
}
