/*
 * Handles the response to a timeline file upload. Success runs TimelineFileSaveTask on a
 * background runnable to store the file record and remove local media. An invalid token
 * re-authenticates through FreeBoardFileAddRetry, and other failures report the status code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class TimelineFileSaveHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final String partyId;
	final String roomId;
	final String timelineId;
	final String userId;
	/**
	 * thumbOnly decides which local files the save task deletes.
	 */
	final boolean thumbOnly;
	final String mediaPath;
	final String sourcePath;
	final String thumbPath;
	final Callbacks.Callback3 callback;
	/**
	 * flag is not read here or in the save task; it is only passed to freeBoardFileAdd on retry.
	 */
	final boolean flag;

	TimelineFileSaveHandler(ApiClient client, String partyId, String roomId, String timelineId, String userId, boolean thumbOnly, String mediaPath, String sourcePath, String thumbPath, Callbacks.Callback3 callback, boolean flag) {
		this.client = client;
		this.partyId = partyId;
		this.roomId = roomId;
		this.timelineId = timelineId;
		this.userId = userId;
		this.thumbOnly = thumbOnly;
		this.mediaPath = mediaPath;
		this.sourcePath = sourcePath;
		this.thumbPath = thumbPath;
		this.callback = callback;
		this.flag = flag;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			// background
			ThreadUtil.runOnBackgroundThread(new TimelineFileSaveTask(this, result, success));
		} else {
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new FreeBoardFileAddRetry(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
