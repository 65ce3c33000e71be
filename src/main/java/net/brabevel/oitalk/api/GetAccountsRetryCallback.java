package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GetAccountsRetryCallback implements Callbacks.Callback3 {

    final GetAccountsCallback outer;
    GetAccountsRetryCallback(GetAccountsCallback $outer){
        outer = $outer;
    }

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // A zero result from re-authentication repeats getAccounts with the original ids and
        // callback. Any other result reports -1.
        if ($result == 0) {
            outer.outer.getAccounts(outer.accountIds, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone(-1, $object1, $object2);
            }
        }
    }
}
