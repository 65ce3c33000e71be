/*
 * Caches link previews in memory by URL through weak references, so an entry lasts only while
 * something else still holds the preview. Lookups fall back to the database when the memory entry
 * is missing or has been cleared.
 */
package net.brabevel.oitalk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.database.DBManager;

public class UrlPreviews {
    /**
     * Keys stay in the map after their preview is collected, and get then returns null for them.
     */
    private static Map<String, WeakReference<UrlPreview>> previewMap=new HashMap<>();
    public static UrlPreview find(String url) {
        UrlPreview urlPv = get(url);
        if (urlPv == null) {
            // The database result is not put back into memory here; only put adds entries.
            urlPv = DBManager.getInstance().getUrlPreview(url);
        }
        return urlPv;
    }

    public static UrlPreview get(String url) {
        UrlPreview preview = null;
        WeakReference wr = previewMap.get(url);
        if (wr != null) {
            preview = (UrlPreview) wr.get();
        }
        return preview;
    }

    public static void put(String url, UrlPreview preview) {
        previewMap.put(url, new WeakReference(preview));
    }
}
