/*
 * Loads timelines from the database after board initialisation, using the group, admin flag,
 * keyword and callback held by the board-init callback.
 */
package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.oitalk.group.board.timeline.data.Boards;

class LoadTimelinesTask implements Runnable {
    final TimelineBoardInitCallback init;

    LoadTimelinesTask(TimelineBoardInitCallback init) {
        this.init = init;
    }

    @Override
    public void run() {
        boolean exist = Boards.isExist(init.groupId, init.admin);
        init.fragment.setTabContainerVisible(exist);
        if (init.fragment.boardListFragment != null && init.fragment.boardListFragment.isVisible()) {
            init.fragment.boardListFragment.refreshBoard();
        }
        // Admins get null ids, others the current board ids; the same list is passed on to the
        // completion callback.
        List<String> ids = null;
        if (!init.admin) {
            ids = Boards.getIds();
        }
        init.fragment.loadTimelineFromDB(init.groupId, ids, init.keyword, new LoadedTimelinesCallback(this, ids));
    }
}
