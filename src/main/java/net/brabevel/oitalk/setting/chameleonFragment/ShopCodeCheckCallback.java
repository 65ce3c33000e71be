/*
 * Handles the server answer to a shop code check and stores the result on the fragment. For an
 * unjoined "shop" code with an id, it syncs departments first and continues through
 * DepartmentSyncCallback. Otherwise it clears the in-progress flag and shows the result directly.
 */
package net.brabevel.oitalk.setting.chameleonFragment;

import android.text.TextUtils;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.ShopCode;

class ShopCodeCheckCallback implements Callbacks.Callback3 {
    final ShopRegstrationFragment fragment;
    final int progressId;

    ShopCodeCheckCallback(ShopRegstrationFragment fragment, int progressId) {
        this.fragment = fragment;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int result, Object res, Object param) {
        // Nothing runs once the activity is gone or finishing.
        if (fragment.getLifecycleActivity() == null
                || fragment.getLifecycleActivity().isFinishing())
            return;

        boolean success = result == 0;
        // Result 0 means success; a failed check yields null, so setGroupCodeInfo clears any
        // earlier code.
        ShopCode shopCode = success && res != null ? (ShopCode) res : null;
        if (!success && res != null) {
            // on failure the response carries an Integer status, which is not used further
            ((Integer) res).intValue();
        }

        fragment.setGroupCodeInfo(shopCode);

        if (success && (shopCode != null && !shopCode.isJoined())
                && ("shop".equals(shopCode.getType()) && !TextUtils.isEmpty(shopCode.getId()))) {
            fragment.syncDepartments(shopCode.getId(), new DepartmentSyncCallback(this, shopCode));
            return;
        }

        fragment.checkingShopCode = false;
        fragment.handleShopCodeResult(shopCode, progressId);
    }
}
