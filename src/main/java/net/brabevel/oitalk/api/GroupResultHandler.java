/*
 * Handles a response that returns a group. On success it hands the parsed Group to the caller's
 * callback. On an invalid-token status it re-authenticates through ReAuthRetryCreateGroup, which
 * carries this handler. On other failures it reports the status code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;

class GroupResultHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final Callbacks.Callback3 callback;
	/**
	 * name through mimeType are not read in onDone; they stay on this handler, which is given to
	 * ReAuthRetryCreateGroup.
	 */
	final String name;
	final String description;
	final String filePath;
	final String patternName;
	final String originFileName;
	final String mimeType;

	GroupResultHandler(ApiClient client, Callbacks.Callback3 callback, String name, String description, String filePath, String patternName, String originFileName, String mimeType) {
		this.client = client;
		this.callback = callback;
		this.name = name;
		this.description = description;
		this.filePath = filePath;
		this.patternName = patternName;
		this.originFileName = originFileName;
		this.mimeType = mimeType;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			Group group = null;

			// Only the last element survives the loop. An empty list leaves group null, and the
			// callback then receives null.
			for (int i = 0; i < result.size(); i++) {
				group = ((Api.GroupInfo.Data) result.get(i)).group;
			}

			if (callback != null) {
				callback.onDone(client.toResultCode(success), success ? group : statusCode, errorMessage);
			}
		} else {
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new ReAuthRetryCreateGroup(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
