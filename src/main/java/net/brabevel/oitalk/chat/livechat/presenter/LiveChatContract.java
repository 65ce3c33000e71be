/*
 * Groups the three interfaces of the live chat screen's model-view-presenter setup. The View calls
 * Presenter methods for user actions such as sending, replying, rejecting or ending a chat. The
 * model reports results back through OnLiveChatListener, and the presenter responds by driving
 * View methods such as changeView, updateList and the dialog boxes. LiveChatPresenter implements
 * both Presenter and OnLiveChatListener, so view requests and model callbacks meet in one object.
 */
package net.brabevel.oitalk.chat.livechat.presenter;

import android.content.Intent;
import android.text.Spanned;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;
import net.brabevel.oitalk.chat.livechat.data.LiveChatRoom;

public class LiveChatContract {
	public interface Presenter extends BasePresenter {
		void end();
		void end(Intent data);
		void exits();

		String getGroupId();

		void refresh();

		void reject(String message);

		void reply();
		void reply(Intent data);

		void reqEmoticon(String emoticonId);
		void reqGraph(String seqNo, String url);

		void retry();

		void send(Intent data);
		void send(Spanned chatItem);

		void setEmoticon(String packageId);

		void trace(String url);
	}

	public interface OnLiveChatListener extends BaseModelListener {
		void onAccept();
		void onCallDone(boolean success);
		void onConnected(boolean connected);
		void onEndDone(String endMessage);
		void onReceiveDone(String chatId);
		void onRejected(String rejectMessage);
		void onRemoveChat(String chatId);
		void onDisconnected();
		void onReqEmoticonDone();
		void onReqGraphDone(String chatId);
		void onSendDone(String chatId);
		void onTraceDone();
	}

	public interface View extends BaseView<Presenter> {
		/**
		 * LiveChatPresenter calls this after state changes: on accept, on end, on retry, and on
		 * rejection of an outgoing request. initUi is called only once, from onInitDone.
		 */
		void changeView(@NonNull LiveChatRoom chatroom);
		void finish(boolean needResult);
		void initUi(@NonNull LiveChatRoom chatroom);
		void showEndChatBox();
		/**
		 * LiveChatPresenter passes the model's isIncoming value as accept.
		 */
		void showEndedBox(boolean accept, String message);
		void showRejectedBox(String message);

		void updateItem(String chatId);
		void updateItem(LiveChatMessage chatItem);

		void updateList(List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> chats);
		/**
		 * Same as the two-argument form, but also passes a list position to scroll to.
		 */
		void updateList(List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> chats, int scrollPosition);
		void updateRemoveItem(String chatId, List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> chats);
	}
}
