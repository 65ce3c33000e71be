/*
 * Receives the result of opening a group over the API. On success it stores the group on the
 * activity, posts a title update to the UI thread and starts the message load with
 * MessageLoadCallback. On failure or a null group it only hides the progress indicator whose id it
 * carries.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;

class GroupOpenCallback implements Callbacks.Callback2 {
  final OrgMessageDetailActivity activity;
  final String groupId;
  final String boardId;
  final String messageId;
  final int progress;

  GroupOpenCallback(OrgMessageDetailActivity activity, String groupId, String boardId, String messageId, int progress) {
    this.activity = activity;
    this.groupId = groupId;
    this.boardId = boardId;
    this.messageId = messageId;
    this.progress = progress;
  }

  @Override
  public void onDone(int _result, Object _data) {
    if (_result == 0 && _data != null) {
      this.activity.group = (Group) _data;
      this.activity.runOnUiThread(new TitleUpdateRunnable(this));
      this.activity.loadMessages(this.groupId, this.boardId, this.messageId, new MessageLoadCallback(this));
    } else {
      this.activity.hideProgress(this.progress);
    }

  }
}
