/*
 * Last step of the QR registration chain: it reports onRegistDone with the values saved in
 * AddShopCallback.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;

class GroupSyncCallback implements Callbacks.Callback2 {
	final AccountSyncCallback accountSyncCallback;

	GroupSyncCallback(AccountSyncCallback accountSyncCallback) {
		this.accountSyncCallback = accountSyncCallback;
	}
	
	@Override
	public void onDone(int rc, Object arg1) {
		int errorCode = 0;
		if(rc != 0 && arg1 != null) {
			errorCode = (int) arg1;
		}
		
		// result is always true here because the shop was already added. A failed group sync shows
		// only as errorCode, which is taken from arg1 when rc is nonzero.
		if(accountSyncCallback.shopCallback.model.listener != null) {
			accountSyncCallback.shopCallback.model.listener.onRegistDone(
					true,
					accountSyncCallback.shopCallback.groupId,
					accountSyncCallback.shopCallback.groupName,
					accountSyncCallback.shopCallback.type,
					accountSyncCallback.shopCallback.requestJoin,
					accountSyncCallback.shopCallback.ui,
					accountSyncCallback.shopCallback.parkingPhoneEnabled,
					errorCode
			);
		}
	}
}
