/*
 * Receives the category sync response. Success reports the data to the callback, then writes it to
 * the database on a new thread through CategoriesSaveTask. On an invalid token it
 * re-authenticates, and CategoriesReAuthCallback repeats syncCategories with the saved group id
 * and sync date. Other errors go to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class CategoriesListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    boolean clearBeforeSave;
    String groupId;
    String syncDt;

    CategoriesListener(ApiClient client, Callbacks.Callback3 callback, boolean clearBeforeSave, String groupId, String syncDt) {
        this.client = client;
        this.callback = callback;
        this.clearBeforeSave = clearBeforeSave;
        this.groupId = groupId;
        this.syncDt = syncDt;
    }

    @Override
    public void onDone(boolean success, List<?> list, final int error, String message) {
        if (success) {
            Api.Categories.Data d = null;
            // The loop leaves d as the last element of the list.
            for (int i = 0; i < list.size(); ++i)
                d = (Api.Categories.Data) list.get(i);
            // The callback fires before the save thread starts, so a caller reading the database
            // at once may not yet see these categories.
            if (callback != null) callback.onDone(client.toResultCode(success), d, "");

            new Thread(new CategoriesSaveTask(this, d)).start();

        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new CategoriesReAuthCallback(this));

                return;
            } else {
                if (callback != null) callback.onDone(client.toResultCode(success), error, message);
            }
        }
    }
}
