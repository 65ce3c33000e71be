/*
 * Connects the room list view to ChatroomListModel and registers itself as the model's listener in
 * the constructor. onStart asks the model to init, and onInitDone shows the items, then starts a
 * refresh. onRefreshDone and onSyncDone push items, room count and unread value to the view, with
 * the last flag true or false respectively. onDestroy uninitializes the model and drops both
 * references, after which isFinished makes every guarded method return early.
 */
package net.brabevel.oitalk.chat.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.chat.model.ChatroomListModel;

public class ChatroomListPresenter implements ChatroomListContract.Presenter, ChatroomListContract.OnChatroomListListener {
    private ChatroomListContract.View view;
    private ChatroomListModel model;

    public ChatroomListPresenter(ChatroomListContract.View view, ChatroomListModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return (view == null || model == null);
    }

    @Override
    public void clickRoom(String userId, String osId) {
        if (isFinished()) {
            return;
        }

        // The room's unread value is set to 0 in the model before the chat screen opens.
        model.setUnread(osId, 0);
        view.startChatActivity(userId, osId);
    }

    @Override
    public int getCount() {
        // Returns 0 once onDestroy has cleared the model.
        return (model != null) ? model.getChatroomCount() : 0;
    }

    @Override
    public void onDeleteDone() {
        if (isFinished()) {
            return;
        }

        // Closes the progress shown by clickDeleteRoom, using the id the view handed over through
        // setProgressId.
        view.stopProgress(model.getProgressId());
        view.updateUi(model.getItems(), model.getChatroomCount(), model.getUnread(), true);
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
    public void onError(int errorCd) {
        // Do nothing
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getItems(), model.getChatroomCount());
        model.refresh();
    }

    @Override
    public void onRefreshDone(int count) {
        if (isFinished()) {
            return;
        }
        view.updateUi(model.getItems(), model.getChatroomCount(), model.getUnread(), true);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // Do nothing
    }

    @Override
    public void onResume() {
        // Skips refreshing while the model is still initializing or syncing; onInitDone already
        // requests a refresh once init completes.
        if (isFinished() || model.isInitializing() || model.isSyncing()) {
            return;
        }

        model.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Do nothing
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }

        view.updateUi(model.getItems(), model.getChatroomCount(), model.getUnread(), false);
    }

    @Override
    public void refresh() {
        if (isFinished()) {
            return;
        }

        model.refresh();
    }

    @Override
    public void clickDeleteRoom(Chatroom item) {
        if (isFinished()) {
            return;
        }

        view.startProgress();
        // Passes the room's group_id and _id. The list is redrawn only when onDeleteDone arrives.
        model.deleteChatroom(item.group_id, item._id);
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(id);
    }
}
