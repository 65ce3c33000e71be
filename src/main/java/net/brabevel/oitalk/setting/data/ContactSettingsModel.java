/*
 * Backs the contact settings screen: it reads and toggles the auto-add preference, reports the
 * last account contact sync date, and rebuilds contacts on demand. refreshContacts clears the
 * account contacts, reloads the device phone book, then asks the server to sync. It reports the
 * result to the listener until uninit clears it.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;
import android.content.Intent;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.setting.presenter.ContactSettingsContract;

public class ContactSettingsModel {

    /** Context */
    private Context context = null;
    /** 콜백 */
    private ContactSettingsContract.OnContactSettingsListener contactSettingsListener = null;

    /** 진행창 */
    private int progressId = -1;



    /**
     * 생성자
     * @param context 컨텍스트
     * @param listener 리스너
     */
    public ContactSettingsModel(Context context, ContactSettingsContract.OnContactSettingsListener listener) {
        this.context = context;
        this.contactSettingsListener = listener;
    }



    /* 메모리 정리 */
    public void uninit() {
        contactSettingsListener = null;
    }



    /* 조회 */
    public String getContactSyncDate() {
        return PreferenceUtil.getInstance(context).getAccountContactSyncDate();
    }



    public int getProgressId() {
        return progressId;
    }



    /* 조회 */
    public boolean isAddAutoContactChecked() {
        return PreferenceUtil.getInstance(context).isAutoContactAdd();
    }



    public void refreshContacts() {

        // 계정 주소록 정리
        AccountContacts.uninit();

        // 장치 주소록
        PhoneBook.init(context, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // The server sync starts only after PhoneBook.init reports done, so it works from
                // the freshly loaded device contacts.
                ApiManager.getInstance().doSyncContacts(true, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int code, Object obj, Object extra) {
                        if (code == 0) {
                            // The broadcast goes out on success even after uninit, so other
                            // receivers still learn of the update.
                            context.sendBroadcast(new Intent("net.brabevel.oitalk.update_contact_done"));
                        }
                        if (contactSettingsListener == null) {
                            return;
                        }
                        if (code == 0) {
                            contactSettingsListener.onRefreshDone();
                        } else {
                            // A failure passes obj as the int error code, or -1 when obj is null.
                            contactSettingsListener.onError((obj != null) ? (int) obj : -1);
                        }
                    }
                });
            }
        });
    }



    /* 저장 */
    public void setAddAutoContactChecked(boolean bln) {
        PreferenceUtil.getInstance(context).setAutoContactAdd(bln);
    }



    public void setProgressId(int id) {
        progressId = id;
    }



    public boolean toggle() {
        // Reads the stored value, inverts it, saves it and returns the new value; for example,
        // stored true is saved and returned as false.
        boolean bln = !isAddAutoContactChecked();
        setAddAutoContactChecked(bln);
        return bln;
    }
}
