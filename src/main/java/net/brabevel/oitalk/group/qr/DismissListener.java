/*
 * On dialog dismissal, takes the user to the main screen through the activity held by the
 * callback's task.
 */
package net.brabevel.oitalk.group.qr;

import net.brabevel.oitalk.dialog.base.BaseDialog;

class DismissListener implements BaseDialog.OnDialogDismissListener {
    final RegistDoneCallback registDoneCallback;

    DismissListener(RegistDoneCallback registDoneCallback) {
        this.registDoneCallback = registDoneCallback;
    }

    @Override
    public void onDialogDismiss() {
        registDoneCallback.registCompleteTask.activity.startMainActivity();
    }
}
