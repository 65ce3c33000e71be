package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class BoardListRetry implements Callbacks.Callback3 {
    final BoardListListener listener;

    BoardListRetry(BoardListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        // Code 0 repeats getBoardList with the stored group and boardSyncDt. Other codes reach the
        // caller unchanged.
        if (resultCode == 0) {
            listener.apiClient.getBoardList(listener.groupId, listener.boardSyncDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
