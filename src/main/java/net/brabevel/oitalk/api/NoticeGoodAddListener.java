/*
 * Handles the response of a request that adds a good entry to a notice. On success it records the
 * entry locally for the current account, unless one already exists, and passes the last returned
 * AddedIndex to the callback. An invalid-token error starts re-authentication with
 * NoticeGoodPrecessReAuthCallback, and other failures reach the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.AddedIndex;
import net.brabevel.oitalk.database.DBManager;

class NoticeGoodAddListener implements ApiClient.OnResponseListener{
	final ApiClient apiClient;
	final String noticeId;
	final String goodName;
	final String goodSource;
	final Callback3 callback;
	NoticeGoodAddListener(ApiClient apiClient, String noticeId, String goodName, String goodSource, Callback3 callback){
		this.apiClient = apiClient;
		this.noticeId = noticeId;
		this.goodName = goodName;
		this.goodSource = goodSource;
		this.callback = callback;
	}



	@Override
	public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
		if (success){
			AddedIndex data = null;
			// Only the last list item is kept, and an empty list passes null to the callback.
			for (int i = 0; i < list.size(); i++)
				data = (AddedIndex)list.get(i);

			// 좋아요 처리
			String accountKey = App.getAccountId();
			// The existence check keeps a repeated success for the same notice and account from
			// inserting a second row.
			if (!DBManager.getInstance().isExistNoticeGood(noticeId, accountKey))
				DBManager.getInstance().insertNoticeGood(goodName, goodSource, noticeId, accountKey, "", true);

			if (callback != null)
				callback.onDone(apiClient.toResultCode(success), data, "");

		}
		else {
			if (ApiErrorCode.isErrInvalidToken(errorCode)){
				apiClient.doReAuth(new NoticeGoodPrecessReAuthCallback(NoticeGoodAddListener.this));
			}
			else if (callback != null)
				callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
		}
	}
}
