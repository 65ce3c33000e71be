/*
 * Reauth retry for push settings. An err of 0 reruns pushSettings with the saved label, address
 * and four do-not-push flags, plus the same done. Any other err is passed to done as doReAuth gave
 * it.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class PushSettingsReauthCallback implements Callbacks.Callback3{
	final PushSettingsResponseHandler handler;

	PushSettingsReauthCallback(PushSettingsResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.pushSettings(this.handler.labelName,
												this.handler.address,
												this.handler.doNotPushNotice,
												this.handler.doNotPushSchedule,
												this.handler.doNotPushMonitoring,
												this.handler.doNotPushNotiTalk,
												this.handler.done);
		} else {
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
