/*
 * Binds one broadcast receiver to an Activity and forwards each matching Intent to a
 * caller-supplied listener. Action names are a shared prefix plus a suffix. The constructor at
 * once registers the receiver for the account, three error, push and server-notice actions, using
 * RECEIVER_NOT_EXPORTED so that only in-app broadcasts arrive. addFilter widens what the same
 * receiver hears. onClose unregisters it, and onRegisterReceiver restores only the base six
 * actions, so filters added earlier must be added again.
 */
package net.brabevel.oitalk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;


/**
 * Each instance owns one receiver registered against its Activity and holds it until onClose.
 * Create one per Activity and close it before that Activity is destroyed.
 */
public class BCRHelper {

    /**
     * Every action string below is this prefix plus a suffix; for example, ACTION_ACCOUNT becomes
     * "net.brabevel.oitalk.account". An IntentFilter matches only on the full exact string.
     */
    private final static String ACTION_PREFIX = "net.brabevel.oitalk.";

    /**
     * Only the six actions added in registerActions reach the listener by default. Any other
     * action defined here is heard only after the caller passes a filter containing it to
     * addFilter.
     */
    public static final String ACTION_LIVE_CHAT_FILE_SEND = ACTION_PREFIX + "live_chat_file_send";
    public static final String ACTION_SYNC_MESSAGES = ACTION_PREFIX + "sync_messages";
    public static final String ACTION_CHAT_FILE_SEND = ACTION_PREFIX + "chat_file_send";
    public static final String ACTION_CHAT_SYNC = ACTION_PREFIX + "chat_sync";
    public static final String ACTION_CHAT_BOMB_CHANGE = ACTION_PREFIX + "chat_bomb_change";
    public static final String ACTION_UPDATE_CHATROOM_UNREAD = ACTION_PREFIX + "update_chatroom_unread";
    public static final String ACTION_UPDATE_GROUP_CHATROOM_UNREAD = ACTION_PREFIX + "update_group_chatroom_unread";
    public static final String ACTION_UPDATE_CHATROOM_LASTMSG = ACTION_PREFIX + "update_chatroom_lastmsg";
    public static final String ACTION_UPDATE_GROUP_CHATROOM_LASTMSG = ACTION_PREFIX + "update_group_chatroom_lastmsg";
    public static final String ACTION_REFRESH_CHATROOM = ACTION_PREFIX + "refresh_chatroom";
    public static final String ACTION_REFRESH_GROUP_CHATROOM = ACTION_PREFIX + "refresh_group_chatroom";
    public static final String ACTION_UPDATE_ACTIONBAR_CHATROOM_TITLE = ACTION_PREFIX + "update_actionbar_chatroom_title";
    public static final String ACTION_UPDATE_ACTIONBAR_GROUP_TITLE = ACTION_PREFIX + "update_actionbar_group_title";

    public static final String ACTION_UPDATE_ACTIONBAR_CONTACTS_TITLE = ACTION_PREFIX + "update_actionbar_contacts_title";

    public static final String ACTION_UPDATE_ACTIONBAR_PARTY_TITLE = ACTION_PREFIX + "update_actionbar_party_title";
    public static final String ACTION_ADD_PARTY = ACTION_PREFIX + "add_party";
    public static final String ACTION_REMOVE_PARTY = ACTION_PREFIX + "remove_party";
    /**
     * The suffix text differs from the constant name. Senders and receivers must both use this
     * constant rather than retype the string, or the actions will not match.
     */
    public static final String ACTION_REMOVE_PARTY_INVITATIONS_AND_SYNC = ACTION_PREFIX + "remove_party_invitaions_sync";
    public static final String ACTION_PARTY_INFO_CHANGE = ACTION_PREFIX + "party_info_change";

    public static final String ACTION_UPDATE_SCHEDULE = ACTION_PREFIX + "update_schedule";
    public static final String ACTION_UPDATE_TIMELINE = ACTION_PREFIX + "update_timeline";
    public static final String ACTION_PARTY_SCHEDULE_SYNC = ACTION_PREFIX + "party_schedule_sync";

