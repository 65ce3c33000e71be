/*
 * Handles the server response to a shop-add request. On success, the last GroupUser returned is
 * written to the local database and passed to the callback. On an invalid-token error, it
 * re-authenticates through AddShopReauthCallback, which reads this listener's fields to resend the
 * request. Any other error is reported to the callback as a code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;

/**
 * Response handler for doAddShop. The department list is held by reference for a possible resend.
 */
class AddShopListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final Callbacks.Callback3 callback;
	final String           shopId;
	final List          departments;
	final String           note;


	AddShopListener(ApiClient apiClient, Callbacks.Callback3 callback, String shopId, List departments, String note)
	{
		this.apiClient  = apiClient;
		this.callback   = callback;
		this.shopId     = shopId;
		this.departments = departments;
		this.note       = note;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			GroupUser addUserinfo = null;
			// Only the last element is kept, so an empty list leaves addUserinfo null: nothing is
			// stored and the callback receives null.
			for (int i = 0; i < list.size(); i++)
			{
				addUserinfo = (GroupUser)list.get(i);
			}
			if (addUserinfo != null)
			{
				DBManager.getInstance().insertGroupUser(addUserinfo, false, false);
			}
			if (callback != null)
			{
				callback.onDone(apiClient.toResultCode(success), addUserinfo, null);
			}
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new AddShopReauthCallback(this));
				return;
			}
			if (callback != null)
			{
				callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
				return;
			}
		}
	}
}
