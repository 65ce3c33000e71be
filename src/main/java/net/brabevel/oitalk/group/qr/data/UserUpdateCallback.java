/*
 * Ends the photo chain: whatever the update status, it runs the callback given to putGroupAgree,
 * if there is one.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;

class UserUpdateCallback implements Callbacks.Callback3
{
	final FullUploadCallback fullUpload;
	
	UserUpdateCallback(FullUploadCallback fullUpload)
	{
		this.fullUpload = fullUpload;
	}
	
	public void onDone(int status, Object resultContent, Object tag)
	{
		if (fullUpload.thumbUpload.callback != null)
			fullUpload.thumbUpload.callback.onDone();
	}
}
