/*
 * Code 0 after re-authentication calls syncGroupsBanner again with the same callback, which needs
 * no other saved state; other codes reach the callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupsBannerReAuthCallback implements Callbacks.Callback3 {
    GroupsBannerListener listener;

    GroupsBannerReAuthCallback(GroupsBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            listener.client.syncGroupsBanner(listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(code, result1, result2);
            }
        }
    }
}
