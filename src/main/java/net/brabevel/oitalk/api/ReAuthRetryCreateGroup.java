/*
 * Continues a group creation after re-authentication. Result code 0 calls createGroup again with
 * the name, description, patternName, file path, originFileName and MIME type held by the
 * GroupResultHandler, and any other code is forwarded unchanged to its callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetryCreateGroup implements Callbacks.Callback3 {

    final GroupResultHandler listener;

    ReAuthRetryCreateGroup(GroupResultHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        if (resultCode == 0) {
            this.listener.client
                    .createGroup(this.listener.name, this.listener.description, this.listener.patternName, this.listener.filePath, this.listener.originFileName,
                            this.listener.mimeType, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }

    }
}
