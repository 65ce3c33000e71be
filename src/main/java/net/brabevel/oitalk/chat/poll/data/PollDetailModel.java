/*
 * Backs a poll detail screen. It loads one poll either from the locally stored chat message or,
 * when there is no chat id, from the server. It then builds a flat row list: a header, one row per
 * poll item and a footer. Each row's selected flag holds the user's current choice, while
 * poll.items keeps the server's i_selected. The vote button is enabled only when the two differ.
 * putPollsDo sends the vote and then refetches the poll, and loadNextPoll steps through a queue of
 * follow-up polls. init or restoreInstanceState must run first, because they set the ids, date
 * formats and today that later calls rely on.
 */
package net.brabevel.oitalk.chat.poll.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Cert;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.NextPoll;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.chat.poll.presenter.PollDetailContract;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.GroupDB;

public class PollDetailModel extends BaseModel<PollDetailContract.OnPollDetailListener> {

    /**
     * The ids come from the intent or the saved bundle; an empty chatId makes the screen fetch the
     * poll from the server by pollId.
     */
    private String groupId;
    private String roomId;
    private String chatId;
    private String pollId;
    private Group group;
    private Chat chat;
    /**
     * Set from the stored chat's poll clone or from the server result, and read by every status
     * getter.
     */
    private Poll poll;
    /**
     * Rows in display order; isModifyCheckeds compares their selected flags against poll.items to
     * decide the button state.
     */
    private final List<PollDetailItem> detailItems = new ArrayList<>();
    /**
     * Queue of follow-up polls; index 0 is the next one, which getNextPoll reads and loadNextPoll
     * consumes.
     */
    private final List<NextPoll> nextPolls = new ArrayList<>();
    /**
     * Maps item id to the server's i_selected and is refilled on each load; duplicate ids keep the
     * last value.
     */
    private Map<String, Boolean> checkeds = new HashMap<>();
    private SimpleDateFormat[] dateFormats = new SimpleDateFormat[3];
    /**
     * Set once per load by initToday, so the today/not-today choice compares against the load
     * time.
     */
    private Calendar today;

    public PollDetailModel(Context context) {
        super(context);
    }

    private void setNextPolls(List<NextPoll> polls) {
        if(nextPolls == null)
            return;

        nextPolls.clear();
        // Null or empty input leaves the queue empty, since it was cleared just above.
        if(polls == null || polls.isEmpty())
            return;
        nextPolls.addAll(polls);
    }

    private void clearDetailItems() {
        if(detailItems == null)
            return;
        detailItems.clear();
    }

    private String formatDate(Date date) {

        // A null date yields an empty string instead of being formatted.
        if(date == null)
            return "";

        int index = getDateFormatIndex(date);

        return dateFormats[index].format(date);
    }

    // Time only for today, full date otherwise
    private int getDateFormatIndex(Date date) {

        // Example: a date earlier on the load day returns 0, the time-only pattern; one from the
        // previous day returns 2, the pattern with the year. It needs today to be set by initToday
        // first.
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTime(date);

        if(msgCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && msgCal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && msgCal.get(Calendar.DATE) == today.get(Calendar.DATE))
            return 0;
        else
            return 2;
    }

    private void initToday() {
        today = Calendar.getInstance();
        today.setTime(DateUtil.getCurrentTimeToDate());
    }

    private void updateCheckeds(List<PollItem> items) {
        // Runs on each load before the user toggles anything, so the map reflects the server
        // state.
        checkeds.clear();

        if(items == null || items.isEmpty())
            return;

        for (PollItem item : items) {
            checkeds.put(item._id, item.i_selected);
        }
    }

    private void initDateFormats() {
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat format;

        // Index 0 is the am/pm marker plus 12-hour time, index 1 prefixes month.day, and index 2
        // prefixes year.month.day, each followed by two spaces.
        builder.append("aa").append(" ").append("hh").append(":").append("mm");
        format = DateUtil.initSimpleDateFormat(builder.toString());
        dateFormats[0] = format;

        builder.setLength(0);
        builder.append("MM").append(".").append("dd").append(" ").append(" ").append("aa").append(" ").append("hh").append(":").append("mm");
        format = DateUtil.initSimpleDateFormat(builder.toString());
        dateFormats[1] = format;

        builder.setLength(0);
        builder.append("yyyy").append(".").append("MM").append(".").append("dd").append(" ").append(" ").append("aa").append(" ").append("hh").append(":").append("mm");
        format = DateUtil.initSimpleDateFormat(builder.toString());
        dateFormats[2] = format;
    }

