/*
 * Presenter for a notification-talk screen that relays view events to a NotiTalkModel and turns
 * the model's completion callbacks into view updates. The constructor registers the presenter as
 * the model's listener, so model work started here returns through the on...Done methods. Those
 * methods read the model's current dates, talks, polls and cars and push them to the view. Most
 * methods first call isFinished and return early, so once onDestroy has cleared the model and
 * view, late callbacks and clicks do nothing. Group loading and shared-file saving report back
 * through lambdas instead of the listener.
 */
package net.brabevel.oitalk.chat.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.data.NotiTalkModel;

public class NotiTalkPresenter implements NotiTalkContract.Presenter, NotiTalkContract.OnNotiTalkListener {

    /**
     * Cleared by onDestroy; isFinished treats a null view or model as a finished screen.
     */
    private NotiTalkContract.View view;
    private NotiTalkModel model;

    public NotiTalkPresenter(NotiTalkContract.View view, NotiTalkModel model) {
        this.view = view;
        this.model = model;
        // Without this registration none of the on...Done callbacks below would reach the
        // presenter, so the model passed in must not be null.
        this.model.setListener(this);
    }

    @Override
    public void onScrolled(LinearLayoutManager linearLayoutManager) {
    }

    @Override
    public void onScrollEnd(boolean scrollEnd) {
        if (isFinished()) {
            return;
        }

        // The stored flag is what onSyncDone and onPrevLoadDone later pass on to setItems.
        model.setScrollEnd(scrollEnd);

        if (scrollEnd) {
            view.showSnackBar(null, false);
        }
    }

    @Override
    public void onResume(boolean fromBackgroud) {
        if (isFinished()) {
            return;
        }

        // The pause flag takes the fromBackgroud value here, while onPause always sets it to true,
        // so a plain resume clears it before messages are reloaded.
        model.setPause(fromBackgroud);
        model.loadMessages();
    }

    @Override
    public void onPause() {
        if (isFinished()) {
            return;
        }
        model.setPause(true);
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        // The progress indicator to stop is the one whose id was stored earlier through
        // setProgressId.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    @Override
    public boolean isEquals(String loadedRoomId, String currentRoomId) {
        return model != null && model.isEquals(loadedRoomId, currentRoomId);
    }

    @Override
    public String getCurrentRoomId() {
        return model != null ? model.getRoomId() : "";
    }

    @Override
    public void onLoadDone() {
        if (isFinished()) {
            return;
        }

        // Dates are read first because getTalks takes them as its argument, and the same list goes
        // to the view so sections and talks stay consistent.
        List<SectionedRecyclerViewAdapter.Section> dates = model.getDates();

        view.updateUi(dates, model.getTalks(dates), model.getCars(), model.getPolls(), model.getNationalSafePhoneNumber());
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.initUi(model.getTitle(), model.getGroupName(), model.isActionMenuVisible(), model.getNationalSafePhoneNumber(), model.getCar(), model.getPolls(), model.unread());
    }

    @Override
    public void onReadAllDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        List<SectionedRecyclerViewAdapter.Section> dates = model.getDates();
        view.setItems(dates, model.getTalks(dates), model.getPolls(), false, false, false);
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        List<SectionedRecyclerViewAdapter.Section> dates = model.getDates();
        List<Chat> talks = model.getTalks(dates);

        Debug.trace("**** sync done size = " + (dates.size() + talks.size()));

        // The request-point flag is handed to the view once and then cleared, so it affects only
        // the sync that follows the request.
        view.setItems(dates, talks, model.getPolls(), model.isReqPoint(), model.isScrollEnd(), false);

        model.setReqPoint(false);
    }

    @Override
    public void onPrevLoadDone() {
        if (isFinished()) {
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> dates = model.getDates();

        // Unlike a sync, this path stops no progress and always passes false for the request-point
        // flag.
        view.setItems(dates, model.getTalks(dates), model.getPolls(), false, model.isScrollEnd(), true);
    }

    @Override
    public void onChangeDriverDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        view.showCarList(model.getNationalSafePhoneNumber(), model.getCars());
    }

