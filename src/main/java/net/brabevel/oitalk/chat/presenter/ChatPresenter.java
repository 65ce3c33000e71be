/*
 * Mediates between a chat screen (ChatContract.View) and a ChatModel: user actions coming from the
 * view are either answered directly with navigation calls on the view or forwarded to the model,
 * and the model reports results back through the OnChatListener callbacks this presenter registers
 * in its constructor. Most refresh callbacks pull the current sections and chats from the model
 * and push them to the view along with a row index to scroll to, where -1 means no scroll. The
 * view and model fields are the only shared state; onDestroy nulls both, after which isFinished()
 * turns the guarded entry points into no-ops. Opening, resuming and unblocking follow a
 * load-then-connect order: chats are loaded from the model first, the list is refreshed if
 * anything was inserted, and only then model.connect(null) is called.
 */
package net.brabevel.oitalk.chat.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.ChatReadState;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.data.ChatMode;
import net.brabevel.oitalk.chat.data.ChatModel;

public class ChatPresenter implements ChatContract.Presenter, ChatContract.OnChatListener {

    /**
     * Both references stay non-null from construction until onDestroy clears them; isFinished()
     * treats either being null as a finished presenter.
     */
    private ChatContract.View view;
    private ChatModel model;

    /**
     * Registers this presenter as the model's listener, so every model callback below is routed
     * back here.
     */
    public ChatPresenter(ChatContract.View view,
                         ChatModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    /**
     * Handles the model's answer to a notification-button tap. A non-zero result_code is an error:
     * only the Integer code -100065 produces a toast, and any other failure is dropped silently.
     * On success the result must be a Group; a type-4 button opens parking phone settings even if
     * the group is not agreed to. Other types first require group agreement, and once agreed types
     * 0 to 3 dispatch to shop, phone call, URL or a model call request.
     */
    private void onChatNotiButtonResult(ChatNotiButton chatNotiButton, int result_code, Object result) {
        if (isFinished()) {
            return;
        }

        if (result_code != 0) {
            if (result instanceof Integer) {
                if (((Integer)result) == -100065) {
                    view.showErrorToast(-100065);
                }
            }
            return;
        }

        Group group = result instanceof Group ? (Group)result : null;
        if (group == null) {
            return;
        }

        if (chatNotiButton.getTypeValue() == 4) {
            view.openParkingPhoneSet(group._id);
            return;
        }

        // The button is stored in the model before opening the agreement screen, so onGroupAgree
        // can replay the same tap once the user agrees.
        if (!group.isAgree()) {
            model.setChatNotiButton(chatNotiButton);
            view.startGroupAgreeActivity(group);
            return;
        }

        switch (chatNotiButton.getTypeValue()) {
            case 0:	view.startShopMainActivity(chatNotiButton.getValue());
                break;
            case 1:	view.actionCall(model.formattedNationalPhoneNumber(chatNotiButton.getValue()));
                break;
            case 2:	view.openUrl(model.parseUrl(chatNotiButton.getValue()));
                break;
            // The progress started here is stopped in onRequestOiCallDone (or in onError), which
            // then places the call with the returned number.
            case 3:	view.startProgress(); model.requestOiCall(chatNotiButton.getValue());
                break;
        }
    }

    /**
     * result_code is ignored; only a String result opens the contact, and any other result type,
     * including null, does nothing.
     */
    private void onContactResult(int result_code, Object result) {
        if (isFinished()) {
            return;
        }

        String value = result instanceof String ? (String)result : null;
        if (value == null) {
            return;
        }

        view.openContact(value);
    }

    /**
     * A null first result means the file is not available locally, so the download prompt is shown
     * instead. Otherwise the first result is cast to a Uri and the second to a String and both are
     * handed to the view.
     */
    private void onFileResult(Chat chat, int result_code, Object result_a, Object result_b) {
        if (isFinished()) {
            return;
        }

        if (result_a == null) {
            view.showDownloadBox(chat);
            return;
        }
        view.openFile((Uri)result_a, (String)result_b);
    }

    /**
     * Runs after loadChats finishes following an unblock. The list is refreshed only when the load
     * inserted at least one chat (count > 0), and reconnecting happens either way.
     */
    private void reconnectAfterBlock(int count) {
        if (isFinished()) {
            return;
        }

        if (count > 0) {
            onChatsSyncDone();
        }

        model.connect(null);
    }

    /**
     * Same sequence as reconnectAfterBlock, used by onResume: refresh when countInserted > 0, then
     * connect.
     */
    private void reconnectAfterResume(int countInserted) {
        if (isFinished()) {
            return;
        }

        if (countInserted > 0) {
            onChatsSyncDone();
        }

        model.connect(null);
    }

    @Override
    public void addMember() {
        if (isFinished()) {
            return;
        }

        // A blocked room cannot gain members, so the error box -100103 is shown instead of the
        // add-member screen.
        if (model.isBlocked()) {
            view.showErrorBox(-100103);
            return;
        }
        view.startAddMemberActivity(model.getIds(), model.getGroupId(), model.getGroupName(), model.getUserPolicyShownOrg());
    }

    @Override
    public void block() {
        if (isFinished()) {
            return;
        }
        model.block();
    }

    @Override
    public void clickChatNotiButton(ChatNotiButton chatNotiButton) {
        if (isFinished() || chatNotiButton == null) {
            return;
        }
        // The lambda captures the button so the asynchronous result can be matched to the button
        // that was tapped.
        model.openButton(chatNotiButton, (result_code, result) -> onChatNotiButtonResult(chatNotiButton, result_code, result));
    }

    @Override
    public void clickContact(Chat chat) {
        if (isFinished() || chat == null) {
            return;
        }
        model.openContact(chat, (result_code, result) -> onContactResult(result_code, result));
    }

    @Override
    public void clickFile(Chat chat) {
        if (isFinished()) {
            return;
        }
        model.openFile(chat, (result_code, result_a, result_b) -> onFileResult(chat, result_code, result_a, result_b));
    }

    @Override
    public void clickImage(Chat chat) {
        if (isFinished()) {
            return;
        }

        // Bomb-type chats have their bomb reset before the image viewer opens; clickMessage does
        // the same for text messages.
        if (chat.isBombType()) {
            chat.resetBomb();
        }

        view.startImageViewerActivity(chat);
    }

    @Override
    public void clickMessage(Chat chat) {
        if (isFinished()) {
            return;
        }

        // Live call traces open a live chat screen for the chat's group, with an empty string as
        // the second argument, and skip the bomb reset below.
        if (chat.isLiveCallTrace()) {
            view.startLiveChatActivity(chat.group_id, "", model.getCaller(), model.getReceiver());
            return;
        }

        if (chat.isBombType()) {
            chat.resetBomb();
        }
    }

    @Override
    public void clickNoti() {
        if (isFinished()) {
            return;
        }

        // An empty or null list does nothing, more than one poll opens the poll list, and exactly
        // one poll opens its detail screen directly, with the chat id looked up from the poll id.
        List<Poll> polls = model.getRemainedPolls();

        if (polls == null || polls.isEmpty()) {
            return;
        }

        if (polls.size() > 1) {
            view.startPollListActivity(model.getGroupId(), model.getRoomId());
            return;
        }

        Poll poll = polls.get(0);

        if (poll == null) {
            return;
        }

        view.startPollDetailActivity(model.getGroupId(), model.getRoomId(), model.findChatIdByPollId(poll.getId()),
                poll.getId());
    }

    @Override
    public void clickReport() {
        if (isFinished()) {
            return;
        }
        view.startReportActivity(model.getGroupId(), model.getAccountIdToReport(), model.getRoomId(), model.getReports());
    }

    @Override
    public void clickSearch() {
        // Searching is refused in an empty room.
        if (isFinished() || model.isEmptyRoom()) {
            return;
        }
        view.showSearch();
    }

    @Override
    public void clickVideo(Chat chat) {
        if (isFinished()) {
            return;
        }

        // A chat without msg or without a file is ignored. A file that was either uploaded from
        // this device or already downloaded opens in the viewer; otherwise the download prompt is
        // shown.
        _File file = chat.msg != null ? chat.msg.file : null;
        if (file == null) {
            return;
        }

        if (file.isUploaded() || file.isDownloaded()) {
            view.startImageViewerActivity(chat);
        }
        else {
            view.showDownloadBox(chat);
        }
    }

    @Override
    public void closeSearch() {
        if (isFinished()) {
            return;
        }

        model.closeSearch();
    }

    @Override
    public void copy(Chat chat) {
        if (isFinished() || chat == null) {
            return;
        }
        model.copyToClipboard(chat);
    }

    @Override
    public void delete(Chat chat) {
        if (isFinished()) {
            return;
        }

        model.deleteChat(chat);
    }

    @Override
    public void deselect() {
        if (isFinished()) {
            return;
        }
        // The count is read before clearReports so the view is told how many selections were
        // cleared, not the count after clearing.
        int size = model.getReportCount();
        model.clearReports();
        view.updateDeselected(size);
    }

    @Override
    public void disconnect() {
        if (isFinished()) {
            return;
        }
        Debug.trace("**** chat disconnect");
        model.closeChatProtHandler(null);
    }

    @Override
    public void download(Chat chat) {
        if (isFinished()) {
            return;
        }
        model.download(chat);
    }

    /**
     * Plain queries such as this one skip the isFinished guard and instead return a neutral
     * default (null, "" or false) once the model is gone, so they stay callable after onDestroy.
     */
    @Override
    public Chat findBomb(String chat_id, String bomb_id) {
        return model != null ? model.findBomb(chat_id, bomb_id) : null;
    }

    /**
     * disconnect and view.finished both read the model, so they must run before onDestroy nulls
     * it. A second call returns at the guard because isFinished() is then true.
     */
    @Override
    public void finish() {
        if (isFinished()) {
            return;
        }
        disconnect();
        view.finished(model.getGroupId(), model.isForcedChangeOfGroup());
        onDestroy();
    }

    @Override
    public String getGroupId() {
        return model != null ? model.getGroupId() : "";
    }

    @Override
    public AccountContact getMember(String _id) {
        return model != null ? model.getMember(_id) : null;
    }

    @Override
    public boolean isAlone() {
        return model != null && model.isAlone();
    }

    @Override
    public boolean isDoNotPush() {
        return model != null && model.isDoNotPushNotiTalk();
    }

    @Override
    public boolean isEqualsRoom(String room_id) {
        return model != null && model.isEqualsRoom(room_id);
    }

    @Override
    public boolean isFinished() {
        return (model == null || view == null);
    }

    @Override
    public boolean isGroupUseProfile() {
        return model != null && model.isGroupUseProfile();
    }

    @Override
    public boolean isNotiTalk() {
        return model != null && model.isNotiTalk();
    }

    @Override
    public boolean isParty() {
        return model != null && model.isParty();
    }

    @Override
    public boolean isScrollBottom() {
        return model != null && model.isScrollBottom();
    }

    @Override
    public void leaveroom() {
        if (isFinished()) {
            return;
        }

        // An empty room has nothing to leave on the server side, so completion is reported at
        // once, which stops progress and finishes the screen.
        if (model.isEmptyRoom()) {
            onLeaveRoomDone();
            return;
        }

        view.startProgress();
        model.leaveroom();
    }

    @Override
    public void moveToDown() {
        if (isFinished()) {
            return;
        }

        // Steps to the next search hit. An empty id means there is no further hit, so the down
        // button is disabled and the error toast -100101 is shown. Otherwise both buttons are
        // enabled and the hit is highlighted with the shake flag false.
        String current_id = model.getNextId();

        if (Utils.isEmpty(current_id)) {
            view.updateMoveToDownButtonEnabled(false);
            view.showErrorToast(-100101);
            return;
        }

        view.updateMoveToUpButtonEnabled(true);
        view.updateMoveToDownButtonEnabled(true);
        view.updateShakeItem(current_id, false);
    }

    /**
     * Steps to the previous search hit and returns true only when a page load from the model was
     * started. A hit already in the loaded chats is highlighted at once and false is returned.
     * Otherwise progress starts and model.moveToUp loads page_size more chats, and onLoadMoreDone
     * later highlights the current id because move_to_up is set.
     */
    @Override
    public boolean moveToUp(int page_size) {
        if (isFinished()) {
            return false;
        }

        String current_id = model.getPrevId();

        if (Utils.isEmpty(current_id)) {
            view.updateMoveToUpButtonEnabled(false);
            view.showErrorToast(-100101);
            return false;
        }

        if (model.isChatContain(current_id)) {
            view.updateMoveToUpButtonEnabled(true);
            view.updateMoveToDownButtonEnabled(true);
            view.updateShakeItem(current_id, true);
            return false;
        }

        view.startProgress(true);
        model.moveToUp(current_id, page_size);
        return true;
    }

    @Override
    public void onAddFile(Intent data) {
        if (isFinished()) {
            return;
        }
        model.addFile(data);
    }

    @Override
    public void onAddFileError(int error_id, String... args) {
        if (isFinished()) {
            return;
        }
        view.showErrorBox(error_id, args);
    }

    @Override
    public void onAddImages(Intent data) {
        if (isFinished()) {
            return;
        }
        model.addImages(data);
    }

    @Override
    public void onAddMap(Intent data) {
        if (isFinished()) {
            return;
        }
        model.addMap(data);
    }

    @Override
    public void onAddMembers(Intent data) {
        // A null intent, for example from a cancelled picker, is ignored rather than passed to the
        // model.
        if (isFinished() || data == null) {
            return;
        }

        model.addMembers(data);
    }

    @Override
    public void onAddVideo(Intent data) {
        if (isFinished()) {
            return;
        }
        model.addVideo(data);
    }

    @Override
    public void onBlockDone(boolean blocked) {
        if (isFinished()) {
            return;
        }

        // The view receives the menu visibility together with the new state. Blocking disconnects;
        // unblocking reloads chats and then reconnects through reconnectAfterBlock.
        view.updateBlocked(model.isBlockMenuVisible(), blocked);

        if (blocked) {
            disconnect();
        }
        else {
            model.loadChats(count -> reconnectAfterBlock(count));
        }
    }

    @Override
    public void onChatMessageDone(Chat chat) {
        if (isFinished()) {
            return;
        }

        // The scroll index counts each section as one extra row, so it points at the last row. For
        // example, 10 chats in 2 sections give 10 + 2 - 1 = 11. When the user has scrolled away
        // from the bottom, -1 keeps the current position.
        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        int last_index = model.isScrollBottom() ? list.size() + sections.size() - 1 : -1;
        view.updateList(sections, list, last_index, false);

        // A snackbar preview is shown only when the list is not at the bottom and the chat is from
        // another member and is not a system message. A null chat, as passed by setBomb and
        // onUpdateBomb, never shows one. chat.msg must be non-null here because its emoticon is
        // read.
        if (!model.isScrollBottom() && chat != null && !chat.isSelf() && !chat.isSystemMessage()) {
            view.showSnackbar(model.getMemberThumbUrl(chat.creator_id), chat, model.getEmoticonPath(chat.msg.emoticon));
        }
    }

    @Override
    public void onChatsSyncDone() {
        if (isFinished()) {
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        // By default the list scrolls to its last row. If the model asks for the unread marker to
        // be added from here, that request is consumed (reset to false) and bottom scrolling is
        // turned off, so the list stays where the marker appears.
        int last_index = list.size() + sections.size() - 1;

        if (model.isAddSysUnreadMessageFromHere()) {
            model.setAddSysUnreadMessageFromHere(false);
            model.setScrollBottom(false);
            last_index = -1;
        }

        Debug.trace("**** onChatsSyncDone()");

        view.updateList(sections, list, model.isScrollBottom() ? last_index : -1, false);
        view.updatePolls(model.getRemainedPolls());
    }

    @Override
    public void onCloseSearchDone() {
        if (isFinished()) {
            return;
        }

        view.updateItemRangeChangedAll();
    }

    @Override
    public void onConnected(boolean reconnecting) {
        if (isFinished()) {
            return;
        }

        // Both branches refresh the notification, header UI and polls first. When reconnecting is
        // false the items are just redrawn; when it is true the model is asked to sync chats.
        view.removeNotification(model.getNotificationId());
        view.updateUi(model.getChatroom(), model.getChatroomName(), model.getMembers(), model.isBlockMenuVisible(),
                model.isBlocked(), model.getChatMode());
        view.updatePolls(model.getRemainedPolls());

        if (!reconnecting) {
            Debug.trace("**** chat diconnected");
            view.updateItem(-1L, "");
            return;
        }

        Debug.trace("**** chat connected");
        model.syncChats();
    }

    @Override
    public void onContactShare(Intent data) {
        if (isFinished()) {
            return;
        }

        model.contactShare(data);
    }

    @Override
    public void onCreateChatroomDone() {
        if (isFinished()) {
            return;
        }
        // The room-name settings are cleared (nulls and false) now that the chatroom exists,
        // before the full UI refresh.
        view.updateRoomNameSettings(null, null, false);
        view.updateUi(model.getChatroom(), model.getChatroomName(), model.getMembers(), model.isBlockMenuVisible(),
                model.isBlocked(), model.getChatMode());
    }

    @Override
    public void onDeleteDone() {
        if (isFinished()) {
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        view.updateList(sections, list, -1, false);
    }

    /**
     * Has no isFinished guard, so it can run more than once: uninit is called only while a model
     * is still held. Nulling both fields afterwards ends the presenter.
     */
    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }

    @Override
    public void onDoNotPushDone(int notification_id, boolean disabled) {
        if (isFinished()) {
            return;
        }
        view.updateDoNotPushUi(notification_id, disabled);
    }

    @Override
    public void onError(int error_id) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showErrorBox(error_id);

        // For error -3002 the blocked UI is refreshed with model.isBlocked() passed as both
        // arguments.
        if (error_id == -3002) {
            view.updateBlocked(model.isBlocked(), model.isBlocked());
        }
    }

    @Override
    public void onError(int error_id, String... args) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showErrorBox(error_id, args);

        if (error_id == -3002) {
            view.updateBlocked(model.isBlocked(), model.isBlocked());
        }
    }

