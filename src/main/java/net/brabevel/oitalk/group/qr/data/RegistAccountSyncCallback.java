/*
 * Second step of registration. It ignores the account sync status and always goes on to sync
 * groups, carrying the registered GroupUser forward to GroupsSyncCallback.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;

class RegistAccountSyncCallback implements Callbacks.Callback1
{
	final RegistCallback registCallback;
	final GroupUser user;
	
	RegistAccountSyncCallback(RegistCallback registCallback, GroupUser user)
	{
		this.registCallback = registCallback;
		this.user = user;
	}
	
	public void onDone(int status)
	{
		registCallback.model.syncGroups(new GroupsSyncCallback(this));
	}
}
