/*
 * Handles the response to a request for a static map image URL built from a center and a zoom. On
 * success, the callback gets the url of the last list element, or an empty string if there was
 * none. A token error re-authenticates with a StaticUrlRetry. Other failures report the status and
 * message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class StaticUrlListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String center;
    final float zoom;
    final Callbacks.Callback3 callback;

    /**
     * Stores center and zoom so StaticUrlRetry can repeat postGoogleMapsStaticUrl after
     * re-authentication.
     */
    StaticUrlListener(ApiClient apiClient, Callbacks.Callback3 callback, String center, float zoom) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.center = center;
        this.zoom = zoom;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            Api.StaticUrlInfo.Data data = null;
            for (int i = 0; i < list.size(); i++) {
                data = ((Api.StaticUrlInfo.Data) list.get(i));
            }

            if (callback != null) {
                // An empty string rather than null is passed when no data came back, so on success
                // the callback always receives a String.
                callback.onDone(apiClient.toResultCode(success), data != null ? data.url : "", "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new StaticUrlRetry(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
                }
            }
        }
    }
}