    @Override
    public void onGetCarListDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showCarList(model.getNationalSafePhoneNumber(), model.getCars());
    }

    @Override
    public void onDeleteDone(String roomId) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        List<SectionedRecyclerViewAdapter.Section> dates = model.getDates();
        List<Chat> talks = model.getTalks(dates);

        Debug.trace("**** delete done size = " + (dates.size() + talks.size()));

        view.removeItem(dates, talks, roomId);
    }

    @Override
    public void onDriverSelectResult(Intent data) {
        if (isFinished()) {
            return;
        }

        // Progress starts only when changeDriver accepts the result; onChangeDriverDone then stops
        // it and shows the refreshed car list.
        if (model.changeDriver(data)) {
            view.startProgress();
        }
    }

    @Override
    public void onParkingSettingResult(Intent data) {
        if (isFinished()) {
            return;
        }

        view.startProgress();
        model.refreshGarList();
    }

    @Override
    public void onSearchDone(int index) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        // A negative index disables both move buttons, shows an error toast and refreshes every
        // row, leaving the list contents unchanged.
        if (index < 0) {
            view.updateMoveToUpButtonEnabled(false);
            view.updateMoveToDownButtonEnabled(false);
            view.showErrorToast(-100101);

            view.updateItemRangeChangedAll();
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> dates = model.getDates();
        List<Chat> talks = model.getTalks(dates);

        // With index above zero the target is the last combined row, for example 3 date sections
        // plus 20 talks gives 22; an index of exactly 0 keeps -1 and leaves both move buttons
        // disabled.
        int seqIndex = -1;
        if (index > 0) {
            seqIndex = dates.size() + talks.size() - 1;
        }
        view.updateList(dates, talks, seqIndex);
        if (index > 0) {
            view.updateShakeItem(model.getCurrentId(), true);
        }
        view.updateMoveToUpButtonEnabled(index > 0);
        view.updateMoveToDownButtonEnabled(index > 0);

    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    @Override
    public void search() {
        if (isFinished()) {
            return;
        }

        // An empty keyword still reaches model.search, but without a progress indicator.
        if (!model.isEmptyKeyword()) {
            view.startProgress(true);
        }

        model.search();
    }

    @Override
    public void setKeyword(String keyword) {
        if (isFinished()) {
            return;
        }
        model.setKeyword(keyword);
    }

    @Override
    public void closeSearch() {
        if (isFinished()) {
            return;
        }
        model.closeSearch();
    }

    @Override
    public void onCloseSearchDone() {
        if (isFinished()) {
            return;
        }

        // Closing search shows the car list again only for parking-phone talks; every row is
        // refreshed in either case.
        if (model.isTalkParkingPhone()) {
            view.showCarList(model.getNationalSafePhoneNumber(), model.getCars());
        }

        view.updateItemRangeChangedAll();
    }

    @Override
    public boolean moveToUp(int progressId) {
        if (isFinished()) {
            return false;
        }

        // Returns true only when the previous match has to be loaded by the model; if it is
        // already in the list it is highlighted in place and false is returned.
        String id = model.getPrevId();

        if (Utils.isEmpty(id)) {
            view.updateMoveToUpButtonEnabled(false);
            view.showErrorToast(-100101);
            return false;
        }

        // The up and down buttons are both re-enabled here because a match exists on each side of
        // a middle result.
        if (model.isChatContain(id)) {
            view.updateMoveToUpButtonEnabled(true);
            view.updateMoveToDownButtonEnabled(true);
            view.updateShakeItem(id, true);
            return false;
        }

        view.startProgress(true);
        model.moveToUp(id, progressId);

        return true;
    }

    @Override
    public void moveToDown() {
        if (isFinished()) {
            return;
        }

        // Unlike moveToUp, moving down never asks the model to load anything; it only highlights
        // the next id with false as the second argument.
        String id = model.getNextId();

        if (Utils.isEmpty(id)) {
            view.updateMoveToDownButtonEnabled(false);
            view.showErrorToast(-100101);
            return;
        }

        view.updateMoveToUpButtonEnabled(true);
        view.updateMoveToDownButtonEnabled(true);

        view.updateShakeItem(id, false);
    }

    @Override
    public void toDelete(Chat item) {
        if (isFinished()) {
            return;
        }

        model.deleteNotiTalk(item);
    }

    @Override
    public void toCopy(Chat item) {
        if (isFinished()) {
            return;
        }

        model.copyToClipboard(item);
    }

    @Override
    public void addTalks() {
        if (isFinished()) {
            return;
        }

        model.addTalks();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(outState);
    }

    @Override
    public void onOiCallDone(String number) {
        if (isFinished()) {
            return;
        }

        view.actionCall(number);
    }

    @Override
    public void loadPrevMessages() {
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onFinish() {
        if (isFinished()) {
            return;
        }

        // The group id, tab type and refresh flag from the model are handed to the main screen.
        view.startMainActivity(model.getGroupId(), model.getTabType(), model.isRefresh());
    }

    @Override
    public void onLoadMore(int progressId) {
        if (isFinished()) {
            return;
        }

        model.loadPrevMessages(progressId);
    }

    @Override
    public void onLoadMoreDone(int prevCount, int count, boolean moveTo) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        // A zero or negative count clears the load-more state and skips reading the model.
        if (count <= 0) {
            view.updateLoadMore(null, null, 0);
            return;
        }

        List<SectionedRecyclerViewAdapter.Section> dates = model.getDates();
        List<Chat> chats = model.getTalks(dates);

        // The position is the new combined row count minus the count before loading, for example 2
        // dates plus 48 chats with prevCount 30 gives 20.
        int seqIndex = chats.size() + dates.size() - prevCount;

        view.updateLoadMore(dates, chats, seqIndex);

        if (moveTo) {
            view.updateShakeItem(model.getCurrentId(), true);
        }
    }

    @Override
    public void clickParkingSettings() {
        if (isFinished()) {
            return;
        }

        view.startParkingSettingsActivity(model.getGroupId());
    }

    @Override
    public void clickInfo() {
        if (isFinished()) {
            return;
        }

        view.startGuideActivity(model.getGuideUrl());
    }

    @Override
    public void clickImage(Chat item) {
        if (isFinished()) {
            return;
        }

        // A null item is ignored silently, while a missing image, message or file shows the same
        // error toast.
        if(item == null){
            return;
        }

        if(!item.isExistImage()){
            view.showErrorToast(-100056);
            return;
        }

        if(item.msg == null || item.msg.file == null){
            view.showErrorToast(-100056);
            return;
        }

        String groupId = model.getChatRoomGroupId();
        String roomId = model.getRoomId();
        String type = item.type;
        String chatId = item._id;

        view.startImageViewerActivity(groupId, roomId, type, chatId);
    }

    @Override
    public void clickPoll(Chat item) {
        if (isFinished()) {
            return;
        }

        // An item without a message passes an empty poll id.
        view.startPollDetailActivity(model.getGroupId(), model.getRoomId(), item._id, item.msg != null ? item.msg.getPollId() : "");
    }

    @Override
    public void clickHeadUp() {
        if (isFinished()) {
            return;
        }
        List<Poll> polls = model.getPolls();
        // A null poll list does nothing and more than one poll opens the list screen; otherwise
        // the first poll is used.
        if (polls == null) {
            return;
        }
        if (polls.size() > 1) {
            view.startPollListActivity(model.getGroupId(), model.getRoomId());
            return;
        }

        Poll poll;
        try {
            poll = polls.get(0);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            poll = model.getPoll();
        }

        if (poll == null) {
            return;
        }

        view.startPollDetailActivity(model.getGroupId(), model.getRoomId(), model.findChatIdFromPoll(poll.getId()), poll.getId());
    }

    @Override
    public void onGroupAgreeResult(Intent intent) {
        if (isFinished()) {
            return;
        }

        // Only a result whose "agree" extra is true continues; the button stored by clickButton is
        // replayed below.
        if (!model.getIntentBoolean(intent, "agree")) {
            return;
        }

        // The model's group was read before the agreement, so it is read again before the replay.
        ChatNotiButton button = model.getTempChatNotiButton();
        model.getGroup((result, data) -> handleGroupResult(button, result, data));
        model.setTempChatNotiButton(null);
    }

    @Override
    public void clickButton(ChatNotiButton item) {
        if (isFinished()) {
            return;
        }

        // Button handling needs a loaded group; when none is loaded the request goes through
        // handleGroupResult, which calls this method again.
        Group group = model.getGroup();
        if (group == null) {
            // load the group first; the click is retried once it arrives
            model.getGroup((result, data) -> handleGroupResult(item, result, data));
            return;
        }

        // Type 4 is handled before the agreement check, so it works even when the group has not
        // agreed.
        if (item.getTypeValue() == 4) {
            view.actionParkingPhoneSetting(group._id); // parkingphone 설정
            return;
        }

        if (group == null || !group.isAgree()) {
            // The pending button is kept in the model until onGroupAgreeResult replays it after
            // the agreement screen returns.
            model.setTempChatNotiButton(item);
            view.startGroupAgreeActivity(group);
            return;
        }

        // Type values other than 0 to 3 fall through the switch with no action.
        switch (item.getTypeValue()) {
            case 0: //매장 바로가기
                view.showShopMenu(item.getValue());
                break;
            case 1: //전화걸기
                String number = model.getNationalPhoneNumber(item.getValue());
                view.actionCall(number);
                break;
            case 3: //parkingphone 공개전화
                model.requestParkingPhoneCall(item.getValue());
                break;
            case 2:  //url
                view.actionUrl(item.getValue());
                break;
        }
    }

    @Override
    public void clickShare(Chat item) {
        if (isFinished()) {
            return;
        }

        if (model.isInvalidFile(item)) {
            view.showErrorBox(-100063);
            return;
        }

        view.startProgress();
        // The callback stops the progress started above and decides between single and multiple
        // file sharing.
        model.saveSharedFiles(item, (result, data) -> handleSharedFilesResult(result, data));
    }

    /**
     * A result of 0 means success, and data is then cast to a list of saved file paths.
     */
    private void handleSharedFilesResult(int result, Object data) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());

        if (result != 0) {
            view.showErrorBox(-100063);
            return;
        }

        ArrayList<String> files = data != null ? (ArrayList<String>) data : null;
        // A failing result, a null list and an empty list all show the same error box.
        if (files == null || files.isEmpty()) {
            view.showErrorBox(-100063);
            return;
        }

        // A single file is shared by its path alone; two or more are shared as the whole list.
        if (files.size() < 2) {
            view.sendShareImage(files.get(0));
            return;
        }

        view.sendShareImage(files);
    }

    @Override
    public void clickMessageDetail(Chat item) {
        if (isFinished()) {
            return;
        }

        view.startMessageDetailViewActivity(item.group_id, item.room_id, item._id);
    }

    @Override
    public void syncNotiTalk() {
        if (isFinished()) {
            return;
        }

        model.syncTalks();
    }

    /**
     * Runs without the finished check and tolerates a model that is already null, so calling it
     * twice is harmless; afterwards isFinished returns true.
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
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    /**
     * The no-argument resume does nothing; loading on resume happens in the boolean overload.
     */
    @Override
    public void onResume() {

    }

    /**
     * Shared by clickButton and onGroupAgreeResult to replay a button click after the group has
     * been fetched.
     */
    private void handleGroupResult(ChatNotiButton button, int result, Object data) {
        if (isFinished()) {
            return;
        }
        if (result != 0) {
            // Only an Integer error value of -3 is shown to the user; any other failure is ignored
            // silently.
            if (data != null && ((Integer) data).intValue() == -3) {
                view.showErrorToast(-3);
            }
            return;
        }

        // The click is replayed with the same button, which now goes through the type and
        // agreement checks in clickButton.
        clickButton(button);
    }
}
