/*
 * Runs after a local reload and moves the follow-up to the UI thread through ReloadUiUpdate. If
 * the activity is gone or finishing, the caller's callback is skipped too, so the first-load sync
 * chain stops there.
 */
package net.brabevel.oitalk.group.user;

import net.brabevel.common.util.Callbacks;

class ReloadCallback implements Callbacks.Callback0 {

	final GroupUserListFragment fragment;

	final int progressId;
	final String departmentKey;
	final String groupKey;
	final Callbacks.Callback0 callback;

	ReloadCallback(GroupUserListFragment fragment, int progressId, String departmentKey, String groupKey, Callbacks.Callback0 callback) {
		this.fragment = fragment;
		this.progressId = progressId;
		this.departmentKey = departmentKey;
		this.groupKey = groupKey;
		this.callback = callback;
	}

	@Override
	public void onDone() {
		if( fragment.getLifecycleActivity() == null ||
				fragment.getLifecycleActivity().isFinishing() ) return;

		fragment.getLifecycleActivity().runOnUiThread(new ReloadUiUpdate(this));
	}
}
