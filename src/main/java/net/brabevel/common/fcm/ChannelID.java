/*
 * Five implicitly public static final string constants, each equal to its field name in lowercase.
 */
package net.brabevel.common.fcm;

public interface ChannelID {
    String NOTI = "noti";
    String NOTI_DEFAULT = "noti_default";
    String NOTI_MSG = "noti_msg";
    String NOTI_SLIENT = "noti_slient";
    String NOTI_SUMMARY = "noti_summary";
}
