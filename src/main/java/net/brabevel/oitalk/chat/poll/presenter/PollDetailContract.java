/*
 * Declares the contract for the poll detail screen: the View the presenter drives, the Presenter
 * the view calls on user actions, and OnPollDetailListener through which the model reports
 * finished requests. One presenter implements both Presenter and the listener, so model callbacks
 * such as onGetPollsDone turn into View calls such as updateUi.
 */
package net.brabevel.oitalk.chat.poll.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.NextPoll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.chat.poll.data.PollDetailItem;

public class PollDetailContract {
    public interface View extends BaseView<Presenter> {
        void initUi(List<PollDetailItem> items, String pollId);
        void updateUi(List<PollDetailItem> items);
        /**
         * Called after a vote succeeds, with the current items and the model's next poll.
         */
        void showPollDoComplete(List<PollDetailItem> items, NextPoll nextPoll);
        void showNextPoll(NextPoll nextPoll);
        void shwoConfirmRequestCertificate();
        void showConfirmVoting();
        void startKMCAuthActivity();

        void startImageViewerActivity(PollItem pollItem);
        void startPhotoDetailViewerActivity(String pollId, String photoUrl);
        void startGuideActivity(String url);
    }

    public interface Presenter extends BasePresenter {
        void clickCheckedPollItem(String pollItemId);
        void clickPolls();
        void clickContinueVoting();
        void clickCert();
        void resultCert();

        void clickImage(String url);
        void clickPhotoAttach(String url);

        void refreshNextPoll();
        NextPoll getNextPoll();
    }

    public interface OnPollDetailListener extends BaseModelListener {
        void onGetPollsDone();
        /**
         * A negative error shows only an error box; zero or above leads to the completion screen.
         */
        void onPollsDoDone(int error);
    }
}
