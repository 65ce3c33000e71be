/*
 * Defines the poll list screen's contract: the View shows polls and opens a poll's detail screen,
 * the Presenter handles refresh and item clicks, and OnPollListListener carries the model's
 * sync-finished callback.
 */
package net.brabevel.oitalk.chat.poll.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Poll;

public class PollListContract {
    public interface View extends BaseView<Presenter> {
        void updateUi(List<Poll> polls);
        void startPollDetailActivity(String chatroomGroupId, String roomId, String chatId, String pollId);
    }

    public interface Presenter extends BasePresenter {
        void refresh();
        void clickItem(Poll poll);
    }

    public interface OnPollListListener extends BaseModelListener {
        void onSyncDone();
    }
}
