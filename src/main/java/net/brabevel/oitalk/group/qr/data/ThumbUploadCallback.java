/*
 * Holds the state of the photo chain from putGroupAgree and is its first step. On success it
 * stores the thumbnail's local path in model.thumbUrl. Either way it then downloads the full-size
 * photo into FullUploadCallback.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.GroupUser;

class ThumbUploadCallback implements Callbacks.Callback2
{
	final ICNModel model;
	final Account account;
	final GroupUser user;
	final Callbacks.Callback0 callback;
	
	ThumbUploadCallback(ICNModel model, Account account, GroupUser user, Callbacks.Callback0 callback)
	{
		this.model = model;
		this.account = account;
		this.user = user;
		this.callback = callback;
	}
	
	public void onDone(int status, Object resultContent)
	{
		if (status == 0)
		{
			model.thumbUrl = (String)resultContent;
		}
		
		model.downloadAccountPhoto(model.appContext, true, account, new FullUploadCallback(this));
	}
	
}
