/*
 * Keeps the list of a chatroom's polls that have not yet ended. init and restoreInstanceState load
 * this list from the local database and then report onInitDone. syncPolls fetches the room's polls
 * from the server. On a background thread it replaces the stored polls and rereads them, then on
 * the main thread it refills the list and reports onSyncDone. A failed sync also reports
 * onSyncDone, but leaves the list unchanged.
 */
package net.brabevel.oitalk.chat.poll.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.poll.presenter.PollListContract;
import net.brabevel.oitalk.database.ChatroomDB;

public class PollListModel extends BaseModel<PollListContract.OnPollListListener> {

    private String groupId;
    private String roomId;
    private Chatroom chatroom;
    /**
     * Holds only polls that have not ended, in the order the database returns them.
     */
    private final List<Poll> polls = new ArrayList<>();

    public PollListModel(Context context) {
        super(context);
    }

    private void clears() {
        polls.clear();
    }

    // Keeps only polls whose end time has not passed yet
    private void addActivePolls(List<Poll> polls) {

        if (polls == null || polls.isEmpty())
            return;

        for (Poll poll : polls) {
            // Example: an end time an hour ago gives a positive difference and the poll is
            // skipped; an end time exactly now is also skipped; an end time tomorrow gives a
            // negative difference and the poll is kept.
            if ((DateUtil.getCurrentTimeMillis() - DateUtil.convertUTCToLocalTimeMillis(poll.end_dt)) >= 0)
                continue;

            this.polls.add(poll);
        }
    }

    private String getChatroomGroupId() {
        return chatroom != null ? chatroom.group_id : "000000010000010001000000";
    }

    private void notifySyncDone() {
        if (getListener() != null)
            getListener().onSyncDone();
    }

    private void saveAndReload(final String groupId, final String roomId, final Chatroom rowChatroom) {
        // Database writes and reads happen on the background thread, while the list itself is
        // changed on the main thread.
        storePolls(groupId, roomId, rowChatroom.polls);

        final List<Poll> storedPolls = ChatroomDB.getInstance().getChatroomPolls(groupId, roomId);
        executeMainThread(() -> {
            clears();
            addActivePolls(storedPolls);
            notifySyncDone();
        });
    }

    private void onSyncResult(final String groupId, final String roomId, int resultCode, Object resultData) {

        // On failure or an unexpected payload the listener still gets onSyncDone and the list
        // keeps its old contents.
        if (resultCode != 0) {
            if (getListener() != null)
                getListener().onSyncDone();

            return;
        }

        if (!(resultData instanceof Chatroom)) {
            if (getListener() != null)
                getListener().onSyncDone();

            return;
        }

        final Chatroom rowChatroom = (Chatroom) resultData;

        executeBackgroundThread(() -> {
            saveAndReload(groupId, roomId, rowChatroom);
        });
    }

    private void reloadPollsFromDb(String groupId, String roomId) {
        clears();
        addActivePolls(ChatroomDB.getInstance().getChatroomPolls(groupId, roomId));
    }

    private void storePolls(String groupId, String roomId, List<Poll> polls) {

        // Stored polls are deleted first, so polls missing from the server result disappear; an
        // empty server list leaves none stored.
        ChatroomDB.getInstance().deleteChatroomPolls(groupId, roomId);

        if (polls == null || polls.isEmpty())
            return;

        for (Poll poll : polls)
            ChatroomDB.getInstance().insertChatroomPoll(groupId, roomId, poll);
    }

    private void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
    }

    public String getChatId(String pollId) {
        return ChatroomDB.getInstance().getChatIdFromPoll(pollId);
    }

    public String getGroupId() {
        return groupId;
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public void getPolls(final String groupId, final String roomId) {
        // Only roomId goes to the server; groupId is carried through for the database write.
        ApiClient.getInstance().getChatroomPropertys(roomId, "polls", (resultCode, resultData) -> {
            onSyncResult(groupId, roomId, resultCode, resultData);
        });
    }

    public String getRoomId() {
        return roomId;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        this.groupId = getIntentStr(intent, "group_id");
        this.roomId = getIntentStr(intent, "room_id");

        // The local chatroom supplies the group id for the database lookup, with the fixed
        // fallback id when the room is not stored.
        setChatroom(ChatroomDB.getInstance().get(roomId));
        reloadPollsFromDb(getChatroomGroupId(), roomId);

        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        this.groupId = savedInstanceState.getString("group_id", "");
        this.roomId = savedInstanceState.getString("room_id", "");

        setChatroom(ChatroomDB.getInstance().get(roomId));
        reloadPollsFromDb(getChatroomGroupId(), roomId);

        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        // Empty ids are not saved, and restoring then reads them back as empty strings.
        if (!(isEmpty(groupId)))
            outState.putString("group_id", groupId);

        if (!(isEmpty(roomId)))
            outState.putString("room_id", roomId);
    }

    public void syncPolls() {
        // Uses the chatroom's group id rather than the groupId from the intent.
        getPolls(getChatroomGroupId(), getRoomId());
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
