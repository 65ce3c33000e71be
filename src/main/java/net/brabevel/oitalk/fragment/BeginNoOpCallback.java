/*
 * Empty callback used when a transaction id is begun with nothing to end first.
 */
package net.brabevel.oitalk.fragment;

import net.brabevel.common.util.Callbacks;

class BeginNoOpCallback implements Callbacks.Callback0 {
    @Override
    public void onDone() { }

    BeginNoOpCallback() {
    }
}
