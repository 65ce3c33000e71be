package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class SyncPartyUsersCallback implements ApiClient.OnResponseListener {

    final Callbacks.Callback3 callback;
    final String thirdValue;
    final String fourthValue;
    final String secondValue;
    final String firstValue;
    final ApiClient outer;
    SyncPartyUsersCallback(ApiClient $outer, Callbacks.Callback3 $callback, String $first_value, String $second_value, String $third_value, String $fourth_value){
        outer = $outer;
        callback = $callback;
        firstValue = $first_value;
        secondValue = $second_value;
        thirdValue = $third_value;
        fourthValue = $fourth_value;
    }

    @Override
    public void onDone(boolean $response, List $items, int $result, String $message) {
        if ($response) {
            Api.PartyUserInfos.Data $item = null;
            for (int i = 0; i < $items.size(); i++) {
                // Only the last element is used. An empty list leaves it null.
                $item = (Api.PartyUserInfos.Data) $items.get(i);
            }

            if (callback != null) {
                // $response is always true in this branch, so the caller always receives the item.
                callback.onDone(outer.toResultCode($response), $response ? $item : $result, $message);
            }

            // Storing starts on a new thread after the caller is notified. The caller may read the
            // database before the users are written.
            new Thread(new SyncPartyUsersStoreTask( this, $item)).start();
        } else {
            if (ApiErrorCode.isErrInvalidToken($result)) {
                outer.doReAuth(new SyncPartyUsersRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(outer.toResultCode($response), $result, $message);
                }
            }
        }
    }
}
