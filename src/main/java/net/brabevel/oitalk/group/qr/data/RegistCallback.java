/*
 * First step of the chain that registGroupAsQRCode starts. On status 0 it syncs the account with
 * the returned GroupUser. Otherwise it reports failure with resultContent as the error code, or 0
 * when absent.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.GroupUser;

class RegistCallback implements Callbacks.Callback3
{
	final ICNModel model;
	final boolean groupNormalType;
	
	RegistCallback(ICNModel model, boolean pIsNORGroup)
	{
		this.model = model;
		groupNormalType = pIsNORGroup;
	}
	
	public void onDone(int status, Object resultContent, Object tag)
	{
		if (status == 0)
		{			
			GroupUser gu = resultContent == null ? null : (GroupUser)resultContent;
					
			model.syncAccount(new RegistAccountSyncCallback(this, gu));
		}
		else if (model.listener != null)
		{
			model.listener.onRegistDone(false, "", "", groupNormalType, model.getGroupName(),
					resultContent == null ? 0 : (int)resultContent);
		}
	}
}
