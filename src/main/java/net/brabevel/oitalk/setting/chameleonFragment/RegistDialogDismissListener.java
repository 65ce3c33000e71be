/*
 * On dismissal, clears the fragment's code boxes, shop name and code text. It then starts
 * chameleon registration for the group when dialogResult is -1, and otherwise finishes the hosting
 * activity.
 */
package net.brabevel.oitalk.setting.chameleonFragment;

import net.brabevel.oitalk.dialog.base.BaseDialog;

class RegistDialogDismissListener implements BaseDialog.OnDialogDismissListener {
    final RegistCompleteRunnable runnable;

    RegistDialogDismissListener(RegistCompleteRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDialogDismiss() {

        // Clearing the boxes fires their text watchers, which also drop the fragment's ShopCode.
        runnable.fragment.codePart1Edit.setText("");
        runnable.fragment.codePart2Edit.setText("");
        runnable.fragment.codePart3Edit.setText("");
        runnable.fragment.shopNameView.setText("");
        runnable.fragment.shopName = "";
        runnable.fragment.shopCodeText = "";

        if (runnable.fragment.dialogResult == -1) {
            runnable.fragment.startChameleonRegistration(runnable.group);
        } else {
            if (runnable.fragment.getLifecycleActivity() != null) {
                runnable.fragment.getLifecycleActivity().finish();
            }
        }
    }
}