    @Override
    public void onGroupAgree(Intent data) {
        if (isFinished()) {
            return;
        }

        // The replayed tap goes through clickChatNotiButton again, which now finds the group
        // agreed. The stored button is cleared whether or not the user agreed, so it cannot be
        // replayed later.
        if (data != null && model.getIntentBoolean(data, "agree")) {
            clickChatNotiButton(model.getChatNotiButton());
        }

        model.setChatNotiButton(null);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }
        Debug.trace("*** chat onInitDone");
        view.removeNotification(model.getNotificationId());
        view.initUi(model.getChatroom(), model.getChatroomName(), model.getMembers(), model.getUi(), model.isBlockMenuVisible(),
                model.isBlocked());
    }

    @Override
    public void onJoinDone() {
        if (isFinished()) {
            return;
        }
        onUpdateMembers();
    }

    @Override
    public void onLeaveDone() {
        if (isFinished()) {
            return;
        }

        onUpdateMembers();
        // Members are refreshed before the list, and the list is redrawn without scrolling.
        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        view.updateList(sections, list, -1, false);
    }

    @Override
    public void onLeaveRoomDone() {
        if (isFinished()) {
            return;
        }
        // finish runs only after the view has stopped the progress with this id, through the
        // callback.
        view.stopProgress(model.getProgressId(), () -> finish());
    }

    @Override
    public void onLoadDone() {
        if (isFinished()) {
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        int index;

        Debug.trace("**** onLoadDone()");

        // When the model's system message is "client", the list scrolls to that message instead of
        // the bottom, and bottom scrolling is switched off. The counter is incremented before each
        // check, so it ends one past the matching chat's 0-based position; a match at position 4
        // gives 5. With no match it ends at list.size(). This index does not count section rows.
        if (model.isEqualsSysMessage("client")) {
            index = 0;

            for (Chat chat: list) {
                index ++;

                if (chat.isSystemMessage() && "client".equals(chat.msg.sys.event)) {
                    break;
                }
            }

            model.setScrollBottom(false);
            view.updateList(sections, list, index, true);
        }
        else {
            index = list.size() + sections.size() - 1;
            view.updateList(sections, list, index, false);
        }

        view.updatePolls(model.getRemainedPolls());
    }

    @Override
    public void onLoadMore(int prev_page_size) {
        if (isFinished()) {
            return;
        }
        model.loadPrevChatFromDB(prev_page_size);
    }

    @Override
    public void onLoadMoreDone(int next_page_size, int count_inserted, boolean move_to_up) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        // Nothing inserted means the top was reached, so the view gets nulls and 0.
        if (count_inserted <= 0) {
            view.updateLoadMore(null, null, 0);
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> section = model.getSections();
        List<Chat> list = model.getChats(section);
        // Keeps the viewport near the rows that were visible before the older page was prepended.
        // For example, 50 chats, 3 sections and next_page_size 20 give 50 + 3 - 20 = 33.
        int last_index = list.size() + section.size() - next_page_size;
        view.updateLoadMore(section, list, last_index);

        if (move_to_up) {
            view.updateShakeItem(model.getCurrentId(), true);
        }
    }

    @Override
    public void onLocalImageViewer(String path) {
        if (isFinished()) {
            return;
        }
        view.startLocalImageViewActivity(path);
    }

    @Override
    public void onMapShare(_Map map, String uri) {
        if (isFinished()) {
            return;
        }
        view.sendMapShare(map, uri);
    }

    @Override
    public void onParkingSettings(Intent data) {
        if (isFinished()) {
            return;
        }
        model.parkingSettings(data);
    }

    @Override
    public void onPause() {
        if (isFinished()) {
            return;
        }

        // The pause flag is set before disconnecting; onResume later overwrites it with its
        // reconnect argument.
        model.setPause(true);
        disconnect();
    }

    @Override
    public void onPollList(Intent data) {
        if (isFinished()) {
            return;
        }
        model.getChatroomPolls(model.getGroupId(), model.getRoomId());
    }

    @Override
    public void onPushAlertDone(boolean enabled) {
        if (isFinished()) {
            return;
        }
        view.updatePushAlertUi(enabled);
    }

    @Override
    public void onReadStateDone(List<AccountContact> contacts, List<ChatReadState> chatReadStates) {
        if (isFinished()) {
            return;
        }

        view.showReadStateBox(contacts, chatReadStates);
    }

    @Override
    public void onRecreate(Intent data, String room_id, String group_id, String room_name, String creator_id, List<String> ids) {
        if (isFinished()) {
            return;
        }

        view.recreateActivity(data, room_id, group_id, room_name, creator_id, ids);
    }

    @Override
    public void onRequestOiCallDone(String phone_number) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.actionCall(phone_number);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onResume(boolean reconnect, boolean disconnect) {
        if (isFinished()) {
            return;
        }

        // The pause flag takes the reconnect value. Chats are reloaded and the connection reopened
        // only for a normal resume: reconnect false, not a restart, the same chatroom, a non-empty
        // room and initialization finished. A true disconnect flag then skips the reload entirely.
        model.setPause(reconnect);

        if (reconnect == false &&
                model.isRestart() == false &&
                !model.isChatroomChanged() &&
                !model.isEmptyRoom() &&
                !model.isInitializing()) {
            if (disconnect) {
                return;
            }

            view.removeNotification(model.getNotificationId());
            // reconnectAfterResume refreshes the list only if the load inserted chats, and then
            // connects.
            model.loadChats(count -> reconnectAfterResume(count));
        }
    }

    @Override
    public void onRoomName(Intent data) {
        if (isFinished()) {
            return;
        }

        model.setEditRoomName(data);
        view.updateRoomName(model.getChatroom(), model.getChatroomName());
    }

    @Override
    public void onRoomNameSettings(Intent data) {
        // Unlike onRoomName, a null intent is ignored here.
        if (isFinished() || data == null) {
            return;
        }

        model.setEditRoomName(data);
        view.updateRoomNameSettings(model.getChatroom(), model.getMembers(), true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(outState);
    }

    @Override
    public void onSearchDone(int count) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        // A negative count is treated as a failed search: both navigation buttons are disabled,
        // the toast -100101 is shown and all items are redrawn. A count of 0 redraws the list
        // without scrolling and also leaves both buttons disabled. A positive count scrolls to the
        // last row if the list is at the bottom and highlights the current hit.
        if (count < 0) {
            view.updateMoveToUpButtonEnabled(false);
            view.updateMoveToDownButtonEnabled(false);
            view.showErrorToast(-100101);
            view.updateItemRangeChangedAll();
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        int last_index = count > 0 ? list.size() + sections.size() - 1 : -1;
        view.updateList(sections, list, model.isScrollBottom() ? last_index : -1, false);

        if (count > 0) {
            view.updateShakeItem(model.getCurrentId(), true);
        }

        view.updateMoveToUpButtonEnabled(count > 0);
        view.updateMoveToDownButtonEnabled(count > 0 ? true : false);
    }

    @Override
    public void onSendDone() {
        if (isFinished()) {
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        view.updateList(sections, list, -1, false);
    }

    @Override
    public void onSending() {
        if (isFinished()) {
            return;
        }
        List<SectionedRecyclerViewAdapter.Section> sections = model.getSections();
        List<Chat> list = model.getChats(sections);
        // A message being sent always forces the list to the last row. Scroll-bottom is set
        // afterwards so later arrivals in onChatMessageDone keep following the bottom.
        int last_index = list.size() + sections.size() - 1;
        view.updateList(sections, list, last_index, false);
        view.setScrollY(0);
        model.setScrollBottom(true);
    }

    @Override
    public void onShare(List<Uri> list, String chatroom_name, boolean no_noti, boolean from_aos) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.sendShare(list, chatroom_name, no_noti, from_aos);
    }

    @Override
    public void onStart(Intent data) {
        if (isFinished()) {
            return;
        }

        model.init(data);
    }

    @Override
    public void onSyncRoomDone() {
        if (isFinished()) {
            return;
        }
        Debug.trace("*** chat onSyncRoomDone");
        view.updateBottomUi(model.getChatroom(), model.getChatroomName(), model.getUi(), model.isBlockMenuVisible(), model.isBlocked());
        view.updatePolls(model.getRemainedPolls());
    }

    @Override
    public void onTextShare(String subject, String uri) {
        if (isFinished()) {
            return;
        }
        view.sendTextShare(subject, uri);
    }

    @Override
    public void onUpdateBomb(List<String> list_bomb_refresh, List<String> list_bomb_updated) {
        Debug.trace("**** onUpdateBomb");
        if (isFinished()) {
            return;
        }

        // Both lists must be non-null. A refresh-only change, with some refreshed ids and no
        // updated ones, is applied item by item. Any other combination rebuilds the whole list
        // through onChatMessageDone(null), which never shows a snackbar.
        if (!list_bomb_refresh.isEmpty() && list_bomb_updated.isEmpty()) {
            view.updateBomb(list_bomb_refresh, list_bomb_updated);
            return;
        }

        onChatMessageDone(null);
    }

    @Override
    public void onUpdateEmoticon() {
        if (isFinished()) {
            return;
        }
        view.updateItem(-1L, "");
    }

    @Override
    public void onUpdateItem(long item_id, String file_name) {
        if (isFinished()) {
            return;
        }
        view.updateItem(item_id, file_name);
    }

    @Override
    public void onUpdateMember() {
        if (isFinished()) {
            return;
        }
        view.updateMembers(model.getMembers());
    }

    @Override
    public void onUpdateMembers() {
        if (isFinished()) {
            return;
        }
        Debug.trace("*** chat onUpdateMembers");
        view.updateUi(model.getChatroom(), model.getChatroomName(), model.getMembers(), model.isBlockMenuVisible(),
                model.isBlocked(), model.getChatMode());
    }

    @Override
    public void onUpdatePollsDone() {
        if (isFinished()) {
            return;
        }
        view.updatePolls(model.getRemainedPolls());
    }

    @Override
    public void onUpdateProfile(Intent data) {
        if (isFinished()) {
            return;
        }

        // A null intent only redraws the current members; otherwise the model applies the profile
        // change from the intent.
        if (data == null) {
            view.updateMembers(model.getMembers());
            return;
        }

        model.updateMember(data);
    }

    @Override
    public void onWithdrawDone() {
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void onWithdrawDone(List<String> chat_ids) {
        if (isFinished() || chat_ids == null || chat_ids.isEmpty()) {
            return;
        }

        // Withdrawn chats are reported to the snackbar only while the user is away from the
        // bottom, since that is the only case where the snackbar may be showing.
        if (!model.isScrollBottom()) {
            view.updateSnackbar(chat_ids);
        }
    }

    @Override
    public void readState(Chat chat) {
        if (isFinished()) {
            return;
        }

        // Nothing happens when the model does not allow showing read members; otherwise the result
        // arrives in onReadStateDone.
        if (model.isShowChatReadMember()) {
            model.getReadState(chat._id);
        }
    }

    @Override
    public void rename() {
        if (isFinished()) {
            return;
        }

        view.startChatroomRenameActivity(model.getGroupId(), model.getRoomId(), model.getIds(), model.getChatroomName());
    }

    @Override
    public void report() {
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void reqGraph(String graph_start, String graph_end) {
        if (isFinished()) {
            return;
        }
        model.reqGraph(graph_start, graph_end);
    }

    @Override
    public void resend(Chat chat) {
        if (isFinished()) {
            return;
        }
        model.resend(chat);
    }

    @Override
    public void roomNameSettings() {
        if (isFinished()) {
            return;
        }

        view.startChatroomNameSettingsActivity(model.getMembers(20), model.getEditRoomName());
    }

    @Override
    public void search() {
        if (isFinished()) {
            return;
        }

        // Progress is shown only for a non-empty keyword, but model.search runs in both cases, and
        // onSearchDone stops the progress.
        if (!model.isEmptyKeyword()) {
            view.startProgress(true);
        }

        model.search();
    }

    @Override
    public void sendMessage(Spanned comments) {
        if (isFinished()) {
            return;
        }
        model.sendMessage(comments, null);
    }

    @Override
    public void setBomb(boolean enabled) {
        if (isFinished()) {
            return;
        }

        // The privacy tooltip appears only when bomb mode is turned on and the tooltip has not
        // been read yet. The list is then rebuilt so chats reflect the new mode.
        view.showPrivacyToolTip(enabled && !model.isReadPrivacyToolTip());
        model.setBomb(enabled);
        onChatMessageDone(null);
    }

    @Override
    public void setChatMode(ChatMode chatMode) {
        if (isFinished()) {
            return;
        }
        model.setChatMode(chatMode);
        view.updateTitle(model.getChatroom(), model.getChatroomName(), chatMode);
    }

    @Override
    public void setChecked(String chat_id) {
        if (isFinished()) {
            return;
        }

        // A return value of 0 from addReport means the chat was not added, which is reported with
        // the toast -100096; any other value updates the check mark and the count.
        if (model.addReport(chat_id) != 0) {
            view.updateChecked(chat_id, model.getReportCount());
        }
        else {
            view.showErrorToast(-100096);
        }
    }

    @Override
    public void setEmoticon(String emoticon) {
        if (isFinished()) {
            return;
        }
        model.setEmoticon(emoticon);
    }

    @Override
    public void setKeyword(String keyword) {
        if (isFinished()) {
            return;
        }

        model.setKeyword(keyword);
    }

    @Override
    public void setProgressId(int progress_id) {
        if (isFinished()) {
            return;
        }
        model.setProgressId(progress_id);
    }

    @Override
    public void setScrollBottom(boolean scroll_bottom) {
        if (isFinished()) {
            return;
        }

        model.setScrollBottom(scroll_bottom);

        // Returning to the bottom resets the scroll offset and hides the new-message snackbar;
        // leaving the bottom changes only the flag.
        if (scroll_bottom) {
            view.setScrollY(0);
            view.hideSnackbar();
        }
    }

    @Override
    public void setScrollState(int new_state) {
        if (isFinished()) {
            return;
        }

        // 0: the list is idle
        if (new_state == 0) {
            // The bomb timer is restarted with a 0L argument when scrolling stops and is stopped
            // during any other scroll state, so it runs only while the list is idle.
            model.startBombTimer(0L);
        }
        else {
            model.stopBombTimer();
        }
    }

    @Override
    public void share(Chat chat) {
        if (isFinished() || chat == null) {
            return;
        }

        // Progress is shown only when the model reports that sharing started; onShare stops it.
        if (model.share(chat)) {
            view.startProgress();
        }
    }

    @Override
    public void toggleDoNotPush() {
        if (isFinished()) {
            return;
        }
        model.putDoNotPushNotiTalk();
    }

    @Override
    public void updatePushAlert(boolean disabled) {
        if (isFinished()) {
            return;
        }
        model.updatePushAlert(disabled);
    }

    @Override
    public void withdraw(Chat chat) {
        if (isFinished() || chat == null) {
            return;
        }

        model.withdraw(chat);
    }
}
