/*
 * Static front over PreferenceUtil that reads and writes the last-sync date string for each kind
 * of data, such as chat rooms, groups, notices and the timeline. Each call fetches the
 * PreferenceUtil instance for App.context(), so the application context must be available before
 * any method here runs. The class holds no state of its own; every value lives in PreferenceUtil.
 */
package net.brabevel.oitalk.api.model;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;

public class SyncDate {

    /**
     * Returns the chat room date as stored by PreferenceUtil; each getter below follows the same
     * pattern for one data kind and adds no default of its own.
     */
    public static String getChatroomSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getChatroomSyncDt();
    }


    public static String getDepartmentSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getDepartmentSyncDate();
    }

    public static String getGroupSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getGroupSyncDt();
    }

    public static String getGroupuserSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getGroupuserSyncDate();
    }

    public static String getInvitationSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getInvitationSyncDt();
    }

    public static String getNoticeReplySyncDate() {
        return PreferenceUtil.getInstance(App.context()).getNoticeReplySyncDate();
    }

    public static String getNoticeSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getNoticeSyncDate();
    }

    public static String getPartySyncDate() {
        return PreferenceUtil.getInstance(App.context()).getPartySyncDt();
    }

    public static String getPartyuserSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getPartyuserSyncDate();
    }

    public static String getScheduleSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getScheduleSyncDate();
    }

    public static String getSurveySyncDate() {
        return PreferenceUtil.getInstance(App.context()).getSurveySyncDt();
    }

    public static String getTimelineSyncDate() {
        return PreferenceUtil.getInstance(App.context()).getTimelineSyncDate();
    }

    /**
     * Passes an empty string to PreferenceUtil.setSyncDate, the same call setSyncDates makes with
     * a caller-supplied value.
     */
    public static void init() {
        PreferenceUtil.getInstance(App.context()).setSyncDate("");
    }

    /**
     * Writes the chat room date; each setter below likewise forwards its argument to the matching
     * put method for a single data kind.
     */
    public static void setChatroomSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putChatroomSyncDate(date);
    }

    public static void setDepartmentSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putDepartmentSyncDate(date);
    }

    public static void setGroupSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putGroupSyncDate(date);
    }

    public static void setGroupuserSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putGroupuserSyncDate(date);
    }

    public static void setInvitationSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putInvitationSyncDate(date);
    }

    public static void setNoticeReplySyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putNoticeReplySyncDate(date);
    }

    public static void setNoticeSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putNoticeSyncDate(date);
    }

    public static void setPartySyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putPartySyncDate(date);
    }

    public static void setPartyuserSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putPartyuserSyncDate(date);
    }

    public static void setScheduleSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putScheduleSyncDate(date);
    }

    public static void setSurveySyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putSurveySyncDate(date);
    }

    /**
     * Hands one date to PreferenceUtil.setSyncDate, the call init also makes, rather than to a
     * per-kind put method.
     */
    public static void setSyncDates(String date) {
        PreferenceUtil.getInstance(App.context()).setSyncDate(date);
    }

    public static void setTimelineSyncDate(String date) {
        PreferenceUtil.getInstance(App.context()).putTimelineSyncDate(date);
    }
}
