/*
 * Models one chat message as delivered by the server, with extra client-side state for display,
 * sending, file transfer, compression and self-destructing ("bomb") timers. The exposed fields
 * carry the server data, and the plain public fields hold local state such as the send state,
 * cached times, bomb timers and URL previews. A message counts as still sending while a failed
 * send is under the resend timeout, and as failed after it. Bomb countdowns come from the static
 * calc methods, using the text length and the privacy-chat time from preferences. Static factories
 * build local system messages, and of these only the join and leave ones are written to
 * ChatroomDB.
 */
package net.brabevel.oitalk.api.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.chat.api.model.NotiOnJoin;
import net.brabevel.oitalk.chat.api.model.NotiOnLeave;
import net.brabevel.oitalk.chat.data.ChatType;
import net.brabevel.oitalk.customview.textview.LinkSpec;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;

/**
 * Sorting uses reg_dt (compareTo), and identity uses the server _id, falling back to the local
 * req_no (getId, getItemId).
 */
public class Chat implements Serializable, Cloneable, Comparable<Chat>, ChatType {
    /**
     * Not final, so it can be changed at runtime. isFailed, isSending and isBombTimeOver all
     * measure against timeStamp plus this value.
     */
    public static int RESEND_MSG_TIMEOUT = 300000; // 5min
    /**
     * Bomb status values are distinct powers of two. bombStatus starts at BOMB_PENDING.
     */
    public static final int BOMB_PENDING = 1;
    public static final int BOMB_RUNNING = 2;
    public static final int BOMB_PAUSED = 4;
    /**
     * Stored in state. A failed message is still reported by isSending until RESEND_MSG_TIMEOUT
     * has passed since timeStamp.
     */
    public static final int MSG_STATE_SENDING = 0;
    public static final int MSG_STATE_SUCCESS = 1;
    public static final int MSG_STATE_PENDING = 2; // 전송 대기
    public static final int MSG_STATE_FAIL = -1;
    /**
     * Public text destroy time in milliseconds. The methods here use a literal 10000 or the
     * privacy preference instead.
     */
    public static final int DEFAULT_MESSAGE_DESTROY_TIME = 10000; // 10초
    private static final int DEFAULT_FILE_DESTROY_TIME = 20000; // 20초
    /**
     * Milliseconds per character of text, so a 50 character message gets 5000 ms before the
     * privacy minimum is applied.
     */
    private static final int SECONDS_PER_CHARACTER = 100; // 글자 1개 당 0.1초
    /**
     * Compression states held in compressionStatus. Reaching COMPRESSION_COMPLETE makes
     * updateCompression load the compressed file path.
     */
    public static final int COMPRESSION_NONE = -1;//기본값.
    public static final int COMPRESSION_WAIT = 0;
    public static final int COMPRESSION_START = 1;
    public static final int COMPRESSION_PROGRESS = 2;
    public static final int COMPRESSION_COMPLETE = 3;
    public static final int COMPRESSION_FAIL = -2;

    /**
     * Despite its name, expired_msg_time is the moment the countdown started. Emoticon text stands
     * in when bag_txt is empty. Example: started 3500 ms ago with a 10000 ms total gives
     * -3500/1000 = -3 (integer division truncates toward zero), plus 10, so 7 seconds remain.
     */
    public static int calcBombMessageCountDown(long expired_msg_time, String bag_txt, String bag_emoticon) {
        if (TextUtils.isEmpty(bag_txt)) bag_txt = bag_emoticon;

        // Negative once the start time is in the past. This is the number of whole seconds already
        // used up.
        long time_left = (expired_msg_time - System.currentTimeMillis()) / 1000;

        return (int) ((time_left + Chat.calcBombMessageTime(bag_txt) / 1000));
    }

    /**
     * Total lifetime in milliseconds. Example: "hello" gives 5*100 = 500 ms, but with a privacy
     * time of 10000 the result is 10000. Empty or null text gives just the preference value.
     */
    public static int calcBombMessageTime(String bag_txt) {
        int failTime = PreferenceUtil.getInstance(App.context()).getPrivacyChatTime();
        int txtTime = TextUtils.isEmpty(bag_txt) ? 0 : bag_txt.length();
        int remainTxtTime = (txtTime * SECONDS_PER_CHARACTER);
        remainTxtTime = Math.max(remainTxtTime, failTime); // 프라이버시 모드와 글자 길이에 따른 시간중 큰값으로 처리한다.
        return remainTxtTime;
    }

