/*
 * Re-auth callback for a failed timeline file save. When re-authentication reports 0, it resends
 * freeBoardFileAdd with every argument stored on the handler, including the caller's callback. Any
 * other code goes straight to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardFileAddRetry implements Callbacks.Callback3 {

	final TimelineFileSaveHandler handler;

	FreeBoardFileAddRetry(TimelineFileSaveHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int resultCode, Object result, Object extra) {
		if (resultCode == 0) {
			handler.client.freeBoardFileAdd(handler.partyId, handler.roomId, handler.timelineId, handler.thumbPath, handler.mediaPath, handler.sourcePath, handler.userId, handler.flag, handler.callback);
		} else {
			if (handler.callback != null) {
				handler.callback.onDone(resultCode, result, extra);
			}
		}
	}
}
