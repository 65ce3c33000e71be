/*
 * Deletes the signed-in account on the server and then wipes local data. On success, the account,
 * preferences, repository, phone book, Glide disk cache and App state are cleared on a background
 * thread. After that, the main thread clears the image memory cache, the badge and the
 * notifications, then calls onDeleteDone.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;

import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.UnregisterContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DataRepository;

public class UnregisterModel extends BaseModel<UnregisterContract.OnUnregisterListener> {

    public UnregisterModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public void deleteAccount() {
        String id = MyAccount.getInstance().getId();
        ApiClient.getInstance().deleteAccount(id, (res, payload) -> onDeleteAccountResult(res, payload));
    }

    private void onDeleteAccountResult(int res, Object payload) {
        if (res != 0) {
            // The error code comes from the payload, or -1; local data is left untouched.
            if (getListener() != null) getListener().onError(payload != null ? (int) payload : -1);
            return;
        }
        // Glide's clearDiskCache must run off the main thread, so the wipe is moved to a
        // background thread.
        executeBackgroundThread(() -> clearLocalData());
    }

    private void clearLocalData() {
        MyAccount.uninit();
        PreferenceUtil.getInstance().uninit();
        // After preferences are uninitialized, the screen lock passcode and the selected group are
        // reset explicitly.
        PreferenceUtil.getInstance().setScreenLockPasscode("");
        PreferenceUtil.getInstance().setSelectedGroupId("");

        DataRepository.getInstance().uninit();

        PhoneBook.getInstance().clear();

        GlideApp.get(getAppContext()).clearDiskCache();

        App.uninit();

        executeMainThread(() -> onLocalDataCleared());
    }

    private void onLocalDataCleared() {
        // Glide's clearMemory must run on the main thread, so it happens here rather than in
        // clearLocalData.
        GlideApp.get(getAppContext()).clearMemory();

        AppIconBadge.setBadge(getAppContext(), 0);
        NotificationUtil.cancelAll(getAppContext());

        if (getListener() != null) getListener().onDeleteDone();
    }
}
