package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Runs after the departments are loaded in
 * {@link TimelineListActivity#onCreate}: updates the department drawer
 * and loads the timelines for the group, board and keyword. */
class InitialLoadCallback implements Callbacks.Callback0 {
	final TimelineListActivity activity;
	final String groupId;
	final String boardId;
	final String keyword;
	final int progress;
	InitialLoadCallback(TimelineListActivity activity, String groupId,
						 String boardId, String keyword,
						 int progress) {
		this.activity = activity;
		this.groupId = groupId;
		this.boardId = boardId;
		this.keyword = keyword;
		this.progress = progress;
	}

    @Override
    public void onDone() {
        // Runs on the background thread that loaded the departments. The drawer is filled before
        // timelines load so it reflects the new department list.
        if (activity.departmentDrawer != null)
            activity.departmentDrawer.setItems();
        activity.loadTimelines(groupId, boardId,
                keyword, "",
                new LoadDoneRefreshCallback(this));
    }
}
