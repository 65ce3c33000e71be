/*
 * Connects the live chat View to a LiveChatModel. View requests are forwarded to the model, and
 * model events come back through the OnLiveChatListener methods because the constructor registers
 * this object as the model's listener. Nearly every method first checks isFinished and does
 * nothing once onDestroy has called uninit and cleared both references. The expected order is:
 * onStart initialises the model from the Intent, onInitDone builds the UI, and onResume connects.
 * onAccept starts the ping and the destroy timer, and onEndDone stops both.
 */
package net.brabevel.oitalk.chat.livechat.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;
import net.brabevel.oitalk.chat.livechat.data.LiveChatModel;

public class LiveChatPresenter implements LiveChatContract.Presenter, LiveChatContract.OnLiveChatListener {
	private LiveChatContract.View view;
	private LiveChatModel model;

	public LiveChatPresenter(LiveChatContract.View view, LiveChatModel model) {
		this.view = view;
		this.model = model;

		// Registers this presenter so the model can deliver its OnLiveChatListener callbacks here.
		this.model.setListener(this);
	}

	@Override
	public void end() {
		if(isFinished())
			return;
		model.end("", null);
	}

	@Override
	public void end(Intent data) {
		if(isFinished())
			return;
		model.end(data, null);
	}

	@Override
	public void exits() {
		if(isFinished())
			return;

		// A live conversation asks the user to confirm before ending. An outgoing call that has
		// not ended is ended directly, and an ended room closes the screen with a result. An
		// incoming room that is neither chatting nor ended matches no branch, so nothing happens.
		if(model.isChatting()) {
			view.showEndChatBox();
		} else {
			if(!model.isIncoming() && !model.isEnded()) {
				model.end("", null);
			} else if(model.isEnded()) {
				view.finish(true);
			}
		}
	}

	@Override
	public String getGroupId() {
		return model != null ? model.getGroupId() : "";
	}

	@Override
	public boolean isFinished() {
		// View and model become null once onDestroy has run, so this acts as the shutdown guard
		// for every callback.
		return (view == null || model == null);
	}

	@Override
	public void onAccept() {
		if(isFinished())
			return;

		view.changeView(model.getChatroom());
		view.updateList(model.getSections(), model.getChats());
		// The ping and destroy timer start only after acceptance; onEndDone stops both together.
		model.startPing();
		model.startDestroyTimer();
	}

	@Override
	public void onCallDone(boolean success) {
		if(isFinished())
			return;

		if(!success) {
			// Only a failed call is shown to the user; a successful call changes nothing here.
			onError(-100113);
		}
	}

	@Override
	public void onConnected(boolean isConnected) {
		if(isFinished())
			return;

		Debug.trace("*** live chat connected = " + isConnected);
		if(!isConnected) {
			// A lost connection stops the ping, and within this class only onAccept starts it
			// again.
			model.stopPing();
		}
	}

	@Override
	public void onDestroy() {
		if(model != null) {
			// uninit is called while the model reference is still held; after that, every guarded
			// method does nothing.
			model.uninit();
		}
		model = null;
		view = null;
	}

	@Override
	public void onDisconnected() {
		if(isFinished())
			return;

		view.finish(true);
	}

	@Override
	public void onEndDone(String endMessage) {
		if(isFinished())
			return;

		model.stopPing();
		model.stopDestroyTimer();
		boolean isIncoming = model.isIncoming();
		// The model's direction decides the ended dialog, because isIncoming is passed as the
		// View's accept flag.
		view.showEndedBox(isIncoming, endMessage);
		view.changeView(model.getChatroom());
	}

	@Override
	public void onError(int errCode) {
		if(isFinished())
			return;

		view.showErrorBox(errCode);
	}

	@Override
	public void onInitDone() {
		if(isFinished())
			return;

		view.initUi(model.getChatroom());
	}

	@Override
	public void onReceiveDone(String chatId) {
		if(isFinished())
			return;

		// If the id matches no stored message, the update is skipped.
		LiveChatMessage chatMessage = model.findChat(chatId);
		if(chatMessage == null)
			return;

		view.updateItem(chatMessage);
	}

	@Override
	public void onRejected(String rejectMessage) {
		if(isFinished())
			return;

		// Only the side that placed the request switches its view; both sides see the rejection
		// box.
		if(!model.isIncoming()) {
			view.changeView(model.getChatroom());
		}

		view.showRejectedBox(rejectMessage);
	}

	@Override
	public void onRemoveChat(String chatId) {
		if(isFinished())
			return;

		view.updateRemoveItem(chatId, model.getSections(), model.getChats());
	}

	@Override
	public void onReqEmoticonDone() {
		if(isFinished())
			return;

		view.updateList(model.getSections(), model.getChats());
	}

	@Override
	public void onReqGraphDone(String chatId) {
		if(isFinished())
			return;

		view.updateItem(chatId);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if(isFinished())
			return;

		model.restoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		if(isFinished())
			return;

		model.connect();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(isFinished())
			return;

		model.saveInstanceState(outState);
	}

	@Override
	public void onSendDone(String chatId) {
		if(isFinished())
			return;

		LiveChatMessage chatMessage = model.findChat(chatId);
		if(chatMessage == null)
			return;

		view.updateItem(chatMessage);
	}

	@Override
	public void onStart(Intent data) {
		if(isFinished())
			return;

		// The model is initialised from the launching Intent here; onInitDone is the callback that
		// then builds the UI from the model's chatroom.
		model.init(data);
	}

	@Override
	public void onTraceDone() {
		if(isFinished())
			return;
		view.finish(true);
	}

	@Override
	public void refresh() {
		if(isFinished())
			return;

		view.updateList(model.getSections(), model.getChats());
	}

	@Override
	public void reject(String message) {
		if(isFinished())
			return;
		model.reject(message);
	}

	@Override
	public void reply() {
		if(isFinished())
			return;
		model.reply();
	}

	@Override
	public void reply(Intent data) {
		if(isFinished())
			return;
		model.reply(data);
	}

	@Override
	public void reqEmoticon(String packageId) {
		if(isFinished())
			return;

		model.reqEmoticon(packageId);
	}

	@Override
	public void reqGraph(String seqNo, String url) {
		if(isFinished())
			return;

		model.reqGraph(seqNo, url);
	}

	@Override
	public void retry() {
		if(isFinished())
			return;

		model.retry();
		// The view is redrawn from the model's chatroom right after retry returns.
		view.changeView(model.getChatroom());
	}

	@Override
	public void send(Intent data) {
		if(isFinished())
			return;
		model.send(data);
	}

	@Override
	public void send(Spanned chatItem) {
		if(isFinished())
			return;

		model.send(chatItem);
	}

	@Override
	public void setEmoticon(String packageId) {
		if(isFinished())
			return;

		model.setEmoticon(packageId);
	}

	@Override
	public void setProgressId(int msgId) {
		if(isFinished())
			return;

		model.setProgressId(msgId);
	}

	@Override
	public void trace(String filePath) {
		if(isFinished())
			return;

		// This presenter always passes null as the second argument to model.trace.
		model.trace(filePath, null);
	}
}
