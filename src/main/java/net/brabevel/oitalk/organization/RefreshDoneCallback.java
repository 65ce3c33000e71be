/*
 * Hands the sync result to the original caller first, then marks the message and its board read in
 * the DB, whether or not the sync succeeded.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class RefreshDoneCallback implements Callbacks.Callback2 {
  final RefreshCallback refreshCallback;

  RefreshDoneCallback(RefreshCallback refreshCallback) {
    this.refreshCallback = refreshCallback;
  }

  @Override
  public void onDone(int _result, Object _data) {
    if (this.refreshCallback.callback != null) {
      this.refreshCallback.callback.onDone(_result, _data);
    }

    RefreshCallback refresh = this.refreshCallback;
    refresh.activity.markRead(refresh.groupId, "", refresh.boardId, refresh.messageId);
  }
}
