/*
 * First step of the QR registration chain. It carries the model and a snapshot of the group
 * values. When doAddShop succeeds it starts the account sync, and when it fails it reports right
 * away.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;

class AddShopCallback implements Callbacks.Callback3 {
	final AddDeptModel model;

	final String groupId;
	final String groupName;
	final String type;
	final RequestJoin requestJoin;
	final Ui ui;
	final boolean parkingPhoneEnabled;
	
	AddShopCallback(AddDeptModel model, String groupId, String groupName, String type, RequestJoin requestJoin, Ui ui, boolean parkingPhoneEnabled) {
		this.model = model;

		this.groupId = groupId;
		this.groupName = groupName;
		this.type = type;
		this.requestJoin = requestJoin;
		this.ui = ui;
		this.parkingPhoneEnabled = parkingPhoneEnabled;
	}
	
	@Override
	public void onDone(int rc, Object arg1, Object arg2) {
		if(rc == 0) {
			model.syncAccount(new AccountSyncCallback(this));
		} else {
			if(model.listener != null) {
				// On failure only the id and name are reported; type, requestJoin, ui and the
				// parking flag are blanked. errorCode is arg1 as an Integer, or 0 when arg1 is
				// null.
				model.listener.onRegistDone(false, this.groupId, this.groupName, "", null, null, false, (arg1 != null) ? (int) arg1 : 0);
			}
		}
	}
}
