/*
 * After a successful upload, records the returned file against the party, room, timeline and user,
 * deletes local media files chosen by thumbOnly and the path types, and calls the callback with
 * the file.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

class TimelineFileSaveTask implements Runnable {

	final List result;
	final boolean success;
	final TimelineFileSaveHandler handler;

	TimelineFileSaveTask(TimelineFileSaveHandler handler, List result, boolean success) {
		this.handler = handler;
		this.result = result;
		this.success = success;
	}

	@Override
	public void run() {
		_File file = null;

		for (int i = 0; i < result.size(); i++) {
			file = (_File) result.get(i);
		}

		// An empty result skips the insert, but the deletion below still runs and the callback
		// receives null.
		if (file != null) {
			try {
				DBManager.getInstance().beginTransaction();

				DBManager.getInstance().insertTimeLineFile(file, handler.partyId, handler.roomId, handler.timelineId, handler.userId);

				DBManager.getInstance().setTransactionSuccessful();
			} finally {
				DBManager.getInstance().endTransaction();
			}
		}

		// delete the local media files
		if (!handler.thumbOnly) {
			// With a source path, the source's type decides. A non-GIF image removes both media
			// and thumbnail, a video removes only the media file, and any other type, GIF
			// included, removes nothing.
			if (!TextUtils.isEmpty(handler.sourcePath)) {
				if (FileUtil.isImageFile(handler.sourcePath) && !FileUtil.isGifFile(handler.sourcePath)) {
					MediaStoreUtil.deletes(App.context(), handler.mediaPath, handler.thumbPath);
					FileUtil.deleteFile(handler.mediaPath);
					FileUtil.deleteFile(handler.thumbPath);
				} else if (FileUtil.isVideoFile(handler.sourcePath)) {
					MediaStoreUtil.deletes(App.context(), handler.mediaPath);
					FileUtil.deleteFile(handler.mediaPath);
				}
			} else {
				// Without a source path, the thumbnail path's type decides, and only a non-GIF
				// image causes deletion.
				if (FileUtil.isImageFile(handler.thumbPath) && !FileUtil.isGifFile(handler.thumbPath)) {
					MediaStoreUtil.deletes(App.context(), handler.mediaPath, handler.thumbPath);
					FileUtil.deleteFile(handler.mediaPath);
					FileUtil.deleteFile(handler.thumbPath);
				}
			}
		} else {
			// In thumbOnly mode just the media file is deleted, and only when its path is not
			// empty.
			if (!TextUtils.isEmpty(handler.mediaPath)) {
				MediaStoreUtil.deletes(App.context(), handler.mediaPath);
				FileUtil.deleteFile(handler.mediaPath);
			}
		}

		if (handler.callback != null) {
			handler.callback.onDone(handler.client.toResultCode(success), file, "");
		}
	}
}