    public static final String ACTION_UPDATE_PARTY_BADGE = ACTION_PREFIX + "update_party_badge";
    public static final String ACTION_UPDATE_GROUP_BADGE = ACTION_PREFIX + "update_group_badge";
    public static final String ACTION_GROUP_BADGE_NEW_FLAG = ACTION_PREFIX + "group_badge_new_flag";
    /**
     * As with ACTION_REMOVE_PARTY_INVITATIONS_AND_SYNC, the name and the suffix text differ, so
     * always refer to the constant.
     */
    public static final String ACTION_UPDATTE_BADGE_COUNT = ACTION_PREFIX + "update_badge_count";
    public static final String ACTION_PARTY_BADGE_NEW_FLAG = ACTION_PREFIX + "party_badge_new_flag";
    public static final String ACTION_UPDATE_TOTAL_GROUP_USER_COUNT = ACTION_PREFIX + "update_total_group_user_count";
    public static final String ACTION_UPDATE_PROFILE = ACTION_PREFIX + "update_profile";
    public static final String ACTION_BADGE_SYNC = ACTION_PREFIX + "badge_sync";
    public static final String ACTION_GROUP_BADGE_SYNC = ACTION_PREFIX + "group_badge_sync";
    public static final String ACTION_PARTY_BADGE_SYNC = ACTION_PREFIX + "party_badge_sync";
    public static final String ACTION_UPDATE_CHART = ACTION_PREFIX + "update_chart";
    public static final String ACTION_UPDATE_BADGE = ACTION_PREFIX + "update_badge";
    public static final String ACTION_INVITATION_SYNC = ACTION_PREFIX + "invitation_sync";
    public static final String ACTION_SYNC_CHATROOM = ACTION_PREFIX + "sync_chatroom";
    public static final String ACTION_ADD_CHATROOM = ACTION_PREFIX + "add_chatroom";
    public static final String ACTION_ADD_GROUP_CHATROOM = ACTION_PREFIX + "add_group_chatroom";
    public static final String ACTION_SYNC_GROUP_CHATROOM = ACTION_PREFIX + "sync_group_chatroom";
    public static final String ACTION_REMOVE_CHATROOM = ACTION_PREFIX + "remove_chatroom";
    public static final String ACTION_REMOVE_GROUP = ACTION_PREFIX + "remove_group";
    public static final String ACTION_ALREADY_DELETED_NOTICE = ACTION_PREFIX + "already_deleted_notice";
    public static final String ACTION_ALREADY_DELETED_SCHEDULE = ACTION_PREFIX + "already_deleted_schedule";
    public static final String ACTION_ALREADY_DELETED_TIMELINE = ACTION_PREFIX + "already_deleted_timeline";
    public static final String ACTION_SET_BOMB_CHATROOM = ACTION_PREFIX + "set_bomb_chatroom";
    public static final String ACTION_SET_BOMB_GROUP_CHATROOM = ACTION_PREFIX + "set_bomb_group_chatroom";
    public static final String ACTION_LIVE_CHAT_REPLY = ACTION_PREFIX + "live_chat_reply";
    public static final String ACTION_CHAT_REPLY = ACTION_PREFIX + "chat_reply";
    public static final String ACTION_PARTY_REPLY_DATA = ACTION_PREFIX + "party_reply_data";
    public static final String ACTION_PARTY_DATA = ACTION_PREFIX + "party_data";
    public static final String ACTION_SYNC_NEWS = ACTION_PREFIX + "sync_news";
    public static final String ACTION_SYNC_NOTICES = ACTION_PREFIX + "sync_notices";
    public static final String ACTION_REMOVE_NOTICE = ACTION_PREFIX + "remove_notice";
    public static final String ACTION_SYNC_SCHEDULES = ACTION_PREFIX + "sync_schedules";
    public static final String ACTION_SYNC_PARTY = ACTION_PREFIX + "sync_party";
    public static final String ACTION_FILE_DOWNLOAD = ACTION_PREFIX + "file_download";
    public static final String ACTION_DELETE_FILE_DOWNLOAD = ACTION_PREFIX + "delete_file_download";
    public static final String ACTION_HELP_ME_SERVICE_MINI = ACTION_PREFIX + "help_me_service_mini";
    public static final String ACTION_LIVE_CHAT_END = ACTION_PREFIX + "live_chat_end";
    public static final String ACTION_OICALL_ORG_COUNT_SYNC = ACTION_PREFIX + "oicall_org_count_sync";
    public static final String ACTION_GROUP_AGREE = ACTION_PREFIX + "group_agree";
    public static final String ACTION_DELETE_TIMELINE = ACTION_PREFIX + "delete_timeline";
    public static final String ACTION_CHAT_READ_ALL = ACTION_PREFIX + "chat_read_all";
    public static final String ACTION_SYNC_TIMELINE = ACTION_PREFIX + "sync_timeline";
    public static final String ACTION_UPDATE_CONTACT_DONE = ACTION_PREFIX + "update_contact_done";

