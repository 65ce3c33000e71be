/*
 * Second step of the QR registration chain: when the account fetch returns, it starts the group
 * sync no matter what rc it got.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;

class AccountSyncCallback implements Callbacks.Callback1 {
	final AddShopCallback shopCallback;
	
	AccountSyncCallback(AddShopCallback shopCallback) {
		this.shopCallback = shopCallback;
	}
	
	@Override
	public void onDone(int rc) {
		shopCallback.model.syncGroups(new GroupSyncCallback(this));
	}
}
