package net.brabevel.oitalk.board.base;

class BroadcastFinishRunnable implements Runnable {
    final BroadcastFinishCallback callback;
    final int result;

    BroadcastFinishRunnable(BroadcastFinishCallback broadcastFinishCallback, int i) {
        this.callback = broadcastFinishCallback;
        this.result = i;
    }

    @Override
    public void run() {
        BroadcastFinishCallback broadcastFinishCallback = this.callback;
        broadcastFinishCallback.activity.hideProgress(broadcastFinishCallback.progressId);
        // 0 closes with RESULT_OK (-1). Other statuses re-enable the save button for another try.
        if (this.result == 0) {
            this.callback.activity.setResult(-1);
            this.callback.activity.finish();
            return;
        }
        this.callback.saveButton.setEnabled(true);
    }
}