    /**
     * Same arithmetic as calcBombMessageCountDown, but with the fixed 20 second file lifetime. A
     * start 5 seconds ago leaves 15 seconds.
     */
    public static int calcBombFileCountDown(long expired_msg_time) {
        long time_left = (expired_msg_time - System.currentTimeMillis()) / 1000;

        return (int) ((time_left + Chat.calcBombFileTime() / 1000));
    }

    public static int calcBombFileTime() {
        return DEFAULT_FILE_DESTROY_TIME;
    }


    /**
     * Compares the reg_dt strings as text, so order follows the text of the stored timestamps. A
     * null reg_dt becomes "" and sorts before any non-empty one.
     */
    @Override
    public int compareTo(@NonNull Chat chat) {
        return getRegDt().compareTo(chat.getRegDt());
    }

    @Expose public long req_no;
    @Expose public String _id;
    @Expose public String room_id;
    @Expose public String group_id;
    @Expose @SerializedName("creator_id") public String creator_id;
    @Expose public String name;
    @Expose public boolean deleted;
    /**
     * Ids of members who have not read the message. un_read is stored separately, as a count.
     */
    @Expose @SerializedName("un_read_members") public List<String> un_read_members;
    @Expose @SerializedName("un_read") public int un_read;
    @Expose @SerializedName("type") public String type;

    @Expose public String reg_dt;
    @Expose public String update_dt;

