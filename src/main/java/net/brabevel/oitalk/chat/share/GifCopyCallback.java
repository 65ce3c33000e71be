/*
 * Handles the result of copying a downloaded GIF into app storage: it hides the progress indicator
 * (unless its id is -1), then on success appends the copy's path to the listener's list, stores
 * that list as "file_paths" and runs the follow-up callback, or else shows the failure toast.
 */
package net.brabevel.oitalk.chat.share;

import java.util.ArrayList;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;

class GifCopyCallback implements Callbacks.Callback2 {
    final GifCopyListener listener;

    GifCopyCallback(GifCopyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int errorCode, Object data) {
        if(listener.progressId != -1) listener.activity.hideProgress(listener.progressId);
        if(errorCode == Callbacks.SUCCESS && data != null) {
            listener.paths.add((String)data);
            listener.bundle.putStringArrayList("file_paths", (ArrayList<String>) listener.paths);
            if (listener.callback != null) listener.callback.onDone();
        } else listener.activity.showToast(listener.activity.getString(R.string.msg_fail_shared));
    }
}
