/*
 * Forwards the end of the database load to the board-init callback's own callback, with result 0
 * and the id list, which is null for admins.
 */
package net.brabevel.oitalk.group.board.timeline;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class LoadedTimelinesCallback implements Callbacks.Callback0 {
    final LoadTimelinesTask task;
    final List ids;

    LoadedTimelinesCallback(LoadTimelinesTask task, List ids) {
        this.task = task;
        this.ids = ids;
    }

    @Override
    public void onDone() {
        if (task.init.callback != null) {
            task.init.callback.onDone(0, this.ids);
        }
    }
}
