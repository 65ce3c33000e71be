package net.brabevel.oitalk.board.base;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class BoardSaveCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final String text;
    final List attachments;
    final List maps;
    final String errorText;
    final String articleId;
    final Callbacks.Callback1 finishCallback;
    final String title;

    BoardSaveCallback(BaseEditBoardActivity baseEditBoardActivity, String title, String text, String errorText, String articleId, List attachments, List maps, Callbacks.Callback1 finishCallback) {
        this.activity = baseEditBoardActivity;
        this.title = title;
        this.text = text;
        this.errorText = errorText;
        this.articleId = articleId;
        this.attachments = attachments;
        this.maps = maps;
        this.finishCallback = finishCallback;
    }

    /**
     * This is the second stage of saving. After status 0, the board is saved with the stored
     * values and BoardSaveErrorCallback reports the outcome. On failure, errorText is the base for the
     * error message and finishCallback gets the same status.
     */
    @Override
    public void onDone(int i, Object obj) {
        BaseEditBoardActivity baseEditBoardActivity = this.activity;
        if (i == Callbacks.SUCCESS) {
            baseEditBoardActivity.saveBoard(this.title, this.text, this.errorText, this.articleId, this.attachments, this.maps, new BoardSaveErrorCallback(this));
        } else {
            baseEditBoardActivity.showErrorBox(baseEditBoardActivity.getErrorMessage(this.errorText, obj != null ? ((Integer) obj).intValue() : 0));
            Callbacks.Callback1 callback1 = this.finishCallback;
            if (callback1 != null) {
                callback1.onDone(i);
            }
        }
    }
}
