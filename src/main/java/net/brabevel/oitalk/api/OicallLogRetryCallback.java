package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class OicallLogRetryCallback implements Callbacks.Callback3 {

    final OicallLogListener outer;
    OicallLogRetryCallback(OicallLogListener $outer){outer = $outer;}

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // On re-authentication success, requestOiCall repeats with the same call id and callback.
        // Failures pass through unchanged.
        if ($result == 0) {
            outer.outer.requestOiCall(outer.callId, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone($result, $object1, $object2);
            }
        }
    }
}
