/*
 * Handles the response of a shop code check. A success passes the row of the last returned item to
 * the callback. An invalid-token error starts re-authentication with ReAuthShopCodeCallback, which
 * resends the check with shopCode and shopKey. Other failures reach the callback with the error
 * code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.oitalk.api.model.ShopCode;

class ShopCodeCheckListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callback3 callback;
    final String shopCode;
    final String shopKey;

    ShopCodeCheckListener(ApiClient apiClient, Callback3 callback, String shopCode, String shopKey){
        this.apiClient = apiClient;
        this.callback = callback;
        this.shopCode = shopCode;
        this.shopKey = shopKey;
    }
    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        if (success) {

            ShopCode result = null;

            Api.ShopCodeCheck.Data data = null;
            for (int i = 0; i < list.size(); i++)
                data = (Api.ShopCodeCheck.Data)list.get(i);

            if (callback != null)
                callback.onDone(apiClient.toResultCode(success), (data == null ? result : data.row), "");
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)){
                apiClient.doReAuth(new ReAuthShopCodeCallback(ShopCodeCheckListener.this));
            }
            else if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
