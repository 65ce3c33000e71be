/*
 * Declares the model-view-presenter contract for the chat room screen as three nested interfaces.
 * View is the screen side, typed through BaseView to this contract's Presenter. It starts other
 * screens, shows dialogs and snackbars, and refreshes the message list, title, members and bottom
 * bar. Presenter receives user actions, activity results passed as Intents, and lifecycle calls
 * such as onResume and onPause. OnChatListener extends BaseModelListener and carries completion
 * and error callbacks, so a model can report each finished operation back to whoever implements
 * it.
 */
package net.brabevel.oitalk.chat.presenter;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.ChatReadState;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.data.ChatMode;

public class ChatContract {
	/**
	 * Every method here returns void, so the view only receives data and never hands results back
	 * through these calls.
	 */
	public interface View extends BaseView<Presenter> {
		void actionCall(String phone);
		void finished(String roomId, boolean isMoveToRoom);
		void hideSnackbar();
		/**
		 * initUi takes the whole starting state at once. updateUi, updateTitle, updateRoomName and
		 * updateBottomUi below each refresh part of that state.
		 */
		void initUi(Chatroom chatroom, String lastMessage, List<AccountContact> members, Ui ui, boolean isBlocked, boolean isNotiTalk);
		void openUrl(Uri uri);
		void openContact(String osId);
		void openFile(Uri uri, String mType);
		void openParkingPhoneSet(String number);
		void recreateActivity(Intent intent, String fromId, String fromOsId, String type, String Name, List<String> members);
		void removeNotification(int notificationId);
		void sendTextShare(String text, String imgUrl);
		void sendMapShare(_Map map, String mapUrl);
		void sendShare(List<Uri> uris, String text, boolean isVideo, boolean isFile);
		void showDownloadBox(Chat item);
		void showPrivacyToolTip(boolean isFinish);
		void showReadStateBox(List<AccountContact> members, List<ChatReadState> reads);
		void showSnackbar(String msg, Chat item, String userId);
		void showSearch();
		void showWithdrawBox(Chat item);
		void setScrollY(int v);
		void startAddMemberActivity(List<String> openIds, String createdId, String name, int requestCode);
		void startChatMessageDetailViewActivity(@NonNull Chat item);
		void startChatroomNameSettingsActivity(List<AccountContact> members, String roomName);
		void startChatroomRenameActivity(String fromId, String fromOsId, List<String> members, String roomName);
		void startGroupAgreeActivity(@NonNull Group group);
		/**
		 * Two overloads: one takes only the message, the other also a user id. The message must
		 * not be null in either.
		 */
		void startImageViewerActivity(@NonNull Chat item);
		void startImageViewerActivity(@NonNull Chat item, String userId);
		void startLiveChatActivity(String liveUrl, String urlType, String osId, String Name);
		void startLocalImageViewActivity(String url);
		void startMapDetailsActivity(String userId, _Map map);
		void startPollDetailActivity(String osId, String pollId, String name, String oId);
        /**
         * This overload takes the message itself instead of the separate ids of the variant above,
         * and the message must not be null.
         */
        void startPollDetailActivity(@NonNull Chat item);
		void startPollListActivity(String osId, String name);
        void startProfileActivity(AccountContact member);
		void startProgress(boolean isDestroy);
        void startReportActivity(String oId, String url, String userUrl, List<String> attachImages);
        void startShopMainActivity(String shopType);
        void updateShakeItem(String user, boolean isShake);
		void updateBlockMenu(boolean isNotiTalk, boolean isBlock);
		void updateBlocked(boolean isNotiTalk, boolean isBlock);
		void updateBomb(List<String> userId, List<String> isBomb);
        void updateBottomUi(Chatroom item, String type, Ui ui, boolean isTalk, boolean isTalk1);
        void updateChecked(String user, int p);
		void updateDeselected(int p);
		void updateDoNotPushUi(int p, boolean b);
		void updateItem(long user, String id);
		void updateItemRangeChangedAll();
		void updateLastItem(Chat last);
		/**
		 * updateList and updateLoadMore take the section headers together with the flat message
		 * list plus a position. Only updateList also takes a boolean flag.
		 */
		void updateList(List<SectionedRecyclerViewAdapter.Section> sections, List<Chat> items, int p, boolean b);
		void updateLoadMore(List<SectionedRecyclerViewAdapter.Section> sections, List<Chat> items, int p);
		void updateMembers(List<AccountContact> members);
		void updateMoveToDownButtonEnabled(boolean isEnabled);
		void updateMoveToUpButtonEnabled(boolean isEnabled);
		void updatePushAlertUi(boolean isPush);
		void updatePolls(List<Poll> polls);
		void updateRoomName(Chatroom item, String roomId);
		void updateRoomNameSettings(Chatroom item, List<AccountContact> members, boolean isBlocked);
		void updateSnackbar(List<String> messageIds);
		void updateTitle(Chatroom item, String roomId, ChatMode chatMode);
		void updateUi(Chatroom item, String from, List<AccountContact> members, boolean isBlocked, boolean isNotiTalk, ChatMode chatMode);
	}

