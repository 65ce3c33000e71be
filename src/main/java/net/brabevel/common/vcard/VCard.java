/*
 * Offers static helpers around vCard files: a factory for the concrete VCardBuilder, file
 * existence and deletion helpers, and a contents directory beside the app's external files
 * directory. It also keeps a process-wide record of in-progress downloads keyed by contact id.
 * Callers set an entry with putDownloading, query it with isDownloading or getDownloading, and
 * clear it with removeDownloading.
 */
package net.brabevel.common.vcard;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VCard {
    public interface OnDownloadListener {
        void onDownloadDone(String filePath);
    }

    public interface OnSharedListener {
        void onSharedDone(Uri vcf);
    }

    /**
     * This map is static, so it is shared by every caller in the process. A second put for the
     * same contact id replaces the earlier value.
     */
    private static Map<String, String> downloads = new HashMap<>();

    public static class Builder extends VCardBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static boolean deleteExternalFileInContentsDir(Context context, String filename) {
        boolean res = false;
        String filePath = getExternalFilesContentsDir(context) + "/" + filename;
        File file = new File(filePath);
        // Returns false both when the file is absent and when deletion fails.
        if (file.exists() == true) {
            res = file.delete();
        }

        return res;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static String getDownloading(String contactId) {
        if (downloads.containsKey(contactId) == true) {
            return downloads.get(contactId);
        }

        return null;
    }

    public static String getExternalFilesContentsDir(Context context) {
        File parent = getParentExternalFilesDir(context);
        // Returns "" rather than null when there is no external directory. This path is separate
        // from the internal contents directory that VCardBuilder writes to.
        return (parent == null) ? "" : parent.getPath() + "/contents";
    }

    public static File getParentExternalFilesDir(Context context) {
        File files = context.getExternalFilesDir(null);
        // getExternalFilesDir(null) returns null when shared storage is unavailable; otherwise its
        // parent directory is used.
        return (files != null) ? files.getParentFile() : null;
    }

    public static boolean isDownloading(String contactId) {
        return downloads.containsKey(contactId);
    }

    public static void putDownloading(String contactId, String uuid) {
        downloads.put(contactId, uuid);
    }

    public static void removeDownloading(String contactId) {
        downloads.remove(contactId);
    }
}
