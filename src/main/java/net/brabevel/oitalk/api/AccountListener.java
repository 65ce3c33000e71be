/*
 * Handles the result of an account fetch. On success the last returned account is saved to the
 * database, and it also goes into the App session when its id matches the signed-in account id. An
 * invalid token starts re-auth through AccountRetryCallback, which repeats the fetch. Any other
 * failure reports -1 to the caller, and error code -3 first removes the target account and its
 * contact link.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.database.DBManager;

class AccountListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * Id of the requested account. The -3 branch deletes this id, not the returned one, and the
     * retry fetches it again.
     */
    final String targetAccountId;

    AccountListener(ApiClient apiClient, Callbacks.Callback3 callback, String targetAccountId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.targetAccountId = targetAccountId;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            Account data = null;
            // Only the last element survives the loop. An empty list leaves data null, so nothing
            // is stored and the caller gets status 0 with a null account.
            for (int i = 0; i < results.size(); i++)
                data = (Account) results.get(i);

            // 획득한 계정정보를 삽일 또는 업데이트한다.
            if (null != data) {
                DBManager.getInstance().insertAccount(data, true);
                // 내 계정이면 세션(App) 또한 업데이트한다.
                if(!TextUtils.isEmpty(App.getAccountId()) && App.getAccountId().equals(data._id)) {
                    App.setAccount(data);
                }
            }

            if (null != callback) {
                callback.onDone(0, data, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new AccountRetryCallback(this));
        } else {
            if( -3 == errorCode ) {
                // DB에서 친구관계를 삭제처리를한다.
                DBManager.getInstance().deleteAccountContact(App.getAccountId(), targetAccountId, false);
                // 계정 정보를 삭제한다.
                DBManager.getInstance().deleteAccount(targetAccountId);
            }

            if (null != callback) {
                callback.onDone(-1, errorCode, message);
            }
        }
    }
}
