/*
 * Receives the re-auth result for a TimelineFilesDeleteListener. Code 0 calls deleteTimelineFiles
 * again with the same timelineId, files and resultCallback; any other code and its arguments go
 * unchanged to resultCallback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineFilesDeleteRetryCallback implements Callbacks.Callback3 {

    final TimelineFilesDeleteListener parent;

    TimelineFilesDeleteRetryCallback(TimelineFilesDeleteListener parent) {
        this.parent = parent;
    }


    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0)
            parent.apiClient.deleteTimelineFiles(parent.timelineId, parent.files, parent.resultCallback);

        else {
            if (parent.resultCallback != null)
                parent.resultCallback.onDone(resultCode, arg1, arg2);
        }
    }

}