    /**
     * Only a message sent successfully by the current account can be withdrawn, and only within 10
     * minutes of reg_dt. For example, one registered 9 minutes ago passes and one registered 11
     * minutes ago does not.
     */
    public boolean isWithdraw() {
        if (state == MSG_STATE_SUCCESS && isSelf()) {
            long withdraw_remain_time = 60000 * 10; // 10분 이내에만 회수가 가능하다.
            long regTime = DateUtil.convertUTCToLocalTimeMillis(reg_dt);
            long currentTime = DateUtil.getCurrentTimeMillis();
            if (currentTime <= regTime + withdraw_remain_time) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the server confirms a send. It stores the server id, marks the message a success
     * and merges any returned file data into msg.file, creating msg and msg.file if they are
     * missing.
     */
    public void update(String _id, _File file) {
        this._id = _id;
        state = MSG_STATE_SUCCESS;

        if (file != null) {
            if (msg == null) msg = new ChatMessage();

            if (msg.file == null) msg.file = new _File();

            msg.file.update(file);
        }
    }

    /**
     * Restarts the bomb timer from now. dateTime and timeStamp are refreshed from reg_dt, and
     * since start equals now the countdown comes out as the full lifetime, for example 20 for a
     * file.
     */
    public void resetBomb() {
        if (msg == null) return;

        String bag_txt = msg.txt;
        String bag_emoticon = msg.emoticon;
        dateTime = DateUtil.convertUtcToLocalDateTime(reg_dt);
        timeStamp = dateTime.getTime();
        long current_time = DateUtil.getCurrentTimeMillis();
        bombTime = current_time;
        // With no text and no emoticon the message is treated as a file bomb (20 s). Otherwise the
        // text-length rule applies.
        bombCountdown = Utils.isEmpty(bag_txt) && Utils.isEmpty(bag_emoticon) ? Chat.calcBombFileCountDown(current_time) : Chat.calcBombMessageCountDown(current_time, bag_txt, bag_emoticon);
    }

    /**
     * Applies the send confirmation first, then attaches map data when msg exists.
     */
    public void update(String _id, _File file, _Map map, boolean isBomb) {
        update(_id, file);
        if (msg != null) {
            msg.setMap(map);
        }
    }

    /**
     * Overload taking a plain id string, so it is not used by collections that call
     * equals(Object). A chat without a server id never matches.
     */
    public boolean equals(String _id) {
        return !Utils.isEmpty(this._id) && this._id.equals(_id);
    }

    /**
     * Prefers the server id. An unsent message is identified by its request number as text, for
     * example 42 becomes "42", and "" is returned when neither is set.
     */
    public String getId() {
        String id;
        if (!Utils.isEmpty(_id)) {
            id = _id;
        } else if (req_no != 0) {
            id = Long.toString(req_no);
        } else {
            id = "";
        }
        return id;
    }

    /**
     * Both accessors turn a null reg_dt into "". getRegDate also turns an empty string into "",
     * which gives the same result.
     */
    public String getRegDt() {
        return reg_dt == null ? "" : reg_dt;
    }

    public String getRegDate() {
        return !TextUtils.isEmpty(reg_dt) ? reg_dt : "";
    }

    public boolean isSystem() {
        return Chatroom.SYS_CREATOR_ID.equals(creator_id);
    }

    /**
     * msg and meta start non-null, so the factory methods can write msg.sys fields straight away.
     * Many methods still guard against msg being null because deserialization can set it to null.
     */
    @Expose @SerializedName("msg") public ChatMessage msg = new ChatMessage();
    @Expose @SerializedName("meta") public Meta meta = new Meta();

    public boolean isEmergency() {
        return meta != null ? meta.emergency : false;
    }

    public boolean isSuccess() {
        return state == MSG_STATE_SUCCESS;
    }

    /**
     * True only once a failed message is older than RESEND_MSG_TIMEOUT (5 minutes after
     * timeStamp). Before that, isSending reports it instead.
     */
    public boolean isFailed() {
        return state == MSG_STATE_FAIL && timeStamp + RESEND_MSG_TIMEOUT < System.currentTimeMillis();
    }

    /**
     * A message counts as sending either while actually sending or while it has failed but is
     * still inside the resend window.
     */
    public boolean isSending() {
        long currentTime = System.currentTimeMillis();

        return (state == MSG_STATE_SENDING || (state == MSG_STATE_FAIL && timeStamp + RESEND_MSG_TIMEOUT > currentTime));
    }

    public long getDateTime() {
        return getTime();
    }

    /**
     * Seconds since the epoch of local midnight on the message's day, so all messages from the
     * same local day share one key.
     */
    public long getKey() {
        return (getTimeInMillis() / 1000);
    }

    private long getTimeInMillis() {
        long time = getTime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Keeps year, month and day but zeroes hour, minute and second. Milliseconds are not reset
        // by this call.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return c.getTimeInMillis();
    }

    public Date dateTime;
    public long timeStamp;
    public boolean checked = false;
    public boolean isNotifyDataSetChanged = false;
    public int state;  // state : 0(sending), 1(success), -1(fail), 2(pending)

    /**
     * Cache for getTime(). -1 means "not yet converted" and triggers a single conversion of
     * reg_dt. A later change to reg_dt is not picked up once the cache is filled.
     */
    public long time = -1; //getTime() 부하줄이기 위해
    public long bombTime = 0;
    public int bombCountdown = -1;
    /**
     * bombTime is the countdown start in milliseconds, and bombCountdown is the seconds left,
     * where -1 means not yet computed.
     */
    public int bombStatus = BOMB_PENDING;

    public int compressionStatus = COMPRESSION_NONE; /**압축의 상태 표시**/
    public String compressionFilePath = "";

    public boolean isB2C() {
        return Group.isB2C(group_id);
    }

    public Chat() {
    }

    public Chat(String _id) {
        this();
        this._id = _id;
    }

    public boolean isLiveCallTrace() {
        if (msg != null) {
            return msg.live_call_trace;
        } else {
            return false;
        }
    }

    public boolean isActiveChatButtons() {
        if (msg != null && msg.buttons != null && !msg.buttons.isEmpty()) {
            return true;
        }
        return false;
    }

    public List<ChatNotiButton> getChatButtons() {
        if (msg != null && msg.buttons != null) {
            return msg.buttons;
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the index is outside 0..size-1 or when there are no
     * buttons.
     */
    public ChatNotiButton getChatButton(int position) {
        List<ChatNotiButton> chatNotiButtonList = getChatButtons();
        if (chatNotiButtonList != null && !chatNotiButtonList.isEmpty()
                && position >= 0 && position <= (chatNotiButtonList.size() - 1)) {
            return chatNotiButtonList.get(position);
        }
        return null;
    }

    public void setButtons(List<ChatNotiButton> button_list) {
        if (button_list != null) {
            for (int i = 0; i < button_list.size(); ++i) {
                ChatNotiButton button = button_list.get(i);
            }
        }

        if (msg != null) {
            msg.setButtons(button_list);
        }
    }

    public void updateProgress(float progress, long transferred) {
        if (msg == null) return;

        msg.progress = progress;
        msg.transferred = transferred;
    }
    /**
     * On COMPLETE the compressed file path is read from the database by room_id and req_no. This
     * happens before the msg check, so the path is stored even when msg is null.
     */
    public void updateCompression(int status, float progress) {
        this.compressionStatus = status;
        if (compressionStatus == COMPRESSION_COMPLETE) {
            setCompressionFilePath(DBManager.getInstance().getCompressionFilePath(room_id, req_no));
        }
        if (msg == null) return;
        msg.progress = progress;
    }

    /**
     * A negative download id is ignored. Progress is given as a percentage, for example 512 of
     * 2048 bytes gives 25.0, and an unknown or zero filesize gives 0.
     */
    public void setProgress(long down_id, long transferred, long filesize) {
        if (down_id < 0) return;
        if (msg == null) return;

        msg.transferred = transferred;

        if (msg.file != null) {
            msg.file.down_id = down_id;
            msg.file.downBytes = transferred;
        }

        msg.progress = (filesize > 0 ? (float) transferred / filesize * 100 : 0);
    }

    /**
     * Two chats are equal when getId() matches, so two unsent chats with no _id and no req_no both
     * have "" and compare equal.
     */
    public boolean equals(@NonNull Chat chat) {
        return this.getId().equals(chat.getId());
    }

    public String getType() {
        return type == null ? "" : type;
    }

    //시스템 메시지 타입에따라서 숨김처리 한다.
    public boolean isHideSystemMessage() {
        if (msg != null && msg.isSysInvalid()) {
            return true;
        }
        return false;
    }

    public boolean isSystemMessage() {
        if (msg != null && 4 == msg.getMsgType()) {
            return true;
        }
        return false;
    }

    public boolean isPollType() {
        return "poll".equals(type);
    }

    /**
     * Any exception while reading the flag is swallowed, and the message is treated as not a bomb.
     */
    public boolean isBombType() {
        boolean isBomb = false;
        try {
            isBomb = msg != null && msg.bomb;
        } catch (Exception ex) {
        }
        return isBomb;
    }

    /**
     * A system event code from 2 to 4 inclusive counts as a client system message.
     */
    public boolean isClientSysMsg() {
        if (msg != null && msg.sys != null
                && msg.sys.getEvent() >= 2
                && msg.sys.getEvent() <= 4) {
            return true;
        }
        return false;
    }

    public boolean equalsType(String chatType) {
        return (type != null && type.equals(chatType));
    }

    /**
     * Builds an unsaved "unread from here" marker that takes the id of the given chat. It uses
     * that chat's reg_dt, or the current time when it has none. state 1 is MSG_STATE_SUCCESS.
     */
    public static Chat makeSysUnreadMessageFromHere(String roomId, @NonNull Chat chat) {
        Chat newChat = new Chat();
        newChat.msg.sys.event = "client";
        newChat.msg.sys.inviter_id = "";

        newChat.room_id = roomId;
        newChat._id = chat._id; // 여기부터 읽지 않음!
        newChat.creator_id = "";
        newChat.state = 1;
        newChat.reg_dt = Utils.isEmpty(chat.reg_dt) ? DateUtil.getCurrentLocalTimeToUtc() : chat.reg_dt;
        newChat.dateTime = DateUtil.convertUtcToLocalDateTime(newChat.reg_dt);
        newChat.timeStamp = newChat.dateTime.getTime();

        return newChat;
    }

    /**
     * Local marker for the start of privacy mode, timestamped now. It has an empty id and is not
     * saved, and the end marker below is built the same way.
     */
    public static Chat makeBeginSysPrivacyMessage(String roomId) {
        Chat newChat = new Chat();
        newChat.msg.sys.event = "privacy_begin";
        newChat.msg.sys.inviter_id = "";

        newChat.room_id = roomId;
        newChat._id = "";
        newChat.creator_id = "";
        newChat.state = 1;
        newChat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        newChat.dateTime = DateUtil.convertUtcToLocalDateTime(newChat.reg_dt);
        newChat.timeStamp = newChat.dateTime.getTime();

        return newChat;
    }

    public static Chat makeEndSysPrivacyMessage(String roomId) {
        Chat newChat = new Chat();
        newChat.msg.sys.event = "privacy_end";
        newChat.msg.sys.inviter_id = "";

        newChat.room_id = roomId;
        newChat._id = "";
        newChat.creator_id = "";
        newChat.state = 1;
        newChat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        newChat.dateTime = DateUtil.convertUtcToLocalDateTime(newChat.reg_dt);
        newChat.timeStamp = newChat.dateTime.getTime();

        return newChat;
    }

    /**
     * Turns a join notification into a system chat with the inviter and the joined members. Unlike
     * the privacy and unread markers, it is also stored in the chat room database.
     */
    public static Chat makeJoinMessage(NotiOnJoin notiOnJoin) {
        Chat newChat = new Chat();
        newChat.msg.sys.event = "join";
        newChat.msg.sys.inviter_id = notiOnJoin.inviter_id;
        newChat.msg.sys.members = notiOnJoin.members;

        newChat.room_id = notiOnJoin.room_id;
        newChat._id = notiOnJoin.chat_id;
        newChat.creator_id = "";
        newChat.state = 1;
        newChat.reg_dt = notiOnJoin.reg_dt;
        newChat.dateTime = DateUtil.convertUtcToLocalDateTime(newChat.reg_dt);
        newChat.timeStamp = newChat.dateTime.getTime();

        ChatroomDB.getInstance().addChat(newChat);

        return newChat;
    }

    /**
     * The single leaving account becomes the member list of a "leave" system chat, which is saved
     * like the join message.
     */
    public static Chat makeLeaveMessage(NotiOnLeave notiOnLeave) {
        Chat newChat = new Chat();
        List<String> members = new ArrayList<String>();
        members.add(notiOnLeave.account_id);

        newChat.msg.sys.event = "leave";
        newChat.msg.sys.inviter_id = "";
        newChat.msg.sys.members = members;

        newChat.room_id = notiOnLeave.room_id;
        newChat._id = notiOnLeave.chat_id;
        newChat.creator_id = "";
        newChat.state = 1;
        newChat.reg_dt = notiOnLeave.reg_dt;
        newChat.dateTime = DateUtil.convertUtcToLocalDateTime(newChat.reg_dt);
        newChat.timeStamp = newChat.dateTime.getTime();

        ChatroomDB.getInstance().addChat(newChat);

        return newChat;
    }

    /**
     * Sets bombTime to now and returns the new value.
     */
    public long resetBombTime() {
        return bombTime = DateUtil.getCurrentTimeMillis();
    }

    public long getTime() {
        if (time < 0) {
            time = DateUtil.convertUTCToLocalTimeMillis(reg_dt);
        }
        return time;
    }

    public void setBombCountdown(int countDown) {
        bombCountdown = countDown;
    }

    /**
     * Records the start time and computes the seconds remaining from it. A chat with no text and
     * no emoticon uses the 20 second file lifetime.
     */
    public void setBombCountdown(long bomb_time, String bag_txt, String bag_emoticon) {
        setBombTime(bomb_time);
        bombCountdown = TextUtils.isEmpty(bag_txt) && TextUtils.isEmpty(bag_emoticon)
                ? Chat.calcBombFileCountDown(bomb_time)
                : Chat.calcBombMessageCountDown(bomb_time, bag_txt, bag_emoticon);
    }

    /**
     * A positive bomb_time is used as the "current" moment. Zero or less means the real current
     * time. msg must be non-null here.
     */
    public int getBombCountdown(long bomb_time) {
        long currentTime = bomb_time <= 0 ? DateUtil.getCurrentTimeMillis() : bomb_time;
        long time_left = (bombTime - currentTime) / 1000;

        // An empty text and emoticon gives the file lifetime. Otherwise only msg.txt is measured,
        // so an emoticon-only message gets the privacy minimum.
        long default_bomb_time = Utils.isEmpty(msg.txt) && Utils.isEmpty(msg.emoticon)
                ? Chat.calcBombFileTime()
                : Chat.calcBombMessageTime(msg.txt);

        return (int) ((time_left + default_bomb_time / 1000));
    }

    public void setBombTime(long bombTime) {
        this.bombTime = bombTime;
    }

    public long getBombTime() {
        return bombTime;
    }

    public void setBombStatus(int bombStatus) {
        this.bombStatus = bombStatus;
    }

    public int getBombStatus() {
        return bombStatus;
    }

    public void setCompressionStatus(int compressionStatus) {
        this.compressionStatus = compressionStatus;
    }

    public int getCompressionStatus() {
        return compressionStatus;
    }

    public void setCompressionFilePath(String compressionFilePath) {
        this.compressionFilePath = compressionFilePath;
    }

    public String getCompressionFilePath() {
        return compressionFilePath;
    }

    public long getRegBombTime() {
        return bombTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Milliseconds of lifetime without the privacy preference. No msg gives 10 s, a file gives 20
     * s, and text gives the larger of length*100 and 10000, so 150 characters give 15000.
     */
    public int getBombTotalTime() {
        if (msg == null) return 10000; //10s
        if (Utils.isEmpty(msg.txt) && Utils.isEmpty(msg.emoticon)) {
            return 20000; //20s
        } else {
            return Math.max(msg.txt != null ? msg.txt.length() * 100 : 0, 10000);
        }
    }

    /**
     * Seconds left, counted from bombTime. For example, started 4 seconds ago with a 15000 ms
     * total gives 11.
     */
    public int getRemainBombTime() {
        long regBombTime = getRegBombTime();
        long currentTime = DateUtil.getCurrentTimeMillis();
        long time_left = (regBombTime - currentTime) / 1000;
        return (int) ((time_left + getBombTotalTime() / 1000));
    }

    /**
     * Stable list item id. A server id is hashed to an int and widened to long, otherwise req_no
     * is used, and -1 means no id at all.
     */
    public long getItemId() {
        long itemId = -1L;
        if (!Utils.isEmpty(_id)) {
            itemId = _id.hashCode();
        } else if (req_no != 0) {
            itemId = req_no;
        }
        return itemId;
    }

    /**
     * A size type of 0 means large. The default of 1 means not large.
     */
    public boolean isEmoticonLarge() {
        return mEmoticonSizeType == 0;
    }

    private int mEmoticonSizeType = 1;

    public void setEmoticonSizeType(int mEmoticonSizeType) {
        this.mEmoticonSizeType = mEmoticonSizeType;
    }

    private int mContentWidth = 0;

    public void setContentWidth(int contentWidth) {
        this.mContentWidth = contentWidth;
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    private UrlPreview urlpreview = null;


    public String preview_url = "";

    /**
     * Marks a preview as pending: is_done is false while is_succ starts true, and preview_url
     * remembers the URL for a later lookup.
     */
    public void initUrlpreview(String url) {
        urlpreview = new UrlPreview();
        urlpreview.url = url;
        urlpreview.is_succ = true;
        urlpreview.is_done = false;
        preview_url = url;
    }

    public void initUrlPreview() {
        DBManager.getInstance().getUrlPreview(preview_url);
    }

    /**
     * Keeps a clone so that later changes to the caller's object do not reach this chat. If
     * cloning fails, the old preview stays.
     */
    public void setUrlPreview(UrlPreview url) {
        try {
            this.urlpreview = url != null ? url.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored preview into this chat's own object. Only successful results are put in
     * the shared UrlPreviews cache under the requested url.
     */
    public void setUrlPreview(String url, UrlPreview urlpreview) {
        if (this.urlpreview == null) {
            this.urlpreview = new UrlPreview();
        }

        if (urlpreview != null) {
            this.urlpreview.url = url;
            this.urlpreview.type = urlpreview.type;
            this.urlpreview.title = urlpreview.title;
            this.urlpreview.img_url = urlpreview.img_url;
            this.urlpreview.description = urlpreview.description;
            this.urlpreview.updated_time = urlpreview.updated_time;
            this.urlpreview.id = urlpreview.id;
            this.urlpreview.site_name = urlpreview.site_name;
            preview_url = urlpreview.url;
            // Success depends on the source's own url. An empty url marks the preview as failed
            // even though its other fields were copied.
            this.urlpreview.is_succ = !TextUtils.isEmpty(preview_url);
        } else {
            this.urlpreview.is_succ = false;
        }

        // Either way the lookup is now finished, so the view can stop waiting for it.
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ) {
            UrlPreviews.put(url, this.urlpreview);
        }
    }

    public UrlPreview getUrlpreview() {
        return urlpreview;
    }

    /**
     * Fills the preview from an API response, using its first image if any. With a null response,
     * preview_url keeps its earlier value, so success then rests on that value and on isSuccess.
     */
    public void setUrlPreview(String url, Api.UrlPreviewInfo urlpreview, boolean isSuccess) {
        if (this.urlpreview == null) {
            this.urlpreview = new UrlPreview();
        }

        if (urlpreview != null) {
            this.urlpreview.url = url;
            this.urlpreview.type = urlpreview.data.type;
            this.urlpreview.title = urlpreview.data.title;

            Image img = null;
            if (urlpreview.data.image != null && urlpreview.data.image.size() > 0) {
                img = urlpreview.data.image.get(0);
            }

            if (img != null) {
                this.urlpreview.img_url = img.url;
            }
            this.urlpreview.description = urlpreview.data.description;
            this.urlpreview.updated_time = urlpreview.data.updated_time;
            this.urlpreview.id = urlpreview.data.id;
            this.urlpreview.site_name = urlpreview.data.site_name;
            preview_url = urlpreview.data.url;
        }

        this.urlpreview.is_succ = !TextUtils.isEmpty(preview_url) && isSuccess;
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ) {
            UrlPreviews.put(url, this.urlpreview);

        }
    }

    /**
     * Transient, so the built spans and links are excluded from Java serialization and are rebuilt
     * after a message is restored.
     */
    public transient SpannableString ss = null;
    public transient List<LinkSpec> linkspecs = new ArrayList<LinkSpec>();

    /**
     * Built only once: later calls return the cached string and ignore the text argument, so ss
     * must be set to null for new text to take effect. Web URLs, phone numbers and email addresses
     * are collected into linkspecs and then applied as spans.
     */
    public SpannableString getSpannableString(CharSequence text) {
        if (ss == null) {
            if (linkspecs != null) {
                linkspecs.clear();
            } else {
                linkspecs = new ArrayList<LinkSpec>();
            }
            ss = new SpannableString(text);

            LinkifyUtils.gatherLinks(linkspecs, ss, LinkifyUtils.WEB_URL, LinkifyUtils.sWebUrlMatchFilter);
            LinkifyUtils.gatherTelLinks(linkspecs, ss, Patterns.PHONE, LinkifyUtils.sPhoneNumberMatchFilter);
            LinkifyUtils.gatherLinks(linkspecs, ss, Patterns.EMAIL_ADDRESS, null);

            for (LinkSpec linkSpec : linkspecs) {
                ss.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Spannable supplied from outside, kept apart from the cached ss.
     */
    private Spannable spannable = null;

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public Spannable getSpannable() {
        return spannable;
    }

    public boolean isPoll() {
        if (msg == null || msg.poll == null) {
            return false;
        }
        return !Utils.isEmpty(msg.poll.getId());
    }

    public boolean isSelf() {
        return MyAccount.getInstance().isSelf(creator_id);
    }

    public boolean isParkingPhone() {
        return (msg != null && msg.isParkingPhone());
    }

    public String head = "";
    public String tail = "";
    private String keyword;
    public boolean isOnGoingVoting = false;

    /**
     * Bomb messages always store an empty keyword, so a search never marks their content.
     */
    public void setKeyword(String keyword) {
        this.keyword = isBombType() ? "" : keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * True when the file has either a normal or a large URL.
     */
    public boolean isExistImage() {
        if (msg == null || msg.file == null) {
            return false;
        }

        return !(Utils.isEmpty(msg.file.url) && Utils.isEmpty(msg.file.large_url));
    }

    public boolean isImg() {
        if (msg == null || msg.file == null) {
            return false;
        }
        return FileUtil.isImageFile(msg.file.name);
    }

    public boolean isVideo() {
        if (msg == null || msg.file == null) {
            return false;
        }
        return FileUtil.isVideoFile(msg.file.name);
    }

    /**
     * Measured from timeStamp, with the same 5 minute window as the resend timeout.
     */
    public boolean isBombTimeOver() {
        return timeStamp + RESEND_MSG_TIMEOUT < System.currentTimeMillis();
    }

    /**
     * A chat with no text is always reported true. Otherwise it is true once bombTime plus the
     * text lifetime has passed.
     */
    public boolean isBombMessage() {
        if (msg == null || TextUtils.isEmpty(msg.txt)) {
            return true;
        }

        return (getBombTime() + getBombMessageTime(msg.txt) < System.currentTimeMillis());
    }

    private long getBombMessageTime(String bag_txt) {
        return Chat.calcBombMessageTime(bag_txt);
    }

    /**
     * Returns the first gathered link whose text fully matches the web URL pattern, so
     * getSpannableString must have run first. Otherwise it returns "".
     */
    public String getUrlLink() {
        if (linkspecs != null && !linkspecs.isEmpty()) {
            for (int i = 0, j = linkspecs.size(); i < j; ++i) {
                LinkSpec linkSpec = linkspecs.get(i);
                if (linkSpec.textSpan != null && linkSpec.textSpan.length() != 0 && LinkifyUtils.WEB_URL.matcher(linkSpec.textSpan).matches()) {
                    // Removes regex metacharacters such as ?, $, brackets and braces from the link
                    // text before returning it.
                    return String.valueOf(linkSpec.textSpan).replaceAll("[?$(){}*+^|\\[\\]]", "");
                }
            }
        }
        return "";
    }

    /**
     * Maps a chat type to its talk name, and unknown types give "". chatType must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    public static String chatTypeToTalkName(String chatType) {
        String talkName = "";
        switch (chatType) {
            case "tts": {
                talkName = "talk-voice";
                break;
            }
            case "parking": {
                talkName = "talk-parking-phone";
                break;
            }
            case "poll": {
                talkName = "talk-poll";
                break;
            }
            case "noti": {
                talkName = "talk-noti";
                break;
            }
            case "delivery": {
                talkName = "talk-delivery";
                break;
            }
            case "emergency": {
                talkName = "talk-emerg";
                break;
            }
        }

        return talkName;
    }

    /**
     * Reverse of chatTypeToTalkName for the same six pairs. An unknown name gives "".
     */
    public static String talkNameToChatType(String talkName) {
        String chatType = "";
        switch (talkName) {
            case "talk-voice": {
                chatType = "tts";
                break;
            }
            case "talk-parking-phone": {
                chatType = "parking";
                break;
            }
            case "talk-poll": {
                chatType = "poll";
                break;
            }
            case "talk-noti": {
                chatType = "noti";
                break;
            }
            case "talk-delivery": {
                chatType = "delivery";
                break;
            }
            case "talk-emerg": {
                chatType = "emergency";
                break;
            }
        }

        return chatType;
    }

    /**
     * Only three table names are recognized, and any other gives "".
     */
    public static String tableNameToChatType(String tableName) {
        String chatType = "";
        switch (tableName) {
            case "talk_parking": {
                chatType = "parking";
                break;
            }
            case "talk_poll": {
                chatType = "poll";
                break;
            }
            case "talk_noti": {
                chatType = "noti";
                break;
            }
        }
        return chatType;
    }


    /**
     * Object.clone makes a shallow copy, so msg, meta, the lists and the preview are shared with
     * the original.
     */
    @Override
    public Chat clone() throws CloneNotSupportedException {
        return (Chat) super.clone();
    }
}
