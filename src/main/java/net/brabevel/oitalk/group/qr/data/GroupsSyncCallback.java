/*
 * Last step of a successful registration. Once the group sync returns, it adds the joined group to
 * Groups for registrations that were not "nor", then reports success to the model's listener with
 * the group and user ids.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.organization.Groups;

class GroupsSyncCallback implements Callbacks.Callback2
{
	final RegistAccountSyncCallback accountSync;
	
	GroupsSyncCallback(RegistAccountSyncCallback accountSync)
	{
		this.accountSync = accountSync;
	}

	public void onDone(final int pErrCode, final Object pContent)
	{
		// A failed group sync does not fail the registration: onRegistDone still receives true,
		// and the failure code is passed along as errCode.
		int errCode = (pErrCode != 0 && pContent != null)
				? (int)pContent : 0;

		if (!accountSync.registCallback.groupNormalType && pErrCode == 0)
		{
			Group addGroup = GroupDB.getInstance().get(accountSync.user.group_id);

			Groups.addGroup(addGroup);
		}

		// user is null when the registration response had no content; empty ids are reported in
		// that case.
		if (accountSync.registCallback.model.listener != null)
			accountSync.registCallback.model.listener.onRegistDone(true,
					(accountSync.user == null) ? "" : accountSync.user.group_id,
					(accountSync.user == null) ? "" : accountSync.user._id,
					accountSync.registCallback.groupNormalType,
					accountSync.registCallback.model.getGroupName(),
					errCode);
	}
}
