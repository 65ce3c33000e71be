/*
 * Called when the deleted-notice message box is dismissed, and closes the detail screen through
 * onFinish, which may first open the group's main screen.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class FinishCallback implements Callbacks.Callback0 {
  final DeletedNoticeRunnable deletedNoticeRunnable;

  FinishCallback(DeletedNoticeRunnable deletedNoticeRunnable) {
    this.deletedNoticeRunnable = deletedNoticeRunnable;
  }

  @Override
  public void onDone() {
    this.deletedNoticeRunnable.messageLoadCallback.groupOpenCallback.activity.onFinish();
  }
}
