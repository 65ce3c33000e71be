/*
 * Once doReAuth reports result 0, this repeats findEmail with the stored name, number and
 * callback; any other result goes to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FindEmailReAuthCallback implements Callbacks.Callback3 {
    FindEmailCallback cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.findEmail(cb.realName, cb.mobiE164, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    FindEmailReAuthCallback(FindEmailCallback cb)
    {
        this.cb = cb;
    }
}
