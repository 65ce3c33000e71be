/*
 * Handles ApiClient's answer to a preview request. On success it caches the preview and returns a
 * trimmed copy through the item's status. On an invalid-token error it starts re-authentication
 * through ReAuthCallback, which resends the request. Any other error becomes an ErrorResult, and
 * callback runs after the item's result is set.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class UrlPreviewListener implements ApiClient.OnResponseListener {
    final GetUrlPreview owner;
    final GetUrlPreview.Item item;
    final Callbacks.Callback0 callback;

    UrlPreviewListener(GetUrlPreview owner, GetUrlPreview.Item item, Callbacks.Callback0 callback) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errCode, String errMsg) {
        if (success) {
            Api.UrlPreviewInfo info = null;

            // The loop leaves info set to the last element of results. An empty list leaves it
            // null, so a new UrlPreviewInfo with nothing copied is returned.
            for (int i = 0; i < results.size(); ++i) {
                info = (Api.UrlPreviewInfo)results.get(i);
            }

            Api.UrlPreviewInfo preview = new Api.UrlPreviewInfo();

            if (info != null) {
                // DB에 저장
                DBManager.getInstance().insertUrlPreview(item.item_url, info, false);

                preview.data.url = info.data.url;
                preview.data.type = info.data.type;
                preview.data.title = info.data.title;
                // Only the first image is kept in the copy.
                if (info.data.image != null && !info.data.image.isEmpty()) {
                    preview.data.image.add(info.data.image.get(0));
                }
                preview.data.description = info.data.description;
                preview.data.updated_time = info.data.updated_time;
                preview.data.id = info.data.id;
                preview.data.site_name = info.data.site_name;
            }
            item.status.result = preview;

            if (callback != null) {
                callback.onDone();
            }
        } else {
            // callback is not called on this path; ReAuthCallback either resends the request or
            // stores the error.
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                ApiClient.getInstance().doReAuth(new ReAuthCallback(this, errCode, errMsg));
            } else {
                item.status.result = new Api.ErrorResult();
                item.status.result.setError(errCode, errMsg);
                if (callback != null) {
                    callback.onDone();
                }
            }
        }
    }
}
