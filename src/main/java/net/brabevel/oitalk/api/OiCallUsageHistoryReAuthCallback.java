package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OiCallUsageHistoryReAuthCallback implements Callbacks.Callback3 {
    final OiCallUsageHistoryListener listener;

    OiCallUsageHistoryReAuthCallback(OiCallUsageHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object o, Object o2) {
        // On re-auth success the history is requested again with the same accountId and phone.
        // Otherwise the re-auth result is forwarded.
        if (result == 0) {
            listener.apiClient.requestOiCallUsageHistoryReceiver(listener.accountId, listener.phone, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(result, o, o2);
        }
    }
}
