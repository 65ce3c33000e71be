/*
 * Empty callback that ends the chain started by EndTranIdThenBeginCallback.
 */
package net.brabevel.oitalk.fragment;

import net.brabevel.common.util.Callbacks;

class ChainedBeginNoOpCallback implements Callbacks.Callback0 {
    public void onDone() {
    }

    ChainedBeginNoOpCallback() {
    }
}
