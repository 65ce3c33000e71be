/*
 * Finishes a search on the UI thread: hides the progress if one was shown, labels the list as
 * search results with the cursor's row count, and hides the sort control.
 */
package net.brabevel.oitalk.group.user;

import net.brabevel.oitalk.R;

class MoreUsersUiUpdate implements Runnable {

	final MoreUsersDoneCallback doneCallback;

	MoreUsersUiUpdate(MoreUsersDoneCallback doneCallback) {
		this.doneCallback = doneCallback;
	}

	@Override
	public void run() {
		MoreUsersCallback callback = doneCallback.moreUsersCallback;

		if(callback.progressId != -1) callback.fragment.hideProgress( callback.progressId );

		callback.fragment.setMemberLabel(
				callback.fragment.getString(R.string.search),
				callback.fragment.moreCursor != null ? callback.fragment.moreCursor.getCount() : 0 );
		callback.fragment.setSortVisible(false);
		callback.fragment.notifyAdapter();
	}
}
