/*
 * Resumes a shop code check once departments are synced: it clears the fragment's in-progress flag
 * and passes the ShopCode it was built with, and the check's progress id, to handleShopCodeResult.
 */
package net.brabevel.oitalk.setting.chameleonFragment;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.ShopCode;

class DepartmentSyncCallback implements Callbacks.Callback0 {
    final ShopCodeCheckCallback checkCallback;
    final ShopCode code;

    DepartmentSyncCallback(ShopCodeCheckCallback checkCallback, ShopCode code) {
        this.checkCallback = checkCallback;
        this.code = code;
    }

    @Override
    public void onDone() {
        checkCallback.fragment.checkingShopCode = false;
        checkCallback.fragment.handleShopCodeResult(code, checkCallback.progressId);
    }
}
