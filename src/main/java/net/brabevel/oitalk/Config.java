/*
 * Builds the addresses of the hybrid web pages by adding fixed paths to the API server URL from
 * Consts, so every page follows the server chosen at run time. The other getters pass Consts
 * values through: the QR and share prefixes, the department icon path, the public media dirs and
 * the upload limit. getTempDirPath makes its cache dir on demand. The chat upload check compares a
 * file size with the group's limit.
 */
package net.brabevel.oitalk;

import android.content.Context;

import java.io.File;

/**
 * Addresses of the web pages the app shows, and the local dirs and limits of the chat and
 * upload screens. Every address is built on the same server URL as Consts.getServerUrl().
 */
public class Config {

    public static String getServerUrl() {
        return Consts.getServerUrl();
    }

    /** Root of the hybrid web pages; paths the pages hand back starting with "/" go after it. */
    public static String getHybridRoot() {
        return getServerUrl() + "/web";
    }

    public static String getNewsUrl() {
        return getHybridRoot() + "/news";
    }

    public static String getMyHomeUrl() {
        return getHybridRoot() + "/myhome";
    }

    public static String getHomeUrl() {
        return getHybridRoot() + "/apt/home";
    }

    public static String getMarketUrl() {
        return getHybridRoot() + "/apt/market";
    }

    public static String getMenuUrl() {
        return getHybridRoot() + "/apt/menu";
    }

    public static String getHouseUrl() {
        return getHybridRoot() + "/apt/house";
    }

    public static String getAptMenuUrl() {
        return getHybridRoot() + "/apt/menu2";
    }

    public static String getCalendarUrl() {
        return getHybridRoot() + "/calendar";
    }

    public static String getGuideUrl() {
        return getHybridRoot() + "/guide";
    }

    public static String getNewGroupGuideUrl() {
        return getHybridRoot() + "/guide/newgroup";
    }

    public static String getCouponUrl() {
        return getHybridRoot() + "/coupon";
    }

    public static String getPointShopUrl() {
        return getHybridRoot() + "/pointshop";
    }

    public static String getMyPointUrl() {
        return getHybridRoot() + "/mypoint";
    }

    public static String getParkingPhoneUrl() {
        return getHybridRoot() + "/parkingphone";
    }

    public static String getParkingSMSListUrl() {
        return getHybridRoot() + "/parkingsms";
    }

    public static String getComplaintUrl() {
        return getHybridRoot() + "/" + getComplaintViewName();
    }

    public static String getVisitCarUrl() {
        // Same pattern as the complaint page: the visit car address ends in getVisitCarViewName.
        return getHybridRoot() + "/" + getVisitCarViewName();
    }

    /** Part of the page URL that tells the complaint list is on screen. */
    public static String getComplaintViewName() {
        return "complaint";
    }

    public static String getComplaintDetailViewName() {
        return "complaint-detail";
    }

    public static String getVisitCarViewName() {
        return "visitcar";
    }

    public static String getAdBizUrl() {
        return getHybridRoot() + "/adbiz";
    }

    public static String getKMCUrl() {
        return getHybridRoot() + "/kmc";
    }

    public static String getPersonalizedAgree() {
        return getHybridRoot() + "/terms/personalized";
    }

    public static String getQRCodeUrl() {
        return Consts.getQRCodeUrl();
    }

    public static String getShareUrl() {
        return Consts.getShareUrl();
    }

    public static String getDeptIconPath() {
        return Consts.getDepartmentIconPath();
    }

    /**
     * Work dir for images reduced or resized before upload; made when missing.
     */
    public static String getTempDirPath() {
        Context context = App.context();
        // The dir sits under the app cache dir, which the system may empty, so its existence is
        // checked and it is remade on every call.
        File dir = new File(context.getCacheDir(), "temp");
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    public static String getPicturesDir() {
        return Consts.getPicturesDir();
    }

    public static String getVideoDir() {
        return Consts.getVideoDir();
    }

    public static String getDownloadDir() {
        return Consts.getDownloadDir();
    }

    public static long getUploadFileSizeLimit(String groupId) {
        // Consts returns the fixed 100 MB limit whatever the group id, null included.
        return Consts.getUploadFileSizeLimit(groupId);
    }

    public static boolean isUploadChatFileLimitSizeOver(String groupId, long size) {
        // The check is strictly greater than the limit: a file of exactly 104857600 bytes is
        // allowed, and one of 104857601 bytes is over.
        return size > getUploadFileSizeLimit(groupId);
    }
}
