/*
 * Posted to the UI thread after a group opens, so the title shows the newly stored group name.
 */
package net.brabevel.oitalk.organization;

class TitleUpdateRunnable implements Runnable {
  final GroupOpenCallback groupOpenCallback;

  TitleUpdateRunnable(GroupOpenCallback groupOpenCallback) {
    this.groupOpenCallback = groupOpenCallback;
  }

  @Override
  public void run() {
    this.groupOpenCallback.activity.setTitle(this.groupOpenCallback.activity.getTitleName(), "");
  }
}
