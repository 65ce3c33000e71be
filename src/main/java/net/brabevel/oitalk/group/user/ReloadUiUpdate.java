/*
 * Updates the screen after a reload: stops pull to refresh, hides the progress, recomputes the
 * member count, shows the empty state when the count is zero, scrolls to the top, and then calls
 * the caller's callback.
 */
package net.brabevel.oitalk.group.user;

import android.text.TextUtils;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.database.DBManager;

class ReloadUiUpdate implements Runnable {

	final ReloadCallback reloadCallback;

	ReloadUiUpdate(ReloadCallback reloadCallback) {
		this.reloadCallback = reloadCallback;
	}

	@Override
	public void run() {
		GroupUserListFragment xthis = reloadCallback.fragment;

		xthis.swipeRefreshDone();
		if( reloadCallback.progressId != -1 ) xthis.hideProgress( reloadCallback.progressId );

		// No department means the whole group: the stored total minus not-installed users when
		// those are hidden. For a department, hidden users mean a database count; otherwise its
		// stored group_user_count string is parsed.
		if( TextUtils.isEmpty(reloadCallback.departmentKey) ) {
			int notInstallCount = 0;

			if (xthis.isHideNotInstallUser()) {
				notInstallCount = DBManager.getInstance().getNotInstallGroupUserCount(reloadCallback.groupKey);
			}
			xthis.totalMemberCount = DBManager.getInstance().getGroupUserTotalCount(reloadCallback.groupKey) - notInstallCount;
		} else {
			if(xthis.isHideNotInstallUser()){
				int count = DBManager.getInstance().getGroupDepartmentUsersSize(xthis.groupId, xthis.departmentId,xthis.isHideNotInstallUser());
				xthis.totalMemberCount = count;
			}else{
				Department dept = DBManager.getInstance().getDepartment(xthis.groupId, xthis.departmentId);
				xthis.totalMemberCount = dept != null && dept.group_user_count != null ? Integer.parseInt(dept.group_user_count) : 0;
			}
		}

		// Clamped so that a subtraction falling below zero shows the empty state instead of a
		// negative count.
		if( xthis.totalMemberCount < 0 ) {
			xthis.totalMemberCount = 0;
		}

		xthis.setEmptyVisible(xthis.totalMemberCount <= 0);
		xthis.setMemberLabel(
				xthis.getString(R.string.label_group_member), xthis.totalMemberCount );
		xthis.notifyAdapter();

		if( xthis.listView != null ) xthis.listView.scrollToPosition(0);

		if( reloadCallback.callback != null ) {
			reloadCallback.callback.onDone();
		}
	}
}
