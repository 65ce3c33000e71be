/*
 * Final step of the open path: it hides the progress shown in onResume. After a successful load it
 * gives the adapter a fresh copy of the messages and posts DeletedNoticeRunnable with the result
 * code.
 */
package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

class MessageLoadCallback implements Callbacks.Callback2 {
  final GroupOpenCallback groupOpenCallback;

  MessageLoadCallback(GroupOpenCallback groupOpenCallback) {
    this.groupOpenCallback = groupOpenCallback;
  }

  @Override
  public void onDone(int _result, Object _data) {
    GroupOpenCallback openCallback = this.groupOpenCallback;
    openCallback.activity.hideProgress(openCallback.progress);
    if (_result == 0) {
      // _data is the Integer code from doRefresh; with a result of 0 it is only 0 (current) or 1
      // (deleted or missing).
      int resultValue = (int) _data;
      if (this.groupOpenCallback.activity.getAdapter() != null) {
        this.groupOpenCallback.activity.getAdapter().setItems(this.groupOpenCallback.activity.getItems());
      }

      this.groupOpenCallback.activity.runOnUiThread(new DeletedNoticeRunnable(this, resultValue));
    }

  }
}
