/*
 * Checks an entered four-digit passcode against the hash that init loads from preferences. When
 * the presenter sees the list full it calls checkPasscode. A matching hash marks the app unlocked
 * and reports onCorrectPasscode. Otherwise onIncorrectPasscode fires at once, and 500 ms later the
 * failure is counted, the digits are cleared and onClearDone is sent. The message text and
 * isEnabled switch once more than five failures have been counted.
 */
package net.brabevel.oitalk.settings.screenlock.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.crypto.Sha1;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.settings.screenlock.presenter.ScreenUnlockContract;

public class ScreenUnlockModel extends BaseModel<ScreenUnlockContract.OnScreenUnlockListener> {
    public static final int  MAX_NUM           = 4;
    /**
     * isEnabled stays true while retryCount is at most this value, so the sixth counted failure
     * turns it false.
     */
    public static final int  MAX_RETRY_COUNT   = 5;
    public static final long INTERVAL          = 500;

    /**
     * Increased only in clearAfterFailure and never reset within this model.
     */
    private int    retryCount = 0;

    private List<Integer> digits  = new CopyOnWriteArrayList<>();
    private Handler       handler = new Handler();
    private String        savedPasscodeHash;

    public ScreenUnlockModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        savedPasscodeHash = PreferenceUtil.getInstance().getScreenLockPasscode();

        clearDigits();

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        if (digits != null) {
            digits.clear();
        }

        digits = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;

        super.uninit();
    }

    public void addDigit(int value) {
        if (digits != null && digits.size() < MAX_NUM) {
            digits.add(value);
        }
    }

    private void clearDigits() {
        if (digits != null) {
            digits.clear();
        }
    }

    private void scheduleClear(long delayMillis) {
        if (delayMillis <= 0) {
            clearDigits();
            return;
        }

        if (handler != null) {
            handler.postDelayed(ScreenUnlockModel.this::clearAfterFailure, delayMillis);
        }
    }

    public List<Integer> getDigits() {
        return digits;
    }

    public String getMsg() {
        // Until the count passes the limit this prompts for four digits; after that it returns the
        // delete-and-reinstall text.
        return getString(retryCount <= MAX_RETRY_COUNT
                ? R.string.msg_enter_4digits_of_passcode
                : R.string.msg_delete_and_reinstall);
    }

    /**
     * onIncorrectPasscode calls this before clearAfterFailure increments the count. After the
     * sixth wrong entry retryCount is still 5 here, so the normal incorrect text shows, and the
     * change appears only with onClearDone.
     */
    public String getIncorrectMsg() {
        return getString(retryCount <= MAX_RETRY_COUNT
                ? R.string.msg_passcode_you_have_entered_is_incorrect
                : R.string.msg_delete_and_reinstall);
    }

    public boolean isFull() {
        return digits.size() == MAX_NUM;
    }

    /**
     * The value is only reported; addDigit and checkPasscode do not consult it.
     */
    public boolean isEnabled() {
        return retryCount <= MAX_RETRY_COUNT;
    }

    public void removeDigit() {
        if (digits != null && ! digits.isEmpty()) {
            int idx = digits.size();
            digits.remove(idx - 1);
        }
    }

    private String hashPasscode(String passcode) {
        return Sha1.hash(passcode, true);
    }

    private String joinDigits() {
        final StringBuilder sb = new StringBuilder();
        int size = digits.size();

        for (int i = 0; i < size; i++) {
            sb.append(digits.get(i));
        }

        return sb.toString();
    }

    /**
     * Uses the same Sha1 call as the setup model, so a hash saved there matches here for the same
     * digits.
     */
    private boolean matchesPasscode(String passcode) {
        return savedPasscodeHash.equals(hashPasscode(passcode));
    }

    private void clearAfterFailure() {
        retryCount++;

        clearDigits();

        if (getListener() != null) {
            getListener().onClearDone();
        }
    }

    public void checkPasscode() {
        if (matchesPasscode(joinDigits())) {
            // The correct path neither clears the digits nor touches retryCount.
            App.setScreenUnlock(true);

            if (getListener() != null) {
                getListener().onCorrectPasscode();
            }

            return;
        }

        if (getListener() != null) {
            getListener().onIncorrectPasscode();
        }

        scheduleClear(INTERVAL);
    }
}