    private void loadPollData() {
        initDateFormats();
        initToday();

        // Without a chat id there is no local chat to read, so the server result drives the screen
        // through onPollsResult and onGetPollsDone, and onInitDone is not sent on this path.
        if(isEmpty(chatId)) {
            getPolls(pollId, null);
            return;
        }

        Chatroom chatroom = ChatroomDB.getInstance().get(roomId);
        // Default group id used when the chatroom is not stored locally
        String chatroomGroupId = (chatroom == null) ? "000000010000010001000000" : chatroom.group_id;

        // The chat lookup needs the group, room and chat ids together.
        chat = ChatroomDB.getInstance().getChat(chatroomGroupId, roomId, chatId);
        group = GroupDB.getInstance().get(groupId);

        try {
            poll = ((chat != null && chat.msg != null && chat.msg.poll != null) ? chat.msg.poll.clone() : null);

            if(poll != null) {
                // The button starts disabled and is enabled only when setCheckedPollItem finds a
                // difference from the server selections.
                poll.setPollBtnEnable(false);
                updateCheckeds(poll.items);
            }

            buildDetailItems(poll);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if(getListener() != null)
            getListener().onInitDone();
    }

    private void onPollsResult(Callbacks.Callback2 callback, int resultCode, Object resultData) {

        // A failure passes resultData to the listener as an Integer code, or -1 when there is
        // none.
        if (resultCode != 0) {
            if (getListener() != null)
                getListener().onError(resultData != null ? (Integer) resultData : -1);

            return;
        }

        // Any other payload type counts as no data, and the callback then receives null.
        Api.PollData.Data data = resultData instanceof Api.PollData.Data ? (Api.PollData.Data) resultData : null;

        if(data != null) {
            poll = data.row;

            if(poll != null) {
                // Rows are cleared only when a new poll arrived, so a null row keeps the previous
                // rows.
                clearDetailItems();
                updateCheckeds(poll.items);

                poll.setPollBtnEnable(false);

                buildDetailItems(poll);
            }

            // The queue is replaced from the response even when row is null.
            setNextPolls(data.next_polls);
        }

        if(callback != null)
            callback.onDone(resultCode, data != null ? data.row : null);
        else {
            if (getListener() != null)
                getListener().onGetPollsDone();
        }
    }

    /**
     * Writes the refreshed poll back into the local chat store. The ids are captured when
     * getPolls(Callback1) is called, so a later change to chatId does not redirect this write.
     */
    private void onPollUpdateResult(Callbacks.Callback1 callback, final String groupId, final String roomId, final String chatId, int resultCode, Object resultData) {

        // A success code with null data also takes this path; with no callback and null data the
        // listener is not called.
        if (resultCode != 0 || resultData == null) {

            if (callback != null)
                callback.onDone(resultCode);
            else {
                if (resultData != null && getListener() != null)
                    getListener().onError((Integer) resultData);
            }

            return;
        }

        Poll poll = (Poll) resultData;

        // Only polls already stored locally are updated; a poll with no local copy is not
        // inserted.
        if(ChatroomDB.getInstance().isExistPoll(poll._id))
            ChatroomDB.getInstance().updatePoll(groupId, roomId, chatId, poll);

        if(callback != null)
            callback.onDone(resultCode);
        else {
            if (getListener() != null)
                getListener().onGetPollsDone();
        }
    }

    private void notifyPollsDone(Api.DoPollResult.Data data, int resultCode) {
        // Forwards the server's result_code, or 0 when the vote response had no data.
        if (getListener() != null)
            getListener().onPollsDoDone((data != null) ? data.result_code : 0);
    }

    private void onPollsDoResult(int resultCode, Object resultData) {

        if (resultCode != 0) {
            if (getListener() != null)
                getListener().onError(resultData != null ? (Integer) resultData : -1);

            return;
        }

        final Api.DoPollResult.Data data = (resultData != null) ? (Api.DoPollResult.Data) resultData : null;

        // After a successful vote the poll is refetched, so rows, the stored copy and the
        // next-poll queue reflect the vote before the listener hears of it.
        getPolls((resultCodeFromPolls) -> {
            notifyPollsDone(data, resultCodeFromPolls);
        });
    }

    private void notifyInitDone() {
        if (getListener() != null)
            getListener().onInitDone();
    }

    private void loadNextPoll() {

        // Requires at least one queued next poll, because getNextPoll returns null when the queue
        // is empty.
        pollId = getNextPoll().poll_id;

        chatId = ChatroomDB.getInstance().getChatIdFromPoll(pollId);

        if (isEmpty(chatId)) {
            // On the server path the head of the queue is not removed here, but onPollsResult
            // replaces the whole queue from next_polls.
            getPolls(pollId, null);
        } else {
            // The poll now shown is no longer a next poll.
            nextPolls.remove(0);

            Chatroom chatroom = ChatroomDB.getInstance().get(roomId);
            String chatroomGroupId = (chatroom == null) ? "000000010000010001000000" : chatroom.group_id;

            chat = ChatroomDB.getInstance().getChat(chatroomGroupId, roomId, chatId);

            try {
                poll = ((chat != null && chat.msg != null && chat.msg.poll != null) ? chat.msg.poll.clone() : null);

                if(poll != null) {
                    poll.setPollBtnEnable(false);
                    updateCheckeds(poll.items);
                }

                clearDetailItems();
                buildDetailItems(poll);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // This runs on a background thread via refreshNextPoll, so the listener is called back
            // on the main thread.
            executeMainThread(() -> { notifyInitDone(); });
        }

    }

    // Item types: 1 = poll info header, 3 = poll item, 2 = creation info footer
    private void buildDetailItems(Poll poll) {

        if(poll == null)
            return;

        // Rows are appended, so callers clear first when reloading. For example, a poll with 3
        // items gives 5 rows: header, items 0 to 2 carrying their i_selected, then footer; -1
        // marks rows with no item.
        detailItems.add(new PollDetailItem(1, -1, false, poll));

        if(poll.items != null) {
            for(int i=0; i<poll.items.size(); ++i) {
                detailItems.add(new PollDetailItem(3, i, poll.items.get(i).i_selected, poll));
            }
        }

        detailItems.add(new PollDetailItem(2, -1, false, poll));
    }

    public PollItem findPollItem(String pollItemId) {

        // Linear search by item id, which returns null when there is no poll, no items or no
        // match.
        if(poll == null || poll.items == null || poll.items.isEmpty())
            return null;

        for(PollItem item : poll.items) {
            if(item._id.equals(pollItemId))
                return item;
        }

        return null;
    }

    public String getChatGroupId() {
        // Uses the same fixed fallback group id as loadPollData when no local chat was found.
        return chat != null ? chat.group_id : "000000010000010001000000";
    }

    public String getChatId() {
        return chatId;
    }

    public int getCheckedCount() {

        int count = 0;

        // Header and footer rows have no item id and are skipped; the count reflects the user's
        // current choice, not the server's.
        for(PollDetailItem item : detailItems) {
            if(isEmpty(item.getPollItemId()))
                continue;

            if(item.isSelected())
                ++count;
        }

        return count;
    }

    public List<String> getCheckedIds() {

        List<String> checkedIds = new ArrayList<>();

        for(PollDetailItem item : detailItems) {
            if(isEmpty(item.getPollItemId()))
                continue;

            if(item.isSelected())
                checkedIds.add(item.getPollItemId());
        }

        return checkedIds;
    }

    public Map<String, Boolean> getCheckeds() {
        // Returns the live map held by this model.
        return checkeds;
    }

    public String getDate() {
        // reg_dt is converted from UTC to local time and then formatted by the today rule; the
        // result is empty without a local chat.
        return chat != null ? formatDate(DateUtil.convertUTCToLocalDate(chat.reg_dt)) : "";
    }

    public String getGroupId() {
        return groupId;
    }

    public List<PollDetailItem> getItems() {
        return detailItems;
    }

    public String getName() {
        // Prefers the poll's profile name, then the chat name, then an empty string.
        return ((poll != null && !TextUtils.isEmpty(poll.profile_name)) ? poll.profile_name : (chat != null ? chat.name : ""));
    }

    public NextPoll getNextPoll() {
        return (nextPolls == null || nextPolls.isEmpty()) ? null : nextPolls.get(0);
    }

    public Poll getPoll() {
        return poll;
    }

    public String getPollId() {
        return pollId;
    }

    public void getPolls(String pollId, Callbacks.Callback2 callback) {
        // The callback receives the result through onPollsResult; with a null callback the
        // listener gets onGetPollsDone instead.
        ApiClient.getInstance().getPolls(pollId, (resultCode, resultData) -> {
            onPollsResult(callback, resultCode, resultData);
        });
    }

    public void getPolls(Callbacks.Callback1 callback) {

        // Refetches the current pollId and updates the local copy through onPollUpdateResult, then
        // passes only the result code to the callback.
        final String chatroomGroupId = getChatGroupId();
        final String roomId = getRoomId();
        final String chatId = getChatId();

        getPolls(getPollId(), (resultCode, resultData) -> {
            onPollUpdateResult(callback, chatroomGroupId, roomId, chatId, resultCode, resultData);
        });
    }

    public String getProfileUrl() {
        // Prefers the poll's own thumbnail, then the group's thumbnail, then an empty string.
        return (poll != null && !TextUtils.isEmpty(poll.profile_photo_thumb_url)) ? poll.profile_photo_thumb_url : (group != null ? group.getThumbUrl() : "");
    }

    public String getRate() {
        // isVoteRate also guards against a null poll.
        return isVoteRate() ? poll.rate.toString() : "";
    }

    public String getRoomId() {
        return roomId;
    }

    public int getSelectableCount() {
        // A selectable_count of -1 disables the limit checks in setCheckedPollItem.
        return poll != null ? poll.selectable_count : 0;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // Loading happens right after the ids are read, so the listener must be attached before
        // init to receive onInitDone.
        this.groupId = getIntentStr(intent, "group_id");
        this.roomId = getIntentStr(intent, "room_id");
        this.chatId = getIntentStr(intent, "chat_id");
        this.pollId = getIntentStr(intent, "poll_id");

        loadPollData();
    }

    public boolean isCancel() {
        return poll != null && poll.isCancel();
    }

    public boolean isCertified() {
        // True only when the account has a cert with a non-null result that reports certified;
        // otherwise false.
        Account account = MyAccount.getInstance().get();

        if(account != null) {
            Cert cert = account.cert;
            if(cert != null && cert.result != null)
                return cert.isCert();
        }

        return false;
    }

    public boolean isChecked(String pollItemId) {
        // Reads the current row state, and an id that matches no row gives false.
        for(PollDetailItem item : detailItems) {
            if(isEmpty(item.getPollItemId()))
                continue;

            if(pollItemId.equals(item.getPollItemId())) {
                return item.isSelected();
            }
        }

        return false;
    }

    public boolean isElecVote() {
        return poll != null && poll.isElecType();
    }

    public boolean isEnd() {
        return poll != null && poll.isEnd();
    }

    public boolean isModifyCheckeds() {

        // Returns true if any row differs from the server's i_selected. For example, if the server
        // has A selected and the user unchecks A and checks B, the result is true; unchecking A
        // and checking it again gives false.
        if(poll == null || poll.items == null || poll.items.isEmpty())
            return false;

        for(PollItem item : poll.items) {
            if (item.i_selected != isChecked(item._id))
                return true;
        }

        return false;
    }

    public boolean isRetryable() {
        return poll != null && poll.retryable;
    }

    public boolean isVoteRate() {
        return poll != null && poll.isRate();
    }

    public void putPollsDo() {

        // Does nothing without a poll id; otherwise sends the ids of the currently selected rows.
        if(poll == null || isEmpty(poll.getId()))
            return;

        ApiClient.getInstance().putPollsDo(poll.getId(), getCheckedIds(), (resultCode, resultData) -> {
            onPollsDoResult(resultCode, resultData);
        });
    }

    public void refreshNextPoll() {
        // The database reads in loadNextPoll run off the main thread.
        executeBackgroundThread(() -> {
            loadNextPoll();
        });
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        // Missing keys default to empty strings before the data is reloaded.
        this.groupId = savedInstanceState.getString("group_id", "");
        this.roomId = savedInstanceState.getString("room_id", "");
        this.chatId = savedInstanceState.getString("chat_id", "");
        this.pollId = savedInstanceState.getString("poll_id", "");

        loadPollData();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        outState.putString("group_id", groupId);
        outState.putString("room_id", roomId);
        outState.putString("chat_id", chatId);
        outState.putString("poll_id", pollId);
    }

    public void setChecked(String pollItemId) {
        // Toggles the first matching row and enforces no limit, since setCheckedPollItem does the
        // checks; an unknown id changes nothing.
        for(PollDetailItem item : detailItems) {
            if(isEmpty(item.getPollItemId()))
                continue;

            if(pollItemId.equals(item.getPollItemId())) {
                item.setSelected(!item.isSelected());
                break;
            }
        }
    }

    // Returns -100083 when the selectable count is exceeded, -1 when the poll was already voted
    public int setCheckedPollItem(String pollItemId) {
        // A poll already voted that is not retryable returns -1. Checking an unselected item when
        // the selected count already equals selectable_count returns -100083, and unchecking is
        // always allowed. For example, with a limit of 2 and two rows selected, tapping a third
        // returns -100083, while tapping a selected row unchecks it.
        boolean isModify;

        if(poll == null || poll.items == null || poll.items.isEmpty())
            return 0;

        if(isRetryable() && poll.isSeleted()) {

            // The same limit check applies whether or not the button is currently enabled.
            if(!poll.isPollBtnEnable()) {

                if (!isChecked(pollItemId) && getSelectableCount() != -1 && getCheckedCount() >= getSelectableCount())
                    return -100083;

            } else {

                if(!isChecked(pollItemId) && getSelectableCount() != -1 && getCheckedCount() >= getSelectableCount())
                    return -100083;
            }

        } else {

            // Reached for a non-retryable poll, where an existing vote cannot be changed.
            if(poll.isSeleted())
                return -1;

            if(!isChecked(pollItemId) && getSelectableCount() != -1 && getCheckedCount() >= getSelectableCount())
                return -100083;
        }

        setChecked(pollItemId);

        isModify = isModifyCheckeds();

        // The button is enabled only when the new selection differs from the server's.
        poll.setPollBtnEnable(isModify);
        return 0;
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
