package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Fields hold the request so that PushSettingsReauthCallback can repeat it after an invalid-token
 * error.
 */
class PushSettingsResponseHandler implements ApiClient.OnResponseListener {
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String uid;
	final String pushToken;
	final boolean allow;
	final boolean pushAlarms;
	final boolean allowSound;
	final boolean allowVibration;

	PushSettingsResponseHandler(ApiClient apiClient, Callbacks.Callback3 done, String uid, String pushToken,
			boolean allow, boolean pushAlarms, boolean allowSound, boolean allowVibration) {
		this.apiClient = apiClient;
		this.done = done;
		this.uid = uid;
		this.pushToken = pushToken;
		this.allow = allow;
		this.pushAlarms = pushAlarms;
		this.allowSound = allowSound;
		this.allowVibration = allowVibration;
	}

	@Override
	public void onDone(boolean succeeded, List<?> items, int err, String errText) {
		// Success carries no data: items is ignored, and done gets empty strings for both obj and
		// errText.
		if (succeeded) {
			if (this.done != null)
				this.done.onDone(this.apiClient.toResultCode(succeeded), "", "");
		} else {
			// An invalid token re-authenticates instead of reporting; other failures pass err as
			// obj.
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new PushSettingsReauthCallback(this));
			else if (this.done != null)
				this.done.onDone(this.apiClient.toResultCode(succeeded), err, errText);
		}
	}

}
