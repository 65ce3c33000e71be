/*
 * Bridges the local DB load and the server sync. Once loadMessagesFromDb finishes, it asks the
 * activity to refresh the single message, keeping the ids and the caller's callback for
 * RefreshDoneCallback.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class RefreshCallback implements Callbacks.Callback0 {
  final OrgMessageDetailActivity activity;
  final String messageId;
  final Callbacks.Callback2 callback;
  final String groupId;
  final String boardId;

  RefreshCallback(OrgMessageDetailActivity activity, String messageId, Callbacks.Callback2 callback, String groupId, String boardId) {
    this.activity = activity;
    this.messageId = messageId;
    this.callback = callback;
    this.groupId = groupId;
    this.boardId = boardId;
  }

  @Override
  public void onDone() {
    this.activity.doRefresh(this.messageId, new RefreshDoneCallback(this));
  }
}
