/*
 * Runnable that carries the registration result; when it runs, it hides the indicator with the
 * given id and passes a RegistDoneCallback built over this task, which reads these fields
 * afterwards.
 */
package net.brabevel.oitalk.group.qr;

import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;

class RegistCompleteTask implements Runnable {
    final AddDepartmentActivity activity;
    final int progressId;
    /**
     * This holds the value passed in as isShowMessage, and RegistDoneCallback branches on it.
     */
    final boolean joined;
    final String groupName;
    final String groupId;
    final String type;
    final RequestJoin join;
    final Ui ui;

    RegistCompleteTask(AddDepartmentActivity activity, int progressId, boolean joined, String groupName, String groupId, String type, RequestJoin join, Ui ui) {
        this.activity = activity;
        this.progressId = progressId;
        this.joined = joined;
        this.groupName = groupName;
        this.groupId = groupId;
        this.type = type;
        this.join = join;
        this.ui = ui;
    }

    @Override
    public void run() {
        activity.hideProgress(progressId, new RegistDoneCallback(this));
    }
}
