/*
 * Passed to doBeginTranId when no unfinished transaction was found; its empty onDone ends that
 * chain.
 */
package net.brabevel.oitalk.activity.base;

import net.brabevel.common.util.Callbacks;

class DirectBeginTranDoneCallback implements Callbacks.Callback0 {
    final OicallRequestCallback oicallRequestCallback;

    DirectBeginTranDoneCallback(final OicallRequestCallback oicallRequestCallback) {
        this.oicallRequestCallback = oicallRequestCallback;
    }

    @Override
    public void onDone() {

    }
}