	/**
	 * Only moveToUp, the is... checks, getMember, findBomb and getGroupId return a value. Every
	 * other action returns nothing, so the view learns outcomes through its own View methods.
	 */
	public interface Presenter extends BasePresenter {
		void addMember();
		void block();
		void clickChatNotiButton(ChatNotiButton button);
		void clickContact(Chat item);
		void clickFile(Chat item);
		void clickImage(Chat item);
		void clickMessage(Chat item);
		void clickNoti();
        void clickReport();
		void closeSearch();
		void clickVideo(Chat item);
		void clickSearch();
		void copy(Chat item);
		void deselect();
		void disconnect();
		void delete(Chat item);
		void download(Chat item);
		AccountContact getMember(String user);
		Chat findBomb(String roomId, String groupId);
        void leaveroom();
		void moveToDown();
		boolean moveToUp(int position);
		boolean isNotiTalk();
        boolean isGroupUseProfile();
		boolean isAlone();
        boolean isEqualsRoom(String user);
		boolean isDoNotPush();
        boolean isParty();
		boolean isScrollBottom();
        /**
         * Each on...(Intent data) method takes the data Intent of one kind of finished activity
         * result.
         */
        void onAddFile(Intent data);
        void onAddImages(Intent data);
		void onAddMap(Intent data);
        void onAddMembers(Intent data);
		void onAddVideo(Intent data);
		void onContactShare(Intent data);
		void onGroupAgree(Intent data);
		void onLoadMore(int position);
		void onParkingSettings(Intent data);
        void onPause();
		void onPollList(Intent data);
		/**
		 * Overloads BasePresenter's no-argument onResume with two flags, so an implementation must
		 * provide both.
		 */
		void onResume(boolean isRefresh, boolean isReload);
		void onRoomNameSettings(Intent data);
		void onRoomName(Intent data);
		void onUpdateProfile(Intent data);
		void readState(Chat item);
		void rename();
        void report();
        void setBomb(boolean b);
		void setChatMode(ChatMode mode);
		void setChecked(String id);
		void setEmoticon(String emoticon);
		void setKeyword(String k);
		void setScrollBottom(boolean b);
		void setScrollState(int state);
		void reqGraph(String url, String name);
		void resend(Chat id);
        void roomNameSettings();
        void search();
		void sendMessage(Spanned spanned);
	    void share(Chat item);
		void toggleDoNotPush();
		void updatePushAlert(boolean isPush);
		void withdraw(Chat item);
		void finish();
		String getGroupId();
	}

	public interface OnChatListener extends BaseModelListener {
		/**
		 * Error callbacks take a numeric code and a varargs message array, which is empty when the
		 * caller passes no text.
		 */
		void onAddFileError(int code, String... msg);
		void onBlockDone(boolean isNotiTalk);
        void onCreateChatroomDone();
		void onChatMessageDone(Chat item);
		void onChatsSyncDone();
		void onConnected(boolean b);
        void onCloseSearchDone();
		void onDeleteDone();
		void onDoNotPushDone(int p, boolean isPush);
		void onError(int code, String... msg);
		void onJoinDone();
		void onLeaveDone();
		void onLeaveRoomDone();
		/**
		 * Reports a position, a remaining count and whether more pages exist.
		 */
		void onLoadMoreDone(int p, int remain, boolean isMore);
		void onLocalImageViewer(String folderPath);
		void onLoadDone();
        void onMapShare(_Map map, String url);
		void onPushAlertDone(boolean isPush);
		void onReadStateDone(List<AccountContact> members, List<ChatReadState> reads);
        void onRecreate(Intent intent, String from, String fromOsId, String title, String type, List<String> members);
		void onRequestOiCallDone(String number);
        void onSearchDone(int p);
        void onSending();
		void onSendDone();
		void onShare(List<Uri> uris, String text, boolean isVideo, boolean isFile);
		void onSyncRoomDone();
        void onTextShare(String text, String imgUrl);
		void onUpdateBomb(List<String> user, List<String> isBomb);
		void onUpdateEmoticon();
		void onUpdateItem(long p, String userId);
		void onUpdateMember();
		void onUpdateMembers();
        void onUpdatePollsDone();
		void onWithdrawDone();
		/**
		 * Two overloads: one without arguments and one carrying message ids as a List<String>, the
		 * same type View.updateSnackbar takes.
		 */
		void onWithdrawDone(List<String> messageIds);
	}
}
