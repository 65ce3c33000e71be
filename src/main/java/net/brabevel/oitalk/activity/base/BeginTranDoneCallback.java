/*
 * Last link after BeginTranCallback has begun the new transaction; onDone is empty, so the chain
 * ends here.
 */
package net.brabevel.oitalk.activity.base;

import net.brabevel.common.util.Callbacks;

class BeginTranDoneCallback implements Callbacks.Callback0 {
    final BeginTranCallback beginTranCallback;

    BeginTranDoneCallback(final BeginTranCallback beginTranCallback) {
        this.beginTranCallback = beginTranCallback;
    }

    @Override
    public void onDone() {

    }
}
