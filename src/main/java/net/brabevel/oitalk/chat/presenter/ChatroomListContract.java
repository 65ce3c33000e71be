/*
 * Declares the model-view-presenter contract for the chat room list. View shows rooms and menus
 * and opens a chat, and Presenter handles clicks, counts and refresh. OnChatroomListListener is
 * the model's callback set for delete, init, refresh and sync completion.
 */
package net.brabevel.oitalk.chat.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Chatroom;

public class ChatroomListContract {
	public interface View extends BaseView<Presenter> {
        void showDeleteChatroom(Chatroom item);
		void showListMenu(Chatroom item);
		void startChatActivity(String userId, String groupId);
        void updateUi(List<Chatroom> items, int count);
        void updateUi(List<Chatroom> items, int totalUnread, int removedUnread, boolean isSync);
	}

	public interface Presenter extends BasePresenter {
        void clickDeleteRoom(Chatroom item);
		void clickRoom(String userId, String groupId);
		int getCount();
		void refresh();
	}

	public interface OnChatroomListListener extends BaseModelListener {
        void onDeleteDone();
        /**
         * Overrides a BaseModelListener method with the same signature.
         */
        @Override
        void onInitDone();
        void onRefreshDone(int p);
	    void onSyncDone();
	}
}
