/*
 * Receives Firebase data messages for a signed-in user, wraps each one in a Payload and routes it
 * by type. Withdrawn chat messages are deleted locally and their notification is cancelled; live
 * chat payloads become a broadcast or open LiveChatActivity. Every other payload may refresh an
 * open screen, post a system notification with badge counts, and send sync broadcasts that other
 * parts of the app act on. Chat and noti-talk syncs go through a Handler, and their results end in
 * further broadcasts. The largeIcon field is shared across notification builds, and when the
 * screen was off a brief wake lock turns it on at the end.
 */
package net.brabevel.common.fcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.Debug;
import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.OiTalkJobIntentService;
import net.brabevel.oitalk.OiTalkReceiver;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.ChatMsgSyncWorker;
import net.brabevel.oitalk.api.ChatSyncWorker;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.apt.AptActivity;
import net.brabevel.oitalk.apt.AptScheduleDetailActivity;
import net.brabevel.oitalk.apt.AptTabType;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.chat.BCMessages;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.chat.NotiTalkActivity;
import net.brabevel.oitalk.chat.api.ChatDataManager;
import net.brabevel.oitalk.chat.livechat.LiveChatActivity;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;
import net.brabevel.oitalk.noti.PushNotiToast;
import net.brabevel.oitalk.noti.PushPopupActivity;
import net.brabevel.oitalk.organization.OrgMessageDetailActivity;
import net.brabevel.oitalk.setting.data.AlarmSettingsModel;
import net.brabevel.oitalk.settings.model.data.SNType;

public class FCMService extends FirebaseMessagingService {

    public interface Channel {
        String NOTI = "noti";
    }


    /**
     * Used both as the second entry of the pre-O vibration pattern and as the one-shot duration on
     * O through P, so changing it changes both paths.
     */
    public static final long VIBRATOR_MILLISECONDS = 500;

    private static final String TAG = "FCM";

    private static final int MSG_RESERVED = 1;
    private static final int MSG_RESERVED_NEXT = 2;
    /**
     * Codes sent through sendHandlerMessage; handleMessage's switch acts on these two, with the
     * Payload carried in msg.obj.
     */
    private static final int MSG_SYNC_CHAT_MESSAGES = 3;
    private static final int MSG_SYNC_NOTI_TALK = 4;


    // 그룹 ID////////////////////////////////////////////////////////////////////
    public static final int NM_GROUP_ID = 0;
    // 그룹 Key
    public static final String NM_GROUP_KEY = "net.brabevel.oitalk";
    // 그룹 이름
    public static final String NM_GROUP_NAME = "oitalk";


