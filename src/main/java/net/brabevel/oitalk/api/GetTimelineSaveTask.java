/*
 * Stores a fetched timeline and reports it; TimelineListener runs it through
 * ThreadUtil.runOnBackgroundThread. The last list element is the timeline data. When it is
 * present, the timeline, its replies and its goods are written in one transaction. If update_dt
 * differs from the listener's previous update date, the stored replies, comments and their files
 * are cleared first and the new date is recorded. The callback then gets the result code, the data
 * and whether that refresh happened.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class GetTimelineSaveTask implements Runnable {
    TimelineListener listener;
    List list;
    boolean success;

    GetTimelineSaveTask(TimelineListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        Api.getTimeline.Data d = null;
        for (int i = 0; i < list.size(); ++i)
            d = (Api.getTimeline.Data) list.get(i);

        boolean isUpdateInDt = false;

        // An empty list leaves d null, so nothing is written and the callback receives null and
        // false.
        if (d != null) {
            try {
                DBManager.getInstance().beginTransaction();

                isUpdateInDt = true;
                // Example: prevUpdateDt "x" and update_dt "x" give false, so old replies stay and
                // the date is not rewritten; a null prevUpdateDt always gives true.
                if (listener.prevUpdateDt != null) {
                    if (listener.prevUpdateDt.equals(d.timeline.update_dt))
                        isUpdateInDt = false;
                }

                if (isUpdateInDt){
                    DBManager.getInstance().deleteTimelineReplyAll(listener.groupId, listener.partyId, listener.timelineId);
                    DBManager.getInstance().deleteTimelineReplyFileAll(listener.groupId, listener.partyId, listener.timelineId);
                    DBManager.getInstance().deleteReplyTimelineCommentAll(listener.groupId, listener.partyId, listener.timelineId);
                    DBManager.getInstance().deleteTimelineReplyCommentFileAll(listener.groupId, listener.partyId, listener.timelineId);
                }

                DBManager.getInstance().insertTimeline(d.timeline, false, false);
                DBManager.getInstance().insertTimelineReplys(d.timeline_replys, false);

                DBManager.getInstance().insertTimelineGoods(d.timeline.good, listener.groupId, listener.partyId, d.timeline._id, false);

                if (isUpdateInDt) {
                    // prev_update_dt 업데이트를 해야하니 타임 라인을 업데이트
                    DBManager.getInstance().updateTimelinePrevUpdateDate(listener.groupId, listener.partyId, listener.timelineId, d.timeline.update_dt);
                }

                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }

        if (listener.callback != null) {
            listener.callback.onDone(listener.client.toResultCode(success)
                    , d
                    , isUpdateInDt
            );
        }
    }
}
