/*
 * Moves the end of a search batch to the UI thread, and gives up when the activity is gone or
 * finishing.
 */
package net.brabevel.oitalk.group.user;

import net.brabevel.common.util.Callbacks;

class MoreUsersDoneCallback implements Callbacks.Callback0 {

	final MoreUsersCallback moreUsersCallback;

	MoreUsersDoneCallback(MoreUsersCallback moreUsersCallback) {
		this.moreUsersCallback = moreUsersCallback;
	}

	@Override
	public void onDone() {
		if( moreUsersCallback.fragment.getLifecycleActivity() == null ||
				moreUsersCallback.fragment.getLifecycleActivity().isFinishing() ) return;

		moreUsersCallback.fragment.getLifecycleActivity().runOnUiThread(new MoreUsersUiUpdate(this));
	}
}
