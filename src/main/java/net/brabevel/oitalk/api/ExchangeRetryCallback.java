/*
 * Repeats an exchange post after re-authentication with the listener's exchange type, bank and
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ExchangeRetryCallback implements Callbacks.Callback3 {
    final ExchangeListener owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Only result 0 reissues postExchanges; other results go to the caller as received.
        if (resultCode == 0) {
            owner.apiClient.postExchanges(owner.exchangeType, owner.bank, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    ExchangeRetryCallback(ExchangeListener owner) {
        this.owner = owner;
    }
}
