/*
 * Final step of the photo chain. On success it stores the full-size photo's local path in
 * model.photoUrl. It then sends the account's profile and both photo paths to updateGroupUser,
 * which finishes through UserUpdateCallback.
 */
package net.brabevel.oitalk.group.qr.data;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.ApiClient;

class FullUploadCallback implements Callbacks.Callback2
{
	final ThumbUploadCallback thumbUpload;
	
	FullUploadCallback(ThumbUploadCallback thumbUpload)
	{
		this.thumbUpload = thumbUpload;
	}
	
	public void onDone(int status, Object resultContent)
	{
		// On failure, photoUrl keeps the empty string that putGroupAgree set.
		if (status == 0)
		{
			thumbUpload.model.photoUrl = (String)resultContent;
		}
		
		ApiClient.getInstance().updateGroupUser(thumbUpload.user._id, thumbUpload.account.getEmail(), "", null, thumbUpload.account.getName(), thumbUpload.account.getIntroduce(),
				"", 0, true, thumbUpload.model.photoUrl, thumbUpload.model.thumbUrl, "", true, null, -1, null, null, null, null, null, null, new UserUpdateCallback(this));
	}
	
}
