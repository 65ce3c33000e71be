/*
 * Receives the search cursor, makes it the fragment's moreCursor after closing the old one, and
 * loads the first batch. It keeps the progress id for the UI step.
 */
package net.brabevel.oitalk.group.user;

import android.database.Cursor;

import net.brabevel.common.util.Callbacks;

class MoreUsersCallback implements Callbacks.Callback2 {

	final GroupUserListFragment fragment;

	final int progressId;

	MoreUsersCallback(GroupUserListFragment fragment, int progressId) {
		this.fragment = fragment;
		this.progressId = progressId;
	}

	@Override
	public void onDone(int result, Object data) {
		// 끝남
		fragment.closeMoreCursor();
		fragment.moreCursor = data != null ? (Cursor)data : null;
		fragment.loadMoreUsers( fragment.moreCursor, new MoreUsersDoneCallback(this) );
	}
}
