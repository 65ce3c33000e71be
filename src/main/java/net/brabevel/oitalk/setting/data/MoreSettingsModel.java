/*
 * Drives the cache-clearing flow of the more-settings screen and shows the account's email and
 * phone number. The account and the SIM region code are read once in the constructor. clearCache
 * wipes app caches on a background thread, then refresh runs a chain of asynchronous steps:
 * contact sync, group sync, chatroom sync and holiday table sync. Each step starts only after the
 * previous one succeeds. The listener receives onError with the failing step's code, or
 * onClearDone at the end; once uninit clears the listener, the chain stops at its next check.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.chat.Chatrooms;
import net.brabevel.oitalk.group.board.schedule.HolidayTables;
import net.brabevel.oitalk.setting.presenter.MoreSettingsContract;

public class MoreSettingsModel {

    /** 컨텍스트 */
    private Context context = null;
    /** 콜백 */
    private MoreSettingsContract.OnClearCacheListener listener = null;

    /** 계정 */
    private Account account = null;
    /** 국가코드 */
    private String simRegionCode = "";

    /** 진행창 */
    private int progressId = -1;



    /**
     * 생성자
     * @param context 컨텍스트
     * @param listener 리스너
     */
    public MoreSettingsModel(Context context, MoreSettingsContract.OnClearCacheListener listener) {

        this.context = context;
        this.listener = listener;

        this.account = MyAccount.getInstance().get();
        simRegionCode = DeviceUtil.getSimRegionCode(context);
    }



    /* 자료를 정리한다. */
    private void clearCaches(final Callbacks.Callback0 done) {

        // App.caches runs off the main thread, and done is called on that same background thread,
        // so refresh starts from there.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                App.caches();
                if (done != null) {
                    done.onDone();
                }
            }
        });
    }



    /* 단체목록을 동기화한다. */
    private void syncChatroomList(final Callbacks.Callback2 done) {

        ApiClient.getInstance().syncChatrooms("000000010000010001000000",  "", new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object obj, Object extra) {
                if (code == 0) {
                    // Only a successful response with a non-null list is added to Chatrooms; done
                    // gets the raw code and obj either way.
                    List chatrooms = (obj != null) ? (List) obj : null;
                    if (chatrooms != null) {
                        Chatrooms.addChatrooms(chatrooms);
                    }
                }
                if (done != null) {
                    done.onDone(code, obj);
                }
            }
        });
    }



    /* 그룹목록을 동기화한다. */
    private void syncGroupList(final Callbacks.Callback2 done) {

        // Group results are not stored here; only the code and obj are passed on.
        ApiClient.getInstance().syncGroups("", "", new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object obj, Object extra) {
                if (done != null) {
                    done.onDone(code, obj);
                }
            }
        });
    }



    /* 성공 */
    private void notifySuccessWithCode(Callbacks.Callback2 done) {
        if (done != null) {
            // Reports code 0 with obj 0, so the next step runs.
            done.onDone(0, 0);
        }
    }



    /* 성공 */
    private void notifySuccess(Callbacks.Callback2 done) {
        if (done != null) {
            // Reports code 0 with a null obj.
            done.onDone(0, null);
        }
    }



    /* 메모리 저장치를 정리한다. */
    public void clearCache() {
        getEmail();
        getPhoneNumber();

        clearCaches(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                refresh();
            }
        });
    }



    /* 조회 */
    public String getEmail() {
        return (account != null) ? account.email : "";
    }



    public String getNationalPhoneNumber() {
        // Empty when there is no account or no stored number.
        if (isEmptyPhoneNumber()) {
            return "";
        }

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // simRegionCode is the default region, so a number written without a country prefix is
            // read as local to the SIM's country.
            Phonenumber.PhoneNumber pn = phoneUtil.parse(getPhoneNumber(), simRegionCode);
            return phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.NATIONAL); // 국내전화번호 추출
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        // A number that fails to parse also yields "", the same as a missing one.
        return "";
    }



    /* 조회 */
    public String getPhoneNumber() {
        return (account != null) ? account.getPhoneNumber() : "";
    }



    /**
     * Holds an id that the caller stores and reads back; it is -1 until set.
     */
    public int getProgressId() {
        return progressId;
    }



    /* 비여있는가? */
    public boolean isEmptyPhoneNumber() {
        // Also true when no account is loaded, since getPhoneNumber then returns "".
        return TextUtils.isEmpty(getPhoneNumber());
    }



    /* 비여있는가? */
    public boolean isEmtpyEmail() {
        return TextUtils.isEmpty(getEmail());
    }



    /* 갱신한다. */
    public void refresh() {
        // Passes false to doSyncContacts, whereas the contact and permission models pass true.
        ApiManager.getInstance().doSyncContacts(false, new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object obj, Object extra) {
                // If uninit ran while the request was pending, the chain ends here with no
                // callbacks.
                if (listener == null) {
                    return;
                }

                if (code == 0) {
                    syncGroupList(new Callbacks.Callback2() {
                        @Override
                        public void onDone(int code, Object obj) {
                            if (listener == null) {
                                return;
                            }
                            if (code != 0) {
                                // The error code arrives as an int in obj, or -1 when obj is null;
                                // later steps do not run.
                                listener.onError((obj != null) ? (int) obj : -1);
                                return;
                            }

                            notifySuccess(new Callbacks.Callback2() {
                                @Override
                                public void onDone(int code, Object obj) {
                                    if (code != 0) {
                                        listener.onError((obj != null) ? (int) obj : -1);
                                        return;
                                    }

                                    syncChatroomList(new Callbacks.Callback2() {
                                        @Override
                                        public void onDone(int code, Object obj) {
                                            if (listener == null) {
                                                return;
                                            }
                                            if (code != 0) {
                                                listener.onError((obj != null) ? (int) obj : -1);
                                                return;
                                            }

                                            notifySuccessWithCode(new Callbacks.Callback2() {
                                                @Override
                                                public void onDone(int code, Object obj) {
                                                    if (code != 0) {
                                                        listener.onError((obj != null) ? (int) obj : -1);
                                                        return;
                                                    }

                                                    // 공식휴일 정보를 추출한다.
                                                    HolidayTables.getInstance().syncHoildayTables(new Callbacks.Callback0() {
                                                        @Override
                                                        public void onDone() {
                                                            // 추출성공
                                                            if (listener != null) {
                                                                // The listener is checked again because uninit may
                                                                // have run during the holiday sync.
                                                                listener.onClearDone();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    // A contact sync failure ends the flow before any group or chatroom sync.
                    listener.onError((obj != null) ? (int) obj : -1);
                }
            }
        });
    }



    public void setProgressId(int id) {
        progressId = id;
    }



    /* 메모리 정리 */
    public void uninit() {
        listener = null;
    }
}
