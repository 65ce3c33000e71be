/*
 * Holds the state of a four-digit passcode entry screen and decides what each completed entry
 * means. Digits collect in inputList through addData and removeData; once four are in, the
 * presenter calls checkInputDatas. Depending on mode and status, that call either keeps the SHA-1
 * hash of a first entry and waits for a repeat, or compares a repeat against it and saves it to
 * preferences, or, in MODE_CONFIRM, checks the entry against the stored hash. Results go back
 * through OnELSModelListener, and initReInputPassword clears the digits between attempts. init
 * must run first, and uninit ends the instance's use.
 */
package net.brabevel.oitalk.setting.lockscreen.data;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.crypto.Sha1;
import net.brabevel.oitalk.R;

public class ELSModel {

    private Context context = null;
    private OnELSModelListener listener = null;

    /**
     * Text for the view, replaced at each status change; listeners and the presenter read it back
     * through getStatusMessage.
     */
    private String statusMessage = "";

    /**
     * Holds a SHA-1 hash, not the digits. In MODE_CONFIRM it is the hash loaded from preferences;
     * otherwise it is the hash of the first entry while the repeat is awaited. It is empty when no
     * first entry is held.
     */
    private String savedPassword = "";
    private int mode = MODE_CREATE;
    private int status = STATUS_INPUT;
    /**
     * Counts failed MODE_CONFIRM attempts. Nothing here resets it, not even init, so it counts for
     * the life of the instance.
     */
    private int incorrectCount = 0;

    private List<Integer> inputList = new CopyOnWriteArrayList<>();

    /**
     * At this many failures, the message switches to the reinstall text and the message colour
     * changes.
     */
    public static final int MAX_NUM_OF_INCORRECT_PASSWORD = 5;

    public static final int INPUT_MAX_NUM   = 4;

    public static final int MODE_CREATE     = 0;
    public static final int MODE_EDIT       = 1;
    public static final int MODE_CONFIRM    = 2;

    public static final int STATUS_INPUT    = 0;
    public static final int STATUS_WAITING  = 1;
    public static final int STATUS_REINPUT  = 2;
    public static final int STATUS_TRY_AGAIN= 3;
    public static final int STATUS_ERROR    = 4;

    /**
     * Passed to onError for every mismatch, both for a failed repeat and for a failed
     * confirmation.
     */
    public static final int ERR_DO_NOT_MATCH = -30000;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    private void setSavedPassword(String savedPassword) {
        this.savedPassword = savedPassword;
    }

    private void saveLockScreenPassword(String password) {

        if(context != null) {
            PreferenceUtil.getInstance(context).setLockScreenPassword(password);
        }
    }

    /**
     * The model calls these directly from within init and checkInputDatas, on the caller's thread.
     */
    public interface OnELSModelListener {
        void onInitDone();
        void onStatusChanged(int mode, int status, String msg, int count);
        void onSuccess();
        void onError(int status, String msg, int errCode);
    }

