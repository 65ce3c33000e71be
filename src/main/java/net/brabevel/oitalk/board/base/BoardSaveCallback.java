package net.brabevel.oitalk.board.base;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class BoardSaveCallback implements Callbacks.Callback2 {
    final BaseEditBoardActivity activity;
    final String content;
    final List attachments;
    final List maps;
    final String text;
    final String extra;
    final Callbacks.Callback1 finishCallback;
    final String title;

    BoardSaveCallback(BaseEditBoardActivity baseEditBoardActivity, String str, String str2, String str3, String str4, List list, List list2, Callbacks.Callback1 callback1) {
        this.activity = baseEditBoardActivity;
        this.title = str;
        this.content = str2;
        this.text = str3;
        this.extra = str4;
        this.attachments = list;
        this.maps = list2;
        this.finishCallback = callback1;
    }

    /**
     * This is the second stage of saving. After status 0, the board is saved with the stored
     * values and BoardSaveErrorCallback reports the outcome. On failure, text is the base for the
     * error message and finishCallback gets the same status.
     */
    @Override
    public void onDone(int i, Object obj) {
        BaseEditBoardActivity baseEditBoardActivity = this.activity;
        if (i == 0) {
            baseEditBoardActivity.saveBoard(this.title, this.content, this.text, this.extra, this.attachments, this.maps, new BoardSaveErrorCallback(this));
        } else {
            baseEditBoardActivity.showErrorBox(baseEditBoardActivity.getErrorMessage(this.text, obj != null ? ((Integer) obj).intValue() : 0));
            Callbacks.Callback1 callback1 = this.finishCallback;
            if (callback1 != null) {
                callback1.onDone(i);
            }
        }
    }
}
