package net.brabevel.oitalk.group.board;

import net.brabevel.common.util.Callbacks;

/**
 * Runs a search for searchWord and calls doneCallback when it finishes.
 */
public interface OnSearchListener {
    void doSearch(String searchWord, Callbacks.Callback0 doneCallback);
}