    public ELSModel(Context context, OnELSModelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void clearInputList() {
        if(this.inputList != null) {
            this.inputList.clear();
        }
    }

    private String hashPassword(String passwordStr) {

        return Sha1.hash(passwordStr, true);
    }

    /**
     * Compares two hash strings. savedPw is the receiver of equals, so it must not be null.
     */
    private boolean isSamePassword(String savedPw, String inputPw) {
        return savedPw.equals(inputPw);
    }

    private String getSavedPassword() {
        return this.savedPassword;
    }

    /**
     * Joins the digits in entry order with no separator. For example, [1, 0, 2, 9] gives "1029",
     * and that string is what gets hashed.
     */
    private String getInputPassword() {
        StringBuilder sb = new StringBuilder("");

        int size = this.inputList.size();
        for(int i=0; i<size; i++) {
            sb.append(this.inputList.get(i));
        }

        return sb.toString();
    }

    public int getMode() {
        return this.mode;
    }

    public int getStatus() {
        return this.status;
    }

    public int getCount() {
        return this.inputList.size();
    }

    public int getStatusMsgColorId() {
        int colorId = R.color.lock_screen_status_msg_color;
        if(this.mode == MODE_CONFIRM) {
            if (this.incorrectCount >= MAX_NUM_OF_INCORRECT_PASSWORD) {
                colorId = R.color.font_level32;
            }
        }

        return colorId;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    /**
     * Rejects the digit when four are already held or the status is STATUS_WAITING, so extra taps
     * after a completed entry are ignored until initReInputPassword clears the list. A false
     * return tells the presenter to skip the view update.
     */
    public boolean addData(int value) {
        boolean retValue = true;

        if((getCount() >= INPUT_MAX_NUM) || (getStatus() == STATUS_WAITING)) {
            retValue = false;
        } else {
            this.inputList.add(value);
        }

        return retValue;
    }

    /**
     * Does nothing on an empty list. It does not check status, so digits can be removed even while
     * waiting.
     */
    public void removeData() {
        int index = getCount() - 1;
        if(index < 0) {
            return;
        }

        this.inputList.remove(index);
    }

    private String getStringById(int id) {

        return this.context != null ? this.context.getString(id) : "";
    }

    /**
     * Resets the digits and status for a new session. Only MODE_CONFIRM loads the stored hash; the
     * other modes start with no saved value.
     */
    public void init(Intent intent) {

        this.mode = intent.getIntExtra("mode", MODE_CREATE);

        if(this.mode == MODE_CONFIRM) {
            this.savedPassword = PreferenceUtil.getInstance(context).getLockScreenPassword();
        }

        clearInputList();
        setStatus(STATUS_INPUT);
        setStatusMessage(getStringById(R.string.msg_enter_4digits_of_password));
        if(this.listener != null) {
            this.listener.onInitDone();
        }
    }

    /**
     * Called between attempts. In MODE_CONFIRM only the message changes, to the reinstall text
     * once five failures are reached. Otherwise STATUS_WAITING, which is set after a first entry,
     * advances to STATUS_REINPUT so the next four digits count as the repeat; STATUS_INPUT and
     * STATUS_TRY_AGAIN keep their status and only lose the digits.
     */
    public void initReInputPassword() {

        clearInputList();
        int status = getStatus();
        if(getMode() == MODE_CONFIRM) {
            int resId = (this.incorrectCount < MAX_NUM_OF_INCORRECT_PASSWORD ?
                    R.string.msg_enter_4digits_of_password :
                    R.string.msg_delete_and_reinstall);
            setStatusMessage(getStringById(resId));
        } else {
            switch (status) {
                case ELSModel.STATUS_WAITING: {
                    Debug.trace("@@@@ STATUS_WAITING");
                    setStatus(ELSModel.STATUS_REINPUT);
                } break;

                case ELSModel.STATUS_TRY_AGAIN: {
                    Debug.trace("@@@@ STATUS_TRY_AGAIN");
                } break;
            }
        }
    }

    /**
     * Discards the first entry's hash and sets STATUS_TRY_AGAIN, which checkInputDatas handles
     * like STATUS_INPUT, so the next four digits start the pair over.
     */
    public void initTryAgainInputPassword() {

        clearInputList();
        setSavedPassword("");
        setStatus(STATUS_TRY_AGAIN);
    }

    /**
     * Dispatches on the status read on entry; onError receives that value, not the status set
     * later in the method.
     */
    public void checkInputDatas() {

        int status = getStatus();
        int mode = getMode();
        int count = getCount();

        switch(status) {
            case ELSModel.STATUS_REINPUT: {
                // The repeat matches only if its hash equals the first entry's hash, for example
                // 1234 entered and then 1234 again.
                boolean isSamePassword = isSamePassword(getSavedPassword(), hashPassword(getInputPassword()));
                if(isSamePassword) {
                    // The saved value is the hash. MODE_CONFIRM later compares against it, and
                    // LSSModel treats its presence as the lock being on.
                    saveLockScreenPassword(getSavedPassword());
                    PreferenceUtil.getInstance(context).setForceRunUnlockScreen(false);
                    if(this.listener != null) {
                        this.listener.onSuccess();
                    }
                    break;
                }

                // On a mismatch the first entry is dropped too, so the user must enter both again.
                // The digits themselves are not cleared here.
                setStatus(STATUS_TRY_AGAIN);
                setSavedPassword("");
                setStatusMessage(getStringById(R.string.msg_password_do_not_match) + "\n" +
                        getStringById(R.string.msg_try_again_enter_4digits_of_password));
                if(this.listener != null) {
                    this.listener.onError(status, getStatusMessage(), ERR_DO_NOT_MATCH);
                }
            } break;

            case ELSModel.STATUS_INPUT:
            case ELSModel.STATUS_TRY_AGAIN: {

                if(mode == MODE_CONFIRM) {
                    boolean isSamePassword = isSamePassword(getSavedPassword(), hashPassword(getInputPassword()));
                    if(isSamePassword) {
                        PreferenceUtil.getInstance(this.context).setForceRunUnlockScreen(false);
                        PreferenceUtil.getInstance(this.context).setLockScreenPasscodeChecked(true);
                        if (this.listener == null) {
                            break;
                        }
                        this.listener.onSuccess();
                        break;
                    }

                    // The digits stay in the list after a failure, and with four held, addData
                    // refuses more until they are cleared. Example: the fifth wrong code makes
                    // incorrectCount 5, so the message and colour switch to the reinstall state.
                    this.incorrectCount += 1;
                    String msg = (this.incorrectCount >= MAX_NUM_OF_INCORRECT_PASSWORD) ?
                            getStringById(R.string.msg_delete_and_reinstall) :
                            getStringById(R.string.msg_password_do_not_match);
                    setStatusMessage(msg);
                    if(this.listener != null) {
                        this.listener.onError(status, getStatusMessage(), ERR_DO_NOT_MATCH);
                    }
                } else {
                    // This is the first entry of a pair in create or edit mode, and only its hash
                    // is kept. STATUS_WAITING blocks further digits until initReInputPassword
                    // moves the status on to STATUS_REINPUT.
                    setSavedPassword(hashPassword(getInputPassword()));
                    setStatus(STATUS_WAITING);
                    setStatusMessage(getStringById(R.string.msg_re_enter_4digits_of_password));
                    if (this.listener != null) {
                        this.listener.onStatusChanged(mode, STATUS_WAITING, getStatusMessage(), count);
                    }
                }
            } break;
        }
    }

    /**
     * Nulls inputList, so any later call that reads it fails; ELSPresenter drops its reference
     * right after calling this.
     */
    public void uninit() {
        this.context = null;
        this.listener = null;
        if(this.inputList != null) {
            this.inputList.clear();
        }
        this.inputList = null;
    }
}
