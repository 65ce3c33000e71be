/*
 * Runs after an unfinished transaction has been ended: it begins the new transaction, carrying the
 * new tranId, for the request's group through the activity.
 */
package net.brabevel.oitalk.activity.base;

import net.brabevel.common.util.Callbacks;

class BeginTranCallback implements Callbacks.Callback0 {
    final OicallRequestCallback oicallRequestCallback;
    final String tranId;

    BeginTranCallback(final OicallRequestCallback oicallRequestCallback, final String tranId) {
        this.oicallRequestCallback = oicallRequestCallback;
        this.tranId = tranId;
    }

    @Override
    public void onDone() {
        oicallRequestCallback.baseActivity.doBeginTranId(oicallRequestCallback.groupId, tranId
                , new BeginTranDoneCallback(this));
    }
}
