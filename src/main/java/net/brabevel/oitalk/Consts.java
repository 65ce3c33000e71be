package net.brabevel.oitalk;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Server addresses, local dirs and limits the app reads at run time. The addresses come from
 * the system properties oitalk.server.url, oitalk.chat.host, oitalk.chat.port and oitalk.geo.url
 * (defaults: this machine), and oitalk.market.url (default: the app store), so a run points the
 * app at its own server without a rebuild.
 */
public class Consts {

    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";
    public static final String DEFAULT_CHAT_HOST = "127.0.0.1";
    public static final int DEFAULT_CHAT_PORT = 8443;
    public static final String DEFAULT_MARKET_PAGE_URL = "https://play.google.com/store/apps/details";

    /** A sync date older than this many days makes the next sync a full one. */
    public static final int EXPIRED_SYNC_DAY = 180;
    /** Same for the group user list. */
    public static final int GROUPUSER_RESET_SYNC_DAY = 180;
    /** Videos whose width or height is at most this many pixels are not compressed. */
    public static final int VIDEO_MIN_RESOLUTION = 480;

    /** Upload limit for one file: 100 MB. */
    public static final long UPLOAD_FILE_SIZE_LIMIT = 104857600L;

    private static final String APP_DIR_NAME = "OiTalk";

    /**
     * scheme://host:port of the API server, no path and no trailing "/".
     */
    public static String getServerUrl() {
        String url = System.getProperty("oitalk.server.url", DEFAULT_SERVER_URL);
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    /**
     * scheme://host:port of the location search (reverse geocoding) server; the API server
     * unless oitalk.geo.url is set.
     */
    public static String getGeoUrl() {
        String url = System.getProperty("oitalk.geo.url", getServerUrl());
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    /**
     * The app store's page of the app, read for the newest published version: this +
     * "?id=<package>&hl=en".
     */
    public static String getMarketPageUrl() {
        return System.getProperty("oitalk.market.url", DEFAULT_MARKET_PAGE_URL);
    }

    public static String getFbUrl() {
        return getServerUrl() + "/fb";
    }

    public static String getFidoServerUrl() {
        return getServerUrl() + "/fido";
    }

    /**
     * Host name or address of the chat socket server.
     */
    public static String getChatServerUrl() {
        return System.getProperty("oitalk.chat.host", DEFAULT_CHAT_HOST);
    }

    public static int getChatServerPort() {
        try {
            return Integer.parseInt(System.getProperty("oitalk.chat.port", String.valueOf(DEFAULT_CHAT_PORT)).trim());
        } catch (NumberFormatException e) {
            return DEFAULT_CHAT_PORT;
        }
    }

    /** Share links are this prefix + "n" / "t" / "" + "/" + id. */
    public static String getShareUrl() {
        return getServerUrl() + "/s/";
    }

    public static String getShopMainUrl() {
        return getServerUrl() + "/web/shop";
    }

    public static String getAdUrl() {
        return getServerUrl() + "/web/ad";
    }

    /** QR payload is this prefix + group code. */
    public static String getQRCodeUrl() {
        return getServerUrl() + "/qr/";
    }

    /** Icons of departments without their own photo: this + "/" + pattern name. */
    public static String getDepartmentIconPath() {
        return getServerUrl() + "/static/dept";
    }

    private static String publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type).getPath() + "/" + APP_DIR_NAME;
    }

    public static String getPicturesDir() {
        return publicDir(Environment.DIRECTORY_PICTURES);
    }

    public static String getVideoDir() {
        return publicDir(Environment.DIRECTORY_MOVIES);
    }

    public static String getDownloadDir() {
        return publicDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * App-private dir holding the downloaded server notices.
     */
    public static String getServerNoticeDir() {
        Context context = App.context();
        File dir = new File(context.getFilesDir(), "svrnoti");
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    public static String getSvrNotiFileName(String lan) {
        return "svr_noti_" + lan + ".json";
    }

    public static long getUploadFileSizeLimit(String groupId) {
        return UPLOAD_FILE_SIZE_LIMIT;
    }
}
