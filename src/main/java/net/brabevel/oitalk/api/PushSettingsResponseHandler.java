/*
 * Routes the response to a push-settings update. Success reports to done with an empty object and
 * text. Invalid-token errors reauthenticate and resend through PushSettingsReauthCallback. Other
 * failures report the error code and text.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class PushSettingsResponseHandler implements ApiClient.OnResponseListener {
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	/**
	 * These six request values are stored so the retry can rebuild the identical pushSettings
	 * call.
	 */
	final String labelName;
	final String address;
	final boolean doNotPushNotice;
	final boolean doNotPushSchedule;
	final boolean doNotPushMonitoring;
	final boolean doNotPushNotiTalk;

	PushSettingsResponseHandler(ApiClient apiClient, Callbacks.Callback3 done, String labelName, String address,
			boolean doNotPushNotice, boolean doNotPushSchedule, boolean doNotPushMonitoring, boolean doNotPushNotiTalk) {
		this.apiClient = apiClient;
		this.done = done;
		this.labelName = labelName;
		this.address = address;
		this.doNotPushNotice = doNotPushNotice;
		this.doNotPushSchedule = doNotPushSchedule;
		this.doNotPushMonitoring = doNotPushMonitoring;
		this.doNotPushNotiTalk = doNotPushNotiTalk;
	}

	@Override
	public void onDone(boolean succeeded, List<?> items, int err, String errText) {
		if (succeeded) {
			// The response items are not read; success carries no data beyond the result code.
			if (this.done != null)
				this.done.onDone(this.apiClient.toResultCode(succeeded), "", "");
		} else {
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new PushSettingsReauthCallback(this));
			else if (this.done != null)
				this.done.onDone(this.apiClient.toResultCode(succeeded), err, errText);
		}
	}

}
