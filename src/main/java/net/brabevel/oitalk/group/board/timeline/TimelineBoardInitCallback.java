/*
 * Holds one timeline load request while the boards initialise: the fragment, group id, admin flag,
 * keyword and result callback are fixed at construction and reach LoadTimelinesTask only as this
 * object, once onDone fires.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/**
 * Runs when Boards.init finishes and moves to the UI thread, since LoadTimelinesTask touches
 * views.
 */
class TimelineBoardInitCallback implements Callbacks.Callback0 {
    final TimelineMainFragment fragment;
    final String groupId;
    final boolean admin;
    final String keyword;
    final Callbacks.Callback2 callback;

    TimelineBoardInitCallback(TimelineMainFragment fragment, String groupId, boolean admin, String keyword, Callbacks.Callback2 callback) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.admin = admin;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void onDone() {
        // The task reads these fields through this object.
        this.fragment.runOnUiThread(new LoadTimelinesTask(this));
    }
}
