/*
 * Turns the response of a schedule "good" request into a Callback3 result. On success it reports
 * the last AddedIndex in the item list. On an invalid-token error it reauthenticates through
 * ScheduleGoodReauthCallback, which resends ScheduleGoodPrecess.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.AddedIndex;

class AddedIndexResponseHandler implements ApiClient.OnResponseListener{

	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	/**
	 * Kept so ScheduleGoodReauthCallback can resend the same request after reauthentication.
	 */
	final String schedule_id;

	AddedIndexResponseHandler(ApiClient api, Callbacks.Callback3 done, String schedule_id) {
		this.apiClient = api;
		this.done = done;
		this.schedule_id = schedule_id;
	}

	@Override
	public void onDone(boolean success, List<?> items, int err, String errText) {
		
		if(success) {
			AddedIndex obj = null;
			int iCount = items.size();

			// Only the last item survives the loop, so an empty list reports a null AddedIndex.
			for (int i = 0; i < iCount; ++i)
			{
				obj = (AddedIndex)items.get(i);
			}

			if (this.done != null)
				this.done.onDone(apiClient.toResultCode(success), obj, "");
		}else {
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new ScheduleGoodReauthCallback(this));
			else if (this.done != null) 
					this.done.onDone(this.apiClient.toResultCode(success), err, errText);
		}
	}
}
