/*
 * Applies a fetched notice to the database on a background thread and reports whether it changed
 * since previousUpdateDt. A live notice is saved with its replies and goods in one transaction. A
 * deleted one has its local notice and party news rows removed instead.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.database.DBManager;

class NoticeSaveTask implements Runnable {

    final NoticeResponseListener parent;
    final List results;
    final boolean resultSuccess;

    NoticeSaveTask(NoticeResponseListener parent, List results, boolean resultSuccess) {
        this.parent = parent;
        this.results = results;
        this.resultSuccess = resultSuccess;
    }

    @Override
    public void run() {
        boolean isNew = false;
        Api.NoticeGet.Data data = null;

        for(int i = 0; i < results.size(); i++) {
            data = (Api.NoticeGet.Data) results.get(i);
        }


        if (data != null) {
            Notice notice = data.notice;

            // a missing notice is handled like a deleted one
            boolean isDeleted = notice != null ? notice.deleted : true;

            if (!isDeleted) {
                try {
                    DBManager.getInstance().beginTransaction();

                    // Change test: a previousUpdateDt of "A" with an update_dt of "B", or a null
                    // previousUpdateDt, sets isNew true; equal strings leave it false.
                    if (parent.previousUpdateDt == null || !parent.previousUpdateDt.equals(notice.update_dt))
                        isNew = true;


                    if (isNew) {
                        // Replies are cleared only for a changed notice, so for an unchanged one
                        // the existing replies are not deleted before the fetched ones are
                        // inserted.
                        DBManager.getInstance().deleteNoticeReplys(notice.group_id, parent.partyId, parent.noticeId);
                    }



                    DBManager.getInstance().insertNotice(notice, false, false);

                    DBManager.getInstance().insertNoticeReply(data.notice_replys, false);

                    DBManager.getInstance().insertNoticeGoods(data.notice.good, notice.group_id, parent.partyId, data.notice._id, false);


                    // The new update date is stored only for a changed notice, and it is committed
                    // only if every earlier write in the transaction succeeded.
                    if (isNew)
                        DBManager.getInstance().updateNoticePrevUpdateDate(notice.group_id, parent.partyId, parent.noticeId, notice.update_dt);


                    DBManager.getInstance().setTransactionSuccessful();

                } finally {
                    DBManager.getInstance().endTransaction();

                }
            } else {
                // Errors from the two deletes are caught and printed, so the callback below still
                // runs.
                try {
                    DBManager.getInstance().deleteNotice(data.notice.group_id, data.notice.party_id, data.notice._id);
                    DBManager.getInstance().deletePartyNews(data.notice.group_id, data.notice.party_id, data.notice._id);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }


        // The third argument is the isNew flag, which stays false for deleted or missing notices.
        if (parent.resultCallback != null)
            parent.resultCallback.onDone(parent.apiClient.toResultCode(resultSuccess), data, isNew);
    }

}
