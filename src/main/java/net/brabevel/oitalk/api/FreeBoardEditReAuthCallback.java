/*
 * Completes re-auth for FreeBoardMapAddListener: on result 0 it repeats freeBoardMapAdd with the
 * stored timelineId, center, zoom, mapType and placeSearch and the original callback, and
 * otherwise it forwards the re-auth result, object and message unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardEditReAuthCallback implements Callbacks.Callback3 {
    final FreeBoardMapAddListener listener;

    FreeBoardEditReAuthCallback(FreeBoardMapAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        if (result == 0) {
            listener.apiClient.freeBoardMapAdd(listener.timelineId, listener.center, listener.zoom, listener.mapType, listener.placeSearch, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
