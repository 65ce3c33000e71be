/*
 * Loads contacts after a permission change and syncs them with the server when the user is signed
 * in. syncContacts first reinitializes the device phone book. Then, on a background thread, it
 * copies the current account's stored contacts from the database into AccountContacts, and only
 * after that checks the login state. Without a client secret or login it reports done at once.
 * Otherwise it runs a server contact sync and reports success or the error code to the listener,
 * unless uninit has cleared it.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;
import android.text.TextUtils;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.setting.presenter.PermissionSettingContract;

public class PermissionSettingModel {

    /** 컨텍스트 */
    private Context context = null;

    /** 진행창 */
    private int progressId = -1;

    /** 이벤트 */
    private PermissionSettingContract.OnSyncContactsListener listener = null;



    /**
     * 생성자
     * @param context 컨텍스트
     */
    public PermissionSettingModel(Context context, PermissionSettingContract.OnSyncContactsListener listener) {
        this.context = context;
        this.listener = listener;
    }



    /* 추출해야 할 보안정보가 비여있는가? */
    private boolean isLoginRequired() {
        // Login counts as required when the stored client secret is empty or the login flag is
        // off; either case skips the server sync.
        return (PreferenceUtil.getInstance(context).getClientSecret().length() <= 0) || !PreferenceUtil.getInstance(context).isLogin();
    }



    /* 주소록 동기화 */
    private void syncAccountContacts(final Callbacks.Callback0 done) {
        PhoneBook.init(context, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                ThreadUtil.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        String accountId = App.getAccountId();
                        // With no account id nothing is copied and the load flag is left as it
                        // was, but done is still called.
                        if (!TextUtils.isEmpty(accountId)) {
                            AccountContacts.addAccountContacts(accountId, DBManager.getInstance().getAccountContacts(accountId));
                            App.getInstance().setLoadContactsFromApp(true);
                        }
                        if (done != null) {
                            done.onDone();
                        }
                    }
                });
            }
        });
    }



    public int getProgressId() {
        return progressId;
    }



    public void setProgressId(int id) {
        progressId = id;
    }



    /* 동기화 */
    public void syncContacts() {
        syncAccountContacts(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // Runs on the background thread that finished the local copy.
                if (isLoginRequired()) {
                    // 아직 인증이 이루어지지 않았다.
                    if (listener != null) {
                        listener.onSyncContactsDone();
                    }
                    return;
                }
                ApiManager.getInstance().doSyncContacts(true, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int code, Object obj, Object extra) {
                        if (listener == null) {
                            return;
                        }
                        if (code == 0) {
                            listener.onSyncContactsDone();
                        } else {
                            // obj carries the int error code, or -1 when it is null.
                            listener.onError((obj != null) ? (int) obj : -1);
                        }
                    }
                });
            }
        });
    }



    /* 메모리 정리 */
    public void uninit() {
        listener = null;
    }
}
