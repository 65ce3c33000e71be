/*
 * Receives the re-auth outcome for NoticeResponseListener. On code 0 it calls getNotice again with
 * the parent's group, party and notice ids, newVer, lastTranId and previousUpdateDt; other codes
 * reach resultCallback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeRetryCallback implements Callbacks.Callback3 {

    final NoticeResponseListener parent;


    NoticeRetryCallback(NoticeResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0)
            parent.apiClient.getNotice(parent.groupId, parent.partyId, parent.noticeId, parent.newVer, parent.lastTranId, parent.previousUpdateDt, parent.resultCallback);

        else {
            if (parent.resultCallback != null)
                parent.resultCallback.onDone(resultCode, arg1, arg2);
        }
    }

}
