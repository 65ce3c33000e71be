/*
 * Records the user's choice in the fragment's dialogResult: a back press stores -2 and a button
 * click stores its which value. RegistDialogDismissListener reads that value afterwards.
 */
package net.brabevel.oitalk.setting.chameleonFragment;

import net.brabevel.oitalk.dialog.base.BaseDialog;

class RegistDialogClickListener implements BaseDialog.OnDialogClickListener {
    final RegistCompleteRunnable runnable;

    RegistDialogClickListener(RegistCompleteRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onBackPressed() {
        runnable.fragment.dialogResult = -2;
    }

    @Override
    public void onClick(int otherDataPos, int which) {
        runnable.fragment.dialogResult = which;
    }
}
