/*
 * Runs on the UI thread after a message load. It redraws the list, and when the load reported 1
 * (the message was deleted or not returned), it shows the deleted-notice message and finishes the
 * activity once that message is dismissed.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.oitalk.R;

class DeletedNoticeRunnable implements Runnable {
  final MessageLoadCallback messageLoadCallback;
  final int resultValue;

  DeletedNoticeRunnable(MessageLoadCallback messageLoadCallback, int resultValue) {
    this.messageLoadCallback = messageLoadCallback;
    this.resultValue = resultValue;
  }

  @Override
  public void run() {
    this.messageLoadCallback.groupOpenCallback.activity.notifyAdapter();
    if (this.resultValue == 1) {
      OrgMessageDetailActivity activity = this.messageLoadCallback.groupOpenCallback.activity;
      String message = activity.getString(R.string.err_msg_deleted_notice);
      FinishCallback finishCallback = new FinishCallback(this);
      activity.showMessageThen(message, finishCallback);
    }

  }
}
