/*
 * Reports the final result of saving a board: it shows an error box on failure and passes the
 * status through to the finish callback held by BoardSaveCallback.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;

class BoardSaveErrorCallback implements Callbacks.Callback2 {
    final BoardSaveCallback saveCallback;

    BoardSaveErrorCallback(BoardSaveCallback boardSaveCallback) {
        this.saveCallback = boardSaveCallback;
    }

    @Override
    public void onDone(int i, Object obj) {
        // Only -1 shows an error box, built with errorText. Every status is forwarded to
        // finishCallback.
        if (i == Callbacks.FAIL) {
            BoardSaveCallback boardSaveCallback = this.saveCallback;
            // The error detail is read from obj as an Integer, with 0 when obj is null.
            boardSaveCallback.activity.showErrorBox(boardSaveCallback.activity.getErrorMessage(boardSaveCallback.errorText, obj != null ? ((Integer) obj).intValue() : 0));
        }
        Callbacks.Callback1 callback1 = this.saveCallback.finishCallback;
        if (callback1 != null) {
            callback1.onDone(i);
        }
    }
}
