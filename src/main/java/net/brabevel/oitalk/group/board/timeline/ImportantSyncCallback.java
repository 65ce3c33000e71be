/*
 * After the sync that follows an important toggle, rebuilds the list with the saved progress id,
 * so ListUpdateRunnable hides that dialog once the new rows are shown; the sync result is ignored.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;

class ImportantSyncCallback implements Callback2 {
    final ImportantToggleCallback toggleCallback;

    ImportantSyncCallback(ImportantToggleCallback toggleCallback) {
        this.toggleCallback = toggleCallback;
    }

    @Override
    public void onDone(int result, Object object) {
        toggleCallback.listener.fragment.updateList(toggleCallback.progressId);
    }
}
