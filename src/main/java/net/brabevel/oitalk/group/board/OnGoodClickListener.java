package net.brabevel.oitalk.group.board;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Board;

/**
 * Gives the tapped board and a callback the implementer runs when the action ends.
 */
public interface OnGoodClickListener {
    void onGoodClick(Board board, Callbacks.Callback2 completeCallback);
}