    //////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// methods ///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onNewToken(@NonNull String token) {
    }


    /**
     * Order matters: the login, data and type checks run before a Payload is built, withdrawals
     * return early, and same-screen chats return before any notification, broadcast, badge update
     * or wake lock.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // With no stored account id, every push is dropped before its data is read.
        if (isLoggedOut())
            return;

        Map<String, String> data = message.getData();
        // A message with an empty data map, such as a notification-only message, carries nothing
        // to route.
        if (data.size() <= 0)
            return;

        Debug.trace("#### message data paylod : " + message.getData());

        // Payload is only constructed for types that Payload.isValidType accepts; any other type
        // ends handling here.
        if (!Payload.isValidType(data.get("type")))
            return;

        Payload payload = new Payload(data);

        // Screen state is read once on arrival, and the same value drives the same-room popup, the
        // ticker and popup choice in showNotification, and the final wake lock.
        boolean is_screen_on = DeviceUtil.isScreenOn(this);

        // 메세지 삭제(단체, 1:1 구분없음)
        if (payload.isCdruType()) {
            // Local data is updated and the sync broadcast is sent before the notification goes
            // away, so an open chat list sees the withdrawal even if no notification exists.
            withdrawChatMessage(payload);

            // The id must match what showNotification posted for chats: on N and up it is the room
            // id's hash, below that one of two shared fixed ids, so cancelling with any other id
            // would leave the notification visible.
            int id = getNotificationIdForRoom(payload);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                NotificationUtil.cancel(this, id, payload.getChatId());
            } else {
                cancelNotification(id);
            }

            // Withdrawals skip badges, sync broadcasts and the wake lock entirely.
            return;
        }

        // 라이브챗
        if (payload.isLiveChatType()) {
            // For a live chat call the other party is fetched first; fetchSenderIfMissing returns
            // true on every path, so handleLiveChat runs in both branches.
            if (payload.isLiveChatCall()) {
                if (fetchSenderIfMissing(payload))
                    handleLiveChat(payload);
            } else {
                handleLiveChat(payload);
            }
        } else {
            // Payloads sent by this user: chat ones are dropped, and non-B2C noti, schedule,
            // timeline and message payloads continue so the other screens still sync; every other
            // self-sent type is dropped.
            if (payload.isSelf()) {
                if (payload.isChatType()) {
                    return;
                } else if (!payload.isB2C() &&
                            (payload.isNotiType() ||
                           payload.isScheduleType() ||
                           payload.isTimelineType() ||
                           payload.isMessageType())) {
                    // The lone semicolon lets the allowed self-sent types fall through to the rest
                    // of the routing.
                    ;
                }
                else {
                    return;
                }
            }

            // A chat for the room or noti-talk screen that is already in the foreground gets no
            // system notification, only a popup when the screen is off.
            if (payload.isChatType()) {
                Activity activity = ActivityManager.getInstance().getCurrentActivity();

                // 단체, 1:1 채팅&NOTI 필터
                if ( !App.isAppBackground() && (isChatActivityForRoom(activity, payload.getRoomId()) ||
                                                isNotiTalkActivityFor(activity, payload.getRoomId(), payload.getChatType())) ) {
                    Debug.trace("++++++++ 같은방이야!!!!!!!!");

                    // An apartment noti-talk still queues a noti-talk sync so the open screen
                    // receives the new entry.
                    if (payload.isNotiTalk() && payload.isApt()) {
                        sendHandlerMessage(MSG_SYNC_NOTI_TALK, payload);
                    }

                    // 화면에 팝업
                    if (!is_screen_on) {
                        Debug.trace("++++++++ 같은방이야 startPushPopupActivity !!!!!!!!");

                        showPushPopup(payload);
                    }

                    // This return also skips the sync broadcasts, badge updates and wake lock
                    // below.
                    return;
                } else if ( activity instanceof MainActivity && ((MainActivity)activity).isAptHomeFragmentSelected()
                        && !App.isAppBackground()
                        && payload.isNotiTalk()
                        && payload.isApt()
                        && GroupDB.getInstance().isAgree(payload.getCreatorId())
                        && isSelectedGroup(payload.getCreatorId())
                        && !"parking".equals(payload.getChatType())
                        && !"poll".equals(payload.getChatType())) { // 아파트일 경우, 최상위 아파트 화면일 때
                            sendHandlerMessage(MSG_SYNC_NOTI_TALK, payload);
                            Debug.trace("++++++++ 알림톡 공지 !!!!!!!!");
                            return;
                }
            } else if (payload.isCAType()) {
                // A CA payload refreshes an open AptActivity only when it shows the complaint list
                // or detail view for the same group and ref id; the notification is still posted
                // afterwards.
                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                if (activity instanceof AptActivity) {
                    if ( ((AptActivity)activity).isEquals(Config.getComplaintViewName(), payload.getGroupId(), payload.getRefId()) ||
                         ((AptActivity)activity).isEquals(Config.getComplaintDetailViewName(), payload.getGroupId(), payload.getRefId()) ) {
                       sendComplaintRefreshBroadcast();
                    }
                }
            } else if (payload.isVCType()) {
                // A VC payload matches on the visit-car view name and group id only, passing an
                // empty ref id.
                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                if (activity instanceof AptActivity) {
                    if ( ((AptActivity)activity).isEquals(Config.getVisitCarViewName(), payload.getGroupId(), "") ) {
                        sendVisitCarRefreshBroadcast();
                    }
                }
            }

            // Reached by every payload that did not return above; the sync broadcasts below run
            // after the notification has been posted.
            showNotification(payload, is_screen_on);

            // sync new data
            if (payload.isNotiType()) {  // 그룹공지
                sendSyncNoticeBroadcast(payload.getGroupId(), payload.getBundle());
            } else if (payload.isScheduleType()) { // 일정
                // A schedule for an apartment group sends apt_refresh instead of sync_schedule; a
                // group missing from the database counts as an ordinary group.
                Group group = GroupDB.getInstance().get(payload.getGroupId());
                boolean is_apt = group != null && group.isApartment();
                if (!is_apt) // 일반 그룹일 경우
                    sendSyncScheduleBroadcast(payload.getGroupId(), payload.getBundle());
                else
                    sendAptRefreshBroadcast(payload.getGroupId(), payload.getBundle());
            } else if (payload.isTimelineType()) { // 타임라인
                sendSyncTimelineBroadcast(payload.getGroupId(), payload.getBundle());
            } else if (payload.isMessageType()) {
                // 1:1 공지
                sendSyncMessagesBroadcast(payload.getGroupId(), payload.getBundle());
            } else if (payload.isInviteGroup()) {
                sendBroadcast(new Intent("net.brabevel.oitalk.group_invitaion"));
            } else if (payload.isNotiTalk() && payload.isApt()) {
                // 알림톡 실시간 알림을 위한 처리 입니다.
                Debug.trace("+++++ notitalk sync");

                // The chat room list is refreshed for every apartment noti-talk, but the noti-talk
                // handler chain only runs for the currently selected group.
                sendSyncChatRoomBroadcast(payload.getGroupId(), payload.getBundle());
                if (isSelectedGroup(payload.getCreatorId())) {
                    sendHandlerMessage(MSG_SYNC_NOTI_TALK, payload);
                }
            } else if (payload.isChatType()) {
                sendSyncChatRoomBroadcast(payload.getGroupId(), payload.getBundle());

                sendHandlerMessage(MSG_SYNC_CHAT_MESSAGES, payload);
            }

            // An apartment payload whose creator group is not stored locally asks for a full group
            // resync.
            if (payload.isApt() && !GroupDB.getInstance().isExist(payload.getCreatorId())) {
                // receive message but did not exist current group
                sendSyncGroupsBroadcast();
            }

            // The condition reduces to "not apartment, or apartment but not the selected group":
            // for the selected apartment group badges are left to the noti-talk chain. CA and VC
            // send the single-badge update carrying the payload type; all others refresh the
            // group's badges.
            if (!payload.isApt() ||
                    (payload.isApt() && !isSelectedGroup(payload.getCreatorId()))) {
                if (payload.isCAType() || payload.isVCType()) {
                    sendUpdateBadgeBroadcast(payload);
                } else {
                    sendUpdateBadgesBroadcast(payload.getGroupId());
                }
            }
        }

        // Also reached by live chat payloads. ACQUIRE_CAUSES_WAKEUP turns the screen on, and
        // ON_AFTER_RELEASE keeps it on for a short while after the immediate release, so holding
        // the lock longer is not needed.
        if (!is_screen_on) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            if (pm == null)
                return;

            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, getPackageName());
            wl.acquire();
            wl.release();
        }
    }


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service, and its messages run there after onMessageReceived has continued.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Payload payload;
            switch (msg.what) {
                // Syncs the room's messages from the server; the result is only used to register
                // bomb-type chats.
                case MSG_SYNC_CHAT_MESSAGES: // sync chat messages
                    payload = (Payload) msg.obj;
                    // A message without a Payload is ignored instead of dereferencing null.
                    if (payload == null)
                        return;

                    String group_id = payload.getGroupId();
                    String room_id = payload.getRoomId();

                    syncChatMessages(group_id, room_id);

                    break;
                // Runs a fixed chain: chat sync, then badge fetch, then chat room sync, then the
                // add_noti_talk broadcast, each step starting in the previous step's callback.
                case MSG_SYNC_NOTI_TALK:
                    payload = (Payload) msg.obj;
                    if (payload == null)
                        return;

                    // Copied into final locals so the anonymous listener can capture them; rid is
                    // not used by the chain.
                    final String gid = payload.getGroupId();
                    final String rid = payload.getRoomId();
                    final Payload notiTalkPayload = payload;

                    ChatSyncWorker.getInstance().sync(new ChatSyncWorker.Item(payload, new ChatSyncWorker.OnNotiTalkListener() {
                        @Override
                        public void onSyncDone(Api.ChatInfos.Data data) {
                            // The sync data is ignored; a successful sync always moves on to
                            // fetching badges.
                            BadgesWorker.getInstance().getBadges((success, errCode) -> onBadgesFetched(gid, notiTalkPayload, success, errCode));
                        }

                        // A failed sync stops the chain, so no badge fetch, chat room sync or
                        // add_noti_talk broadcast follows.
                        @Override
                        public void onError(int id) {
                        }

                        // Neither success nor errCode is checked, so the chat room sync runs even
                        // when the badge fetch fails.
                        private void onBadgesFetched(String gid, Payload notiTalkPayload, boolean success, int errCode) {
                            // Only the result code reaches addNotiTalk, and it is not forwarded in
                            // the broadcast.
                            FCMService.this.syncChatrooms(gid, resultCode -> addNotiTalk(notiTalkPayload, resultCode));
                        }

                        // The broadcast carries the original push bundle, not the synced data.
                        private void addNotiTalk(Payload payload, int resultCode) {
                            FCMService.this.sendAddNotiTalkBroadcast(payload);
                        }
                    }));

                    break;
            }
        }
    };


    /**
     * Reply and end events become package-restricted broadcasts carrying the push bundle under
     * "push"; any other live chat event opens LiveChatActivity directly.
     */
    private void handleLiveChat(Payload payload) {
        Debug.trace("################## sendDTalkService2 {");

        if (payload.isLiveChatReply() || payload.isLiveChatEnd()) {
            Intent intent = new Intent(payload.isLiveChatReply() ?
                    "net.brabevel.oitalk.live_chat_reply" : "net.brabevel.oitalk.live_chat_end");
            intent.setPackage(getPackageName());
            intent.putExtra("push", payload.getBundle());
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(this, LiveChatActivity.class);

            // Without a bundle the activity is started with no group id or payload extras.
            if (payload.getBundle() != null) {
                intent.putExtra("group_id", payload.getGroupId());
                intent.putExtra("payload", payload.getBundle());
            }
            // NEW_TASK is needed because the start comes from a Service context; SINGLE_TOP with
            // CLEAR_TOP reuses an existing live chat screen instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }

        Debug.trace("################## sendDTalkService2 }");
    }

    // 라이브챗일 경우, account or group user 없으면 불러와야 한다.
    private boolean fetchSenderIfMissing(Payload payload) {
        final String groupId = payload.getGroupId();
        final String senderId = getMyId().equals(payload.getCaller()) ?
                payload.getReceiver() : payload.getCaller();

        if (Utils.isEmpty(senderId)) {
            return true;
        }

        if (payload.isB2C()) {
            if (!isKnownAccount(senderId)) {
                // The fetched account is not used here; the call is made only when no local record
                // matches.
                ApiClient.getInstance().getAccount(senderId);
            }

            return true;
        }

        // Also true for an empty group id lookup result, since only a stored group user account
        // skips the request.
        if (!isGroupUserExist(groupId, senderId)) {
            ApiClient.getInstance().getGroupUser(groupId, senderId);
        }
        return true;
    }


    // it's b2c
    private boolean isKnownAccount(String id) {
        if (Utils.isEmpty(id))
            return false;

        return AccountContactDB.getInstance().isExist(id) ||
                AccountDB.getInstance().isExist(id) ||
                AccountDB.getInstance().isExistUnknownId(id);
    }

    // get groupuser
    private boolean isGroupUserExist(String gid, String id) {
        // Empty ids short-circuit to false without touching the database.
        return !Utils.isEmpty(id)
                && DBManager.getInstance().isExistGroupUserAccount(gid, id);
    }

    // it's consumer's account.
    private boolean isUnknownAccount(String id) {
        // Checks only the unknown-id list; getSenderInfo uses it to keep the default sender for
        // such accounts.
        return AccountDB.getInstance().isExistUnknownId(id);
    }

    private boolean isLoggedOut() {
        return Utils.isEmpty(MyAccount.getInstance().getId());
    }

    private void cancelNotification(int id) {
        NotificationUtil.cancel(this, id);
    }

    ///////////////////////////////
    private boolean isNotiTalkActivityFor(Activity activity, String room_id, String type) {
        return (activity instanceof NotiTalkActivity) && ((NotiTalkActivity)activity).isEquals(room_id, type);
    }

    private boolean isChatActivityForRoom(Activity activity, String room_id) {
        return (activity instanceof ChatActivityV2) && ((ChatActivityV2)activity).isEqualsRoom(room_id);
    }

    /**
     * Read at call time through SysUtil, unlike the is_screen_on value captured once in
     * onMessageReceived.
     */
    private boolean isScreenOff() {
        return !SysUtil.isDeviceScreenOn(this);
    }

    private String getMyId() {
        return MyAccount.getInstance().getId();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Noti /////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    private boolean shouldShowNotification(Payload payload) {
        AlarmSettingsModel.SNType type = null;

        // 내정보의 알림 Setting 처리 부분. (단체대화, 1:1 채팅만 유효)
        if (!TextUtils.isEmpty(getMyId())) {
            type = AlarmSettingsModel.getShowNotificationsType(this);
        }

        if (payload.isChatType() && !payload.isBomb()) {  // 비밀대화는 항상 표시
            // 단체톡이면서 type 이 DO_NOT_SHOW 와 ONLY_NAME 일 경우 안보여줌.
            if (type != null && (type.equals(AlarmSettingsModel.SNType.DO_NOT_SHOW) || type.equals(AlarmSettingsModel.SNType.ONLY_NAME))) {
                return false;
            }
        }

        // noti, schedule, timeline 일 경우 고민할 내용이 없으므로 일단 true 리턴.
        return !payload.isChatType() ||
               type == null ||
              !type.equals(AlarmSettingsModel.SNType.DO_NOT_SHOW);
    }


    ///////////////////////////////// notification ////////////////////////////////////////
    private Bitmap largeIcon = null;

    /**
     * Local database first, then a server request; both can miss, so callers must handle null.
     */
    private GroupUser findGroupUser(String groupId, String accountId) {
        GroupUser user = GroupUserDB.getInstance().findByAccId(groupId, accountId);
        if (user == null) {
            user = ApiClient.getInstance().getGroupUser(groupId, accountId);
        }
        return user;
    }

    /**
     * Same local-then-server lookup as findGroupUser, returning null when both miss.
     */
    private Account findAccount(String accountId) {
        Account account = AccountDB.getInstance().get(accountId);
        if (account == null) {
            account = ApiClient.getInstance().getAccount(accountId);
        }

        return account;
    }

    private AccountContact getAccountContact(String accountId) {
        return AccountContactDB.getInstance().get(accountId);
    }

    /**
     * The stored selected group id is dereferenced, so it must not be null; a null creatorId
     * simply compares false.
     */
    private boolean isSelectedGroup(String creatorId) {
        return PreferenceUtil.getInstance().getSelectedGroupId().equals(creatorId);
    }

    /**
     * Chats get a per-room id; invitations use fixed ids. On N and up, noti, schedule, timeline
     * and message payloads share one id per group (party id for B2C), and CA or VC per group id,
     * so a newer post in the same group replaces the older notification. Below that, CA and VC use
     * 7 and 8 and other types fall back to DEFAULT.
     */
    private int getNotificationId(Payload payload) {
        int nid = NotificationID.DEFAULT;

        if (isChatPayload(payload)) {
            nid = getNotificationIdForRoom(payload);

        } else {
            if (payload.isInviteParty()) {
                nid = NotificationID.INVITATION;
            } else if (payload.isInviteGroup()) {
                nid = NotificationID.GROUP_INVITATION;
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (payload.isNotiType() || payload.isScheduleType() ||
                        payload.isTimelineType() || payload.isMessageType()) {
                        // For a B2C group the party id is hashed instead, so each party gets its
                        // own notification slot.
                        String groupty_id = Group.isB2C(payload.getGroupId()) ? payload.getPartyId() : payload.getGroupId();
                        nid = groupty_id.hashCode();
                    } else if (payload.isCAType() || payload.isVCType()) {
                        nid = payload.getGroupId().hashCode();
                    }
                } else {
                    if (payload.isCAType()) {
                        nid = 7;
                    } else if (payload.isVCType()) {
                        nid = 8;
                    }
                }
            }
        }

        return nid;
    }

    /**
     * On M and below every chat room shares one of two fixed ids, chosen by whether the room is
     * mini or a noti-talk room, so a new chat replaces the previous room's notification; on N and
     * up the room id's hash gives one notification per room. The database check runs on all
     * versions, though only the old path uses it.
     */
    private int getNotificationIdForRoom(Payload payload) {
        boolean is_chat_room_noti = payload.isMini() || DBManager.getInstance().isChatroomNotiTalk(payload.getRoomId());
        int chat_noti_id = is_chat_room_noti ? 5 : 2;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            chat_noti_id = payload.getRoomId().hashCode();
        }
        return chat_noti_id;
    }

    /**
     * Chooses the screen a notification tap opens. It returns null when no branch matches, for
     * example for a type not listed below, and the notification then has no tap action.
     */
    private PendingIntent createContentIntent(Payload payload, Bundle extras, boolean isIndividual) {
        Intent intent = null;
        // Without an account id the tap restarts the app from the launcher entry, clearing the
        // existing task.
        if (Utils.isEmpty(getMyId())) { // 인증 되지 않은 사용자.
            intent = new Intent(this, ThinkcallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

        } else {
            // 잠금 해제 화면이 최상위에 있으면 강제 실행으로 처리 한다.
            if (isUnlockScreenOnTop()) {
                PreferenceUtil.getInstance().setForceRunUnlockScreen(true);
            }

            if (payload.isChatType()) {
                // Agreed apartment noti-talk: parking and poll open NotiTalkActivity on the TALK
                // tab, every other chat type opens MainActivity on the group_home tab with the
                // push bundle.
                if (payload.isNotiTalk() && payload.isApt() && GroupDB.getInstance().isAgree(payload.getCreatorId())) {
                    if ("parking".equals(payload.getChatType()) || "poll".equals(payload.getChatType())) {
                        intent = new Intent(this, NotiTalkActivity.class);
                        intent.putExtra("group_id", payload.getCreatorId());
                        intent.putExtra("type", payload.getChatType());
                        intent.putExtra("child_tab_type", AptTabType.TALK);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("payload", extras);
                        intent.putExtra("tab_tag", "group_home");
                    }
                } else if (payload.isMini()) {
                    // If the only visible group is an agreed shop with mini enabled, or the
                    // creator group itself is agreed, MainActivity opens on group_home with the
                    // group and chat ids; otherwise the chat screen opens with the push bundle.
                    List<Group> visibleGroups = DBManager.getInstance().getGroupsVisible();
                    if (visibleGroups.size() == 1 && visibleGroups.get(0).isShopTypeAndMiniEnabled() && visibleGroups.get(0).isAgree()) {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("group_id", payload.getCreatorId());
                        intent.putExtra("chat_id", payload.getChatId());
                        intent.putExtra("tab_tag", "group_home");
                    } else {
                        Group group = GroupDB.getInstance().get(payload.getCreatorId());
                        if (group != null && group.isAgree()) {
                            intent = new Intent(this, MainActivity.class);
                            intent.putExtra("group_id", payload.getCreatorId());
                            intent.putExtra("chat_id", payload.getChatId());
                            intent.putExtra("tab_tag", "group_home");
                        } else {
                            intent = new Intent(this, ChatActivityV2.class);
                            intent.putExtra("payload", extras);
                        }
                    }
                } else {
                    intent = new Intent(this, ChatActivityV2.class);
                    intent.putExtra("payload", extras);
                }
            } else {
                if (payload.isNotiType()) { // 그룹공지
                    Payload.Sec sec = payload.getSec();

                    intent = new Intent(this, NoticeArticleDetailActivity.class);
                    intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
                    if (sec != null && !Utils.isEmpty(sec.type))
                        intent.putExtra("sec", sec.type);
                    intent.putExtra("payload", extras);
                    intent.putExtra("group_id", payload.getGroupId());
                } else if (payload.isScheduleType()) { // //일정
                    Group group = GroupDB.getInstance().get(payload.getGroupId());
                    boolean is_apt = false;
                    if (group != null && group.isApartment())
                        is_apt = true;

                    // Apartment groups use the apartment schedule screen; an unknown group falls
                    // back to the ordinary schedule detail.
                    intent = new Intent(this, is_apt ? AptScheduleDetailActivity.class : ScheduleArticleDetailActivity.class);
                    intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
                    intent.putExtra("payload", extras);
                    intent.putExtra("group_id", payload.getGroupId());
                } else if (payload.isTimelineType()) { // 타임라인
                    intent = new Intent(this, TimelineArticleDetailActivity.class);
                    intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
                    intent.putExtra("payload", extras);
                    intent.putExtra("group_id", payload.getGroupId());
                } else if (payload.isMessageType()) { // 1:1 공지
                    // Individual messages open OrgMessageDetailActivity, others reuse the notice
                    // detail screen.
                    intent = new Intent(this, isIndividual ? OrgMessageDetailActivity.class : NoticeArticleDetailActivity.class);
                    intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
                    intent.putExtra("payload", extras);
                    intent.putExtra("group_id", payload.getGroupId());
                } else if (payload.isInviteGroup()) { // 그룹 초대
                    intent = new Intent(this, GroupInvitationListActivity.class);
                    intent.putExtra("payload", extras);
                } else if (payload.isCAType()) {
                    // The page URL is the configured base with group_id appended as a query
                    // parameter.
                    String url = Config.getComplaintUrl() + "?group_id=" + payload.getGroupId();

                    intent = new Intent(this, AptActivity.class);
                    intent.putExtra("group_id", payload.getGroupId());
                    intent.putExtra("ref_id", payload.getRefId());
                    intent.putExtra("url", url);
                } else if (payload.isVCType()) {
                    String url = Config.getVisitCarUrl() + "?group_id=" + payload.getGroupId();

                    intent = new Intent(this, AptActivity.class);
                    intent.putExtra("group_id", payload.getGroupId());
                    intent.putExtra("ref_id", payload.getRefId());
                    intent.putExtra("url", url);
                }

            }

            // SINGLE_TOP with CLEAR_TOP reuses an open instance of the target screen and clears
            // screens above it.
            if (intent != null)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (intent == null)
            return null;

        // Keeps the low 28 bits of the clock, so the value always fits a non-negative int (0 to
        // 268435455) and differs between notifications, which stops FLAG_UPDATE_CURRENT from
        // overwriting an earlier notification's extras.
        int requestCode = (int) (System.currentTimeMillis() & 0xFFFFFFF);

        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The activity name is built from the package name plus a fixed suffix, so it breaks if that
     * activity is moved.
     */
    private boolean isUnlockScreenOnTop() {
        return SysUtil.isTopActivityActived(this, getPackageName() + ".setting.lockscreen.UnLockScreenActivity");
    }


    /**
     * Channels only exist from O, so older versions get null, which NotificationCompat ignores. A
     * non-zero popup position with the screen on selects the first id; otherwise the second.
     * Position 0 is also what showNotification treats as high priority.
     */
    private String getNotificationChannelId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;

        int ncp = PreferenceUtil.getInstance().getNotificationPopupPosition();
        return ncp != 0 && !isScreenOff() ? "noti_slient" : "noti_msg";
    }

    /**
     * Only the added chats are read; after sorting, bomb-type chats are registered with BCMessages
     * for this room, and all others are left to the sync itself. Errors are ignored.
     */
    private void syncChatMessages(String groupId, String roomId) {
        Debug.trace("##### oitalk service on sync chat messages begin = " + roomId);
        ChatMsgSyncWorker.getInstance().sync(new ChatMsgSyncWorker.Item(groupId, roomId, new ChatMsgSyncWorker.OnChatMsgSyncListener() {
            @Override
            public void onSyncDone(Api.ChatInfos.Data data) {
                if (data == null)
                    return;

                List<Chat> chats = data.add;
                if (chats == null || chats.isEmpty())
                    return;

                ChatDataManager.sort(chats);

                for (Chat chat : chats) {
                    if (chat.isBombType()) {
                        BCMessages.add(roomId, chat);
                    }
                }
            }

            @Override
            public void onError(int resultCode) {

            }
        }));
    }

    /**
     * Passes the stored sync date so the server can return only changes since the last sync for
     * this group.
     */
    private void syncChatrooms(String groupId, Callbacks.Callback1 callback) {
        String syncDate = ChatroomDB.getInstance().getSyncDate(groupId);
        ApiClient.getInstance().getChatrooms(groupId, syncDate, (resultCode, result) -> notifyCallback(callback, resultCode, result));
    }

    /**
     * Forwards only the result code; the result object is dropped, and a null callback is allowed.
     */
    private static void notifyCallback(Callbacks.Callback1 callback, int resultCode, Object result) {
        if (callback != null) {
            callback.onDone(resultCode);
        }
    }

    /**
     * The room's last message is blanked with the current time in UTC and flagged, and the message
     * is deleted by chat id. The broadcast action depends on whether the payload is for the main
     * group, and withdraw=true tells the receiver this is a removal.
     */
    private void withdrawChatMessage(Payload payload) {
        String groupId = payload.getGroupId();
        String roomId = payload.getRoomId();
        String now = DateUtil.getCurrentLocalTimeToUtc();

        DBManager.getInstance().updateChatroomLastChatMsg(groupId, roomId, "", "", now, true); // lastchatmsg is now empty...
        DBManager.getInstance().deleteChatMessage(groupId, roomId, -1L, payload.getChatId());

        String chatroom = payload.isMainGroup() ? "net.brabevel.oitalk.sync_chat_room" : "net.brabevel.oitalk.sync_group_chat_room";
        Intent intent = new Intent(chatroom);
        intent.putExtra("group_id", groupId);
        intent.putExtra("room_id", roomId);
        intent.putExtra("chat_id", payload.getChatId());
        intent.putExtra("withdraw", true);

        sendBroadcast(intent);
    }

    ///////////////////////////////////////////////////////////////////
    private void sendSyncChatRoomBroadcast(String groupId, Bundle data) {
        Intent intent = new Intent("net.brabevel.oitalk.sync_chat_room");
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void sendSyncNoticeBroadcast(String groupId, Bundle data) {
        Intent intent = new Intent("net.brabevel.oitalk.sync_notice");
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void sendSyncScheduleBroadcast(String groupId, Bundle data) {
        Intent intent = new Intent("net.brabevel.oitalk.sync_schedule");
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void sendSyncTimelineBroadcast(String groupId, Bundle data) {
        Intent intent = new Intent("net.brabevel.oitalk.sync_timeline");
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void sendSyncMessagesBroadcast(String groupId, Bundle data) {
        Intent intent = new Intent("net.brabevel.oitalk.sync_messages");
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void sendSyncNewsBroadcast() {
        Intent intent = new Intent("net.brabevel.oitalk.sync_news");
        sendBroadcast(intent);
    }

    /**
     * Unlike update_badges, this carries the payload type so the receiver can tell which badge to
     * update.
     */
    private void sendUpdateBadgeBroadcast(Payload payload) {
        Intent intent = new Intent("net.brabevel.oitalk.update_badge");
        intent.putExtra("group_id", payload.getGroupId());
        intent.putExtra("type", payload.getType());
        sendBroadcast(intent);
    }

    private void sendUpdateBadgesBroadcast(String groupId) {
        Intent intent = new Intent("net.brabevel.oitalk.update_badges");
        intent.putExtra("group_id", groupId);
        sendBroadcast(intent);
    }


    private void sendVisitCarRefreshBroadcast() {
        Intent intent = new Intent("net.brabevel.oitalk.visit_car_refresh");
        sendBroadcast(intent);
    }


    ///////////
    private void sendSyncGroupsBroadcast() {
        Intent intent = new Intent("net.brabevel.oitalk.sync_groups");
        sendBroadcast(intent);
    }

    private void sendAptRefreshBroadcast(String groupId, Bundle data) {
        Intent intent = new Intent("net.brabevel.oitalk.apt_refresh");
        intent.putExtra("group_id", groupId);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void sendComplaintRefreshBroadcast() {
        Intent intent = new Intent("net.brabevel.oitalk.complaint_refresh");
        sendBroadcast(intent);
    }


    //////////////////////////////////////////////////////
    private void sendAddNotiTalkBroadcast(Payload payload) {
        Intent intent = new Intent("net.brabevel.oitalk.add_noti_talk");
        intent.putExtra("payload", payload.getBundle());
        sendBroadcast(intent);
    }

    /**
     * Message.obtain reuses a pooled message; the Payload is passed by reference and handled
     * later, on the handler's looper.
     */
    private void sendHandlerMessage(int what, Payload payload) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = payload;
        handler.sendMessage(msg);
    }



    //////////////////////////////////////////////////////
    private void showPushPopup(Payload payload) {
        Intent intent = new Intent(this, PushPopupActivity.class);
        Bundle params = new Bundle();
        params.putParcelable("data", payload);
        intent.putExtra("data", params);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }


    /**
     * Builds and posts one notification: sender name and text, large icon, a blocking badge fetch,
     * channel, version-specific style and priority, sound and vibration, reply actions, tap
     * intent, then the group summary, a popup or toast, and the app icon badge. The sound and
     * vibration are triggered while building, before notify is called.
     */
    private void showNotification(Payload payload, boolean isScreenOn) {

        // extras
        String gid = payload.getGroupId();
        String accountId = payload.getAccId();
        // Only chat payloads get a chat id; it is attached as the "key" extra below.
        String chatId = isChatPayload(payload) ? payload.getChatId() : "";

        // Compared with SNType ordinals, so reordering that enum changes which text and title are
        // shown.
        int showNotifiType = PreferenceUtil.getInstance().getShowNotificationsType();

        // text
        String[] sender = getSenderInfo(gid, accountId);
        String message = getNotificationText(payload, showNotifiType);
        String profileUrl = sender[1];


        // build
        Activity activity = ActivityManager.getInstance().getCurrentActivity();

        int notificationPopupPosition = PreferenceUtil.getInstance().getNotificationPopupPosition();
        // Position 0 means high priority: it raises the notification priority and, on N and up,
        // suppresses the popup or toast at the end.
        boolean is_high_priority = notificationPopupPosition == 0;
        // A blind chat hides the sender: the title becomes the app name and the icon the launcher
        // image.
        boolean is_blind_chat = payload.isChatType() && showNotifiType == SNType.T_NONE.ordinal();
        String appName = getString(com.caldroid.R.string.app_name);
        String title = is_blind_chat ? appName : sender[0];

        this.largeIcon = is_blind_chat ? createDefaultLargeIcon() : loadLargeIcon(profileUrl);

        // Badge
        // 1:1, 단체, 예약, 비밀대화 새로운 메세지 카운트를 가져온다.
        Api.Badges.Data badges = ApiClient.getInstance().getBadges(null);
        BadgeManager.getInstance().setBadges(badges);

        int badgeTotalCount = BadgeManager.getInstance().getBadgeTotalCount();

        // channel
        String channelId = getNotificationChannelId();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setShowWhen(true)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(this, R.color.color_notification_builder));
        }

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setSmallIcon(R.drawable.noti_icon);

        // Before N the ticker is shown only while the screen is on, as "title : message", or just
        // the message when the title is empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (isScreenOn)
                builder.setTicker(Utils.isEmpty(title) ? message : title + " : " + message);

            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message).setSummaryText(null));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(is_high_priority ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
            } else {
                builder.setPriority(is_high_priority ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT);
            }

            int nid = getNotificationId(payload);
            int preNotiActiveCount = NotificationUtil.getBadgeCountById(this, nid);                 // 해당 알림의 새로운 글 갯수
            int newNotiActiveCount = BadgeManager.getInstance().getBadgeTotalCount();               // 새로 읽어온 전체 배지 갯수
            int oldNotiActiveCount = NotificationUtil.getBadgeTotalCount(this);                     // 예전 전체 배지 갯수


            // Adds the change in the overall badge total to this notification's current count.
            // Example: this notification shows 2, the fresh total is 10 and the stored total was
            // 7, so the number becomes 2 + (10 - 7) = 5.
            builder.setNumber(preNotiActiveCount + (newNotiActiveCount - oldNotiActiveCount));      // 누적 카운트를 설정.
            builder.setGroup("new_message");                                                   // group key 값 == "new_message"
        }

        // Extras are attached only when a chat id exists, so non-chat notifications carry none.
        Bundle extras = new Bundle();
        if (!Utils.isEmpty(chatId)) {
            extras.putString("key", chatId);
            builder.setExtras(extras);
        }

        // Before O the defaults are cleared so only the explicit sound and vibration set below
        // apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        } else {
            builder.setDefaults(0);
        }

        setNotificationSound(builder);
        setNotificationVibration(builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Read-all and reply actions are added only for replyable, non-noti-talk, non-bomb
            // chats whose setting allows showing them.
            if (payload.isRepl() && !payload.isNotiTalk() &&
                    payload.isChatType() && !payload.isBomb() && shouldShowNotification(payload)) {
                builder.addAction(createReadAllAction(payload));
                builder.addAction(createReplyAction(payload));
            }
        }

        builder.setContentIntent(createContentIntent(payload, payload.getBundle(), payload.isIndividual()));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The id is recomputed with the same rules used for the count above, so the number and the
        // posted notification refer to one slot.
        notificationManager.notify(getNotificationId(payload), builder.build());

        // On N and up a group summary is posted for the "new_message" group.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            showSummaryNotification(notificationManager, BadgeManager.getInstance().getBadgeTotalCount());
        }

        // Before N, or when not high priority: a screen that was off, or a popup already in front,
        // gets the popup; otherwise a toast is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
                !is_high_priority) { // attach toast noti
            if (!isScreenOn || (activity instanceof PushPopupActivity)) {
                showPushPopup(payload);
            } else {
                PushNotiToast.show(this, payload);
            }
        }

        // The app icon badge is only set for a positive total; a total of zero leaves the current
        // badge as it is.
        if (badgeTotalCount > 0) {
            AppIconBadge.setBadge(this, badgeTotalCount);
        }
    }

    /**
     * Before O the pattern {0, 500} means no delay then 500 ms, or 0 ms when vibration is off. On
     * O through P any running vibration is cancelled and a one-shot with default amplitude (-1) is
     * started at once. From Q nothing is done here.
     */
    @SuppressLint("MissingPermission")
    private void setNotificationVibration(@NonNull NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setVibrate(new long[] { 0, (isVibrateEnabled() ? VIBRATOR_MILLISECONDS : 0) });
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                return;

            Vibrator v = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE ) ;
            if(v == null) return;

            v.cancel();
            if (!isVibrateEnabled()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate( VibrationEffect.createOneShot(VIBRATOR_MILLISECONDS, -1)) ;
            } else {
                v.vibrate( VIBRATOR_MILLISECONDS );
            }
        }

    }

    /**
     * Before O the sound is a raw resource URI on the builder, or null when sounds are off. From O
     * the builder sound is cleared and App.playSound plays it directly, but never in silent or
     * vibrate ringer mode.
     */
    private void setNotificationSound(@NonNull NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(isSoundEnabled() ? Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.facebook_alert) : null);
        } else {
            builder.setSound(null);
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int ringermode = am.getRingerMode();
            if (ringermode == AudioManager.RINGER_MODE_SILENT || ringermode == AudioManager.RINGER_MODE_VIBRATE) {
                return; // 무음, 진동 모드이면 알림음이 나지 않아야 한다.
            }

            if (!isSoundEnabled())
                return;

            App.playSound(this, false);
        }
    }

    private boolean isSoundEnabled() {
        return PreferenceUtil.getInstance().isSounds();
    }

    private boolean isVibrateEnabled() {
        return PreferenceUtil.getInstance().isVibrate();
    }

    /**
     * Returns {name, thumbnail URL}, starting as {app name, ""}. B2C: contact, then account,
     * unless the id is in the unknown list. A group id equal to the account id means the group
     * itself is the sender. Otherwise apartment groups use the account and other groups the group
     * user. A miss at any step keeps the defaults.
     */
    private String[] getSenderInfo(String groupId, String accountId) {
        String[] sender = new String [] {getString(com.caldroid.R.string.app_name), "" };

        if (Group.isB2C(groupId)) {
            if (!isUnknownAccount(accountId)) {
                AccountContact contact = getAccountContact(accountId);
                if (contact != null) {
                    sender[0] = contact.getName();
                    sender[1] = contact.getThumbUrl();
                } else {
                    Account account = findAccount(accountId);
                    if (account != null) {
                        sender[0] = account.getName();
                        sender[1] = account.getThumbUrl();
                    }
                }
            }
        } else {
            if (groupId.equals(accountId)) { // group noti, chat
                Group group = GroupDB.getInstance().get(groupId);
                if (group != null) {
                    sender[0] = group.getName();
                    sender[1] = group.getThumbUrl();
                }
            } else { // apt's text & notitalk, info
                if (GroupDB.getInstance().isApartment(groupId)) {
                    Account account = findAccount(accountId);
                    if (account != null) {
                        sender[0] = account.getName();
                        sender[1] = account.getThumbUrl();
                    }
                } else {
                    GroupUser user = findGroupUser(groupId, accountId);
                    if (user != null) {
                        sender[0] = user.getName();
                        sender[1] = user.getThumbUrl();
                    }
                }
            }
        }
        return sender;
    }

    /**
     * Bomb chats always show the privacy label. Unless the setting is sender-and-message, a
     * generic new-notification label is shown. Message payloads fetch their body from the server
     * and return "" when it is missing. An emoticon requests the emoticon if absent and shows the
     * emoticon label; otherwise the raw message text is returned.
     */
    private String getNotificationText(Payload payload, int showNotifiType) {
        int resultId = 0;

        if (payload.isChatType() && payload.isBomb()) {
            resultId = R.string.label_system_privacy_chat;
        } else {
            if (showNotifiType != SNType.T_SENDER_AND_MESSAGE.ordinal()) {
                resultId = R.string.msg_new_notification;
            } else {
                if (payload.isMessageType()) {
                    net.brabevel.oitalk.api.model.Message msg = ApiClient.getInstance().getMessage(payload.getRefId());
                    if (msg != null && msg.body != null) {
                        return payload.getMessageMsg(msg.body);
                    }
                    return "";
                } else {
                    if (hasEmoticon(payload)) {
                        loadEmoticon(payload.getEmoticon());
                        resultId = R.string.label_emoticon;
                    } else {
                        return payload.getMsg();
                    }
                }

            }
        }

        return getString(resultId);
    }

    // 없는 이모티콘이면 서버에서 받아 온다.
    private void loadEmoticon(String emoticon) {
        if (Emoticons.isExistEmoticon(emoticon))
            return;

        List<String> emoticons = new ArrayList<>();
        emoticons.add(emoticon);
        ApiClient.getInstance().emoticons(emoticons);
    }

    private boolean hasEmoticon(Payload payload) {
        return !Utils.isEmpty(payload.getEmoticon());
    }

    private boolean isChatPayload(Payload payload) {
        return payload.isChatType();
    }


    /**
     * Posts the summary under NM_GROUP_ID in the "new_message" group; GROUP_ALERT_CHILDREN keeps
     * the summary silent so only the child notifications alert.
     */
    private void showSummaryNotification(NotificationManagerCompat notificationManager, int newNotiActiveCount) {
        notificationManager.notify(NM_GROUP_ID,
                new NotificationCompat.Builder(this, getNotificationChannelId())
                        .setSmallIcon(R.drawable.noti_icon)
                        .setStyle(new NotificationCompat.InboxStyle().setSummaryText(getString(R.string.label_unread_message)))
                        .setShowWhen(true)
                        .setGroup("new_message")
                        .setGroupSummary(true)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setAutoCancel(true)
                        .build());
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private Bitmap decodeResourceBitmap(final int dw, final int dh, final int resourceId) {
        BitmapFactory.Options options = ImageUtil.getOptions(dw, dh);
        return BitmapFactory.decodeResource(getResources(), resourceId, options);
    }

    private Bitmap loadDefaultProfileBitmap(final int dw, final int dh) {
        int resid = R.drawable.oitalk_profile_01_install_small;
        return decodeResourceBitmap(dw, dh, resid);
    }

    /**
     * Recycles the previous icon, then loads the profile URL through Glide and blocks until it
     * arrives. The result is scaled to the notification icon size without filtering and rounded.
     * An empty URL, a failed load or a null bitmap falls back to the bundled default profile
     * image, and the finally block always releases the Glide target.
     */
    private Bitmap loadLargeIcon(String profileUrl) {
        int dw = getResources().getDimensionPixelSize(R.dimen.noti_big_icon_w);
        int dh = getResources().getDimensionPixelSize(R.dimen.noti_big_icon_h);

        if (largeIcon != null)
            largeIcon.recycle();

        if (!Utils.isEmpty(profileUrl)) {
            final FutureTarget<Bitmap> target = GlideApp.with(this)
                    .asBitmap()
                    .load(profileUrl)
                    .submit();
            try {
                final Bitmap bitmap = target.get();
                if (bitmap != null) {
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, dw, dh, false);
                    return ImageUtil.getRoundedBitmap(scaleBitmap);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                GlideApp.with(this).clear(target);
            }
        }

        return loadDefaultProfileBitmap(dw, dh);
    }

    /**
     * Same flow as loadLargeIcon but loads the launcher icon; if Glide fails the icon is decoded
     * straight from resources.
     */
    private Bitmap createDefaultLargeIcon() {
        int dw = getResources().getDimensionPixelSize(R.dimen.noti_big_icon_w);
        int dh = getResources().getDimensionPixelSize(R.dimen.noti_big_icon_h);

        if (largeIcon != null)
            largeIcon.recycle();

        final FutureTarget<Bitmap> target = GlideApp.with(this)
                .asBitmap()
                .load(R.drawable.ic_launcher)
                .submit();
        try {
            final Bitmap bitmap = target.get();
            if (bitmap != null) {
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, dw, dh, false);
                return ImageUtil.getRoundedBitmap(scaleBitmap);
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            GlideApp.with(this).clear(target);
        }

        return decodeResourceBitmap(dw, dh, R.drawable.ic_launcher);
    }

    /**
     * Hands the room's message sync to OiTalkJobIntentService with the sync_chat_msgs action and
     * the group and room ids.
     */
    private void enqueueChatMsgSync(String groupId, String roomId) {
        Intent intent = new Intent(this, OiTalkJobIntentService.class);
        intent.setAction("sync_chat_msgs");
        intent.putExtra("group_id", groupId);
        intent.putExtra("room_id", roomId);
        OiTalkJobIntentService.enqueueWork(this, intent);
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Noti Action //////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    private NotificationCompat.Action createReadAllAction(Payload payload) {
        int icon = R.drawable.noti_icon;
        String label = getString(R.string.label_mark_as_read);

        return new NotificationCompat.Action.Builder(icon, label, createBroadcastIntent("net.brabevel.oitalk.chat_read_all", payload)).build();
    }

    /**
     * Targets OiTalkReceiver explicitly. The request code is the room id's hash, so read-all and
     * reply for one room share a code but stay separate PendingIntents because their actions
     * differ; FLAG_UPDATE_CURRENT refreshes the extras for the same room and action.
     */
    private PendingIntent createBroadcastIntent(String action, Payload payload) {
        Intent intent = new Intent(this, OiTalkReceiver.class);
        intent.setAction(action);
        intent.putExtra("group_id", payload.getGroupId());
        intent.putExtra("room_id", payload.getRoomId());

        return PendingIntent.getBroadcast(this, payload.getRoomId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The reply action carries a RemoteInput, so the typed text reaches the receiver under
     * key_chat_reply; generated replies let the system offer suggested answers.
     */
    private NotificationCompat.Action createReplyAction(Payload payload) {
        int icon = R.drawable.noti_icon;
        String label = getString(R.string.label_chat_reply);
        RemoteInput remoteInput = createReplyRemoteInput();

        NotificationCompat.Action.Builder builder =  new NotificationCompat.Action.Builder(icon, label, createBroadcastIntent("net.brabevel.oitalk.chat_reply", payload))
                .addRemoteInput(remoteInput);

        builder.setAllowGeneratedReplies(true);

        return builder.build();
    }

    private RemoteInput createReplyRemoteInput() {
        // The key must match the one the reply receiver reads the typed text from.
        return new RemoteInput.Builder("key_chat_reply").setLabel(getString(R.string.label_chat_reply)).build();
    }

}
