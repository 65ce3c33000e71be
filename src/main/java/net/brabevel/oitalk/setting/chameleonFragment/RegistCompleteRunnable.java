/*
 * Shows the registration-complete confirmation on the UI thread. It hides the given progress (-1
 * means none) and builds the message from two string resources. It then opens a confirm box whose
 * click listener records the choice and whose dismiss listener acts on it.
 */
package net.brabevel.oitalk.setting.chameleonFragment;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.dialog.MessageBox;

class RegistCompleteRunnable implements Runnable {
    final ShopRegstrationFragment fragment;
    final int progressId;
    final Group group;

    RegistCompleteRunnable(ShopRegstrationFragment fragment, int progressId, Group group) {
        this.fragment = fragment;
        this.progressId = progressId;
        this.group = group;
    }

    @Override
    public void run() {
        if (progressId != -1) {
            App.hideProgress(fragment.getLifecycleActivity(), progressId);
        }
        // Reset here so that a dismissal without any button click counts as not choosing -1.
        fragment.dialogResult = -2;

        String msg = String.format(
                fragment.getString(R.string.msg_complete_org_regist),
                fragment.getString(R.string.label_regist_now)
        );
        MessageBox.showConfirmMessage(
                fragment.getContext(),
                fragment.getString(R.string.label_alert),
                msg,
                new RegistDialogClickListener(this)
        );

        // The positive caption reuses label_regist_now, the same text that is inserted into the
        // message above.
        MessageBox.setButtonNegativeText(R.string.label_next_regist);
        MessageBox.setButtonPositiveText(R.string.label_regist_now);
        MessageBox.setDialogDismissLisener(new RegistDialogDismissListener(this));
    }
}
