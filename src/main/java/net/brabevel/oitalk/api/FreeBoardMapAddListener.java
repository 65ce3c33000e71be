/*
 * Routes a map-add response three ways: success reports the last Api.FreeBoardEdit in the list, an
 * invalid-token error hands control to FreeBoardEditReAuthCallback, and any other error reports
 * the boxed error code with the server message.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Response handler for a free-board map add. It keeps the request arguments so the request can be
 * sent again after re-auth.
 */
class FreeBoardMapAddListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String timelineId;
    final String center;
    final int zoom;
    final String mapType;
    final String placeSearch;

    FreeBoardMapAddListener(ApiClient apiClient, Callbacks.Callback3 callback, String timelineId, String center, int zoom, String mapType, String placeSearch) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.timelineId = timelineId;
        this.center = center;
        this.zoom = zoom;
        this.mapType = mapType;
        this.placeSearch = placeSearch;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String error) {
        if (success) {
            Api.FreeBoardEdit dataObj = null;
            // Only the last list element survives the loop, and an empty list reports null data
            // with the success code and an empty message.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                dataObj = (Api.FreeBoardEdit) it.next();
            }
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), dataObj, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new FreeBoardEditReAuthCallback(this));
        } else if (this.callback != null) {
            // On this path the second argument is a boxed error code rather than a data object, so
            // callers must check the result code before casting it.
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