    public static final String ACTION_TEST = ACTION_PREFIX + "test";
    public static final String ACTION_RELOAD = ACTION_PREFIX + "reload";

    public static final String ACTION_ACCOUNT = ACTION_PREFIX + "account";

    /**
     * Together with ACTION_ACCOUNT above and ACTION_PUSH_NOTI and ACTION_SERVER_NOTICE below,
     * these error actions make up the base set that every instance listens for.
     */
    public static final String ACTION_NETWORK_ERROR = ACTION_PREFIX + "network_error";
    public static final String ACTION_INVALID_TOKEN_ERROR = ACTION_PREFIX + "invalid_token_error";
    public static final String ACTION_NO_TOKEN_PROVIDED_ERROR = ACTION_PREFIX + "no_token_provided_error";
    public static final String ACTION_PUSH_NOTI = ACTION_PREFIX + "push_noti";
    public static final String ACTION_SERVER_NOTICE = ACTION_PREFIX + "server_notice";

    /**
     * Called once per matching broadcast, on the main thread, because no Handler is passed to
     * registerReceiver. The Intent keeps its action, so one listener can branch on getAction() to
     * tell the base actions from those added through addFilter.
     */
    public interface OnReceiverListener {
        boolean onReceiver(Intent intent);
    }

    /**
     * May be null; matching broadcasts are then still received but simply dropped.
     */
    private OnReceiverListener listener = null;

    /**
     * One receiver object serves both the base filter and every addFilter call, and it is the
     * object that unregisterActions hands to unregisterReceiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onReceiver(intent);
            }
        }
    };

    /**
     * Used as the Context for both registering and unregistering, which ties this helper's
     * lifetime to the Activity's.
     */
    private Activity activity = null;

    /**
     * Registration happens inside the constructor, so the listener may fire as soon as it returns.
     * The listener passed in must already be ready to handle intents.
     */
    public BCRHelper(Activity activity, OnReceiverListener listener) {
        this.activity = activity;
        this.listener = listener;
        registerActions();
    }

    private void registerActions() {
        // Register for account, error, push and server notice broadcasts
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_ACCOUNT);
        intentFilter.addAction(ACTION_NETWORK_ERROR);
        intentFilter.addAction(ACTION_INVALID_TOKEN_ERROR);
        intentFilter.addAction(ACTION_NO_TOKEN_PROVIDED_ERROR);
        intentFilter.addAction(ACTION_PUSH_NOTI);
        intentFilter.addAction(ACTION_SERVER_NOTICE);

        // Must run after the filter is fully built; actions added to intentFilter after
        // registration are not guaranteed to take effect.
        registerAppReceiver(intentFilter);
    }

    private void registerAppReceiver(IntentFilter intentFilter) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out, so only intents sent from
        // within this app reach the listener.
        activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterActions() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when onClose runs twice. Catching it turns a repeated close into a printed
        // stack trace instead of a crash.
        try {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the same receiver with an extra filter, so actions matching either filter reach
     * the one listener. onRegisterReceiver does not restore these filters, so after onClose the
     * caller must call addFilter again.
     */
    public void addFilter(IntentFilter intentFilter) {
        registerAppReceiver(intentFilter);
    }

    /**
     * After this call the listener gets nothing until onRegisterReceiver is called; call it while
     * the Activity is still alive.
     */
    public void onClose() {
        unregisterActions();
    }

    /**
     * Restores only the six base actions. Use it after onClose, so that each registration is
     * paired with one unregister.
     */
    public void onRegisterReceiver() {
        registerActions();
    }
}
