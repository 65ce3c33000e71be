/*
 * Deletes the user's account on the server and, on success, wipes local state. After the server
 * reports success, a background thread uninitializes the app, clears the lock screen settings,
 * groups and chatrooms, resets the icon badge to 0 and then tells the listener. A failure goes to
 * onError instead.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;

import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.chat.Chatrooms;
import net.brabevel.oitalk.organization.Groups;
import net.brabevel.oitalk.setting.presenter.SecessionContract;

public class SecessionModel {

    /** 컨텍스트 */
    private Context context = null;
    /** 이벤트 */
    private SecessionContract.OnSecessionListener listener = null;

    /** 진행창 */
    private int progressId = -1;



    /**
     * 생성자
     * @param context 컨텍스트
     * @param listener 리스너
     */
    public SecessionModel(Context context, SecessionContract.OnSecessionListener listener) {
        this.context = context;
        this.listener = listener;
    }



    /* 계정을 삭제한다.  */
    public void deleteAccount() {

        ApiClient.getInstance().deleteAccount(getAccountId(), new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object obj, Object extra) {
                // If uninit ran before the response arrives, nothing happens here, and the local
                // cleanup is skipped as well.
                if (listener == null) {
                    return;
                }

                if (code == 0) {
                    ThreadUtil.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            // App.uninit runs before the preference and list clearing that follows
                            // it.
                            App.uninit();
                            PreferenceUtil.getInstance(App.context()).setForceRunUnlockScreen(false);
                            PreferenceUtil.getInstance(App.context()).setLockScreenPassword("");
                            Groups.clears();
                            Chatrooms.clears();

                            // 배찌 0으로설정
                            AppIconBadge.setBadge(context, 0);

                            // The listener is copied to a local variable before the check because
                            // uninit may null the field between the check and the call.
                            SecessionContract.OnSecessionListener current = listener;
                            if (current != null) {
                                current.onDeleteDone();
                            }
                        }
                    });
                } else {
                    // The server's error code arrives in obj and is cast to int.
                    listener.onError((int) obj);
                }
            }
        });
    }



    /* 조회 */
    public String getAccountId() {
        return MyAccount.getInstance().getId();
    }



    public int getProgressId() {
        return progressId;
    }



    public void setProgressId(int id) {
        progressId = id;
    }



    /* 메모리 정리 */
    public void uninit() {
        listener = null;
    }
}
