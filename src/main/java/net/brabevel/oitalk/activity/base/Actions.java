/*
 * Central set of intent action strings shared by every sender and receiver in the app.
 */
package net.brabevel.oitalk.activity.base;

/**
 * Intent action names. Each is PREFIX plus a suffix, e.g. UPDATE_BADGE is
 * "net.brabevel.oitalk.update_badge". Senders and receivers must use the same constant, since
 * matching is by the full string.
 */
public class Actions {

    /**
     * PREFIX is private, so the full action names are only assembled here. Every field is a
     * concatenation of constants, which makes each one a compile-time constant that switch cases
     * and annotations can use.
     */
    private static final String PREFIX =  "net.brabevel.oitalk.";

    public static final String APP_INIT = PREFIX + "app_init";
    public static final String CHAT_READ_ALL = PREFIX + "chat_read_all";
    public static final String CHAT_REPLY = PREFIX + "chat_reply";
    public static final String CHAT_SYNC = PREFIX + "chat_sync";
    public static final String FILE_DOWNLOAD = PREFIX + "file_download";
    public static final String DELETE_FILE_DOWNLOAD = PREFIX + "delete_file_download";
    /**
     * The stored value is exactly the literal written here, so a receiver must compare against
     * this constant rather than retyping the string.
     */
    public static final String GROUP_INVITATION = PREFIX + "group_invitaion";
    public static final String SYNC_GROUPS = PREFIX + "sync_groups";
    public static final String SYNC_TIMELINE = PREFIX + "sync_timeline";
    public static final String SYNC_CHAT_ROOM = PREFIX + "sync_chat_room";
    public static final String SYNC_GROUP_CHAT_ROOM = PREFIX + "sync_group_chat_room";
    public static final String SYNC_NOTICE = PREFIX + "sync_notice";
    public static final String SYNC_SCHEDULE = PREFIX + "sync_schedule";
    public static final String SHOW_TALK_MESSAGE = PREFIX + "show_talk_message";
    public static final String SYNC_NOTI_TALK = PREFIX + "sync_noti_talk";
    public static final String ADD_NOTI_TALK = PREFIX + "add_noti_talk";
    public static final String APT_REFRESH = PREFIX + "apt_refresh";
    public static final String VISIT_CAR_REFRESH = PREFIX + "visit_car_refresh";
    public static final String COMPLAINT_REFRESH = PREFIX + "complaint_refresh";
    public static final String SERVER_NOTICE = PREFIX + "server_notice";
    /**
     * UPDATE_BADGE and UPDATE_BADGES are different strings. A receiver registered for one is not
     * delivered the other.
     */
    public static final String UPDATE_BADGE = PREFIX + "update_badge";
    public static final String UPDATE_BADGES = PREFIX + "update_badges";
    public static final String UPDATE_ACCOUNTS = PREFIX + "update_accounts";
    /**
     * UPDATE_PROFILE and PROFILE_UPDATE are separate actions with different strings. Listening for
     * one does not catch broadcasts sent with the other.
     */
    public static final String UPDATE_PROFILE = PREFIX + "update_profile";
    public static final String PROFILE_UPDATE = PREFIX + "profile_update";

}
