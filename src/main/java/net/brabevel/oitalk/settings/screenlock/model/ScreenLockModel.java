/*
 * Drives passcode setup: the presenter feeds keypad digits into a list capped at four, and
 * setStatusChanged runs once that list is full. The first full entry is hashed and kept in memory
 * while the status moves to RE_ENTER; the second is hashed and compared with it. A match sets
 * CORRECT, marks the app unlocked, stores the hash in preferences and reports onSaveDone 200 ms
 * later. A mismatch returns to ENTER and reports onIncorrectPasscode. In every case except CORRECT
 * the digits are cleared 500 ms after a full entry and onClearDone is sent.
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
import net.brabevel.oitalk.settings.screenlock.presenter.ScreenLockContract;

public class ScreenLockModel extends BaseModel<ScreenLockContract.OnScreenLockListener> {
  /**
   * Passcode length: addDigit stops accepting values at this size and isFull compares against it.
   */
  public static final int  MAX_NUM  = 4;
  /**
   * Delay in milliseconds before a full entry is cleared, so the last digit stays visible briefly.
   */
  public static final long INTERVAL = 500;

  /**
   * The live list is handed out by getDigits, and it becomes null after uninit.
   */
  private List<Integer> digits        = new CopyOnWriteArrayList<>();
  private Status        currentStatus;
  /**
   * Hash of the first entry; it stays empty until the first full entry is processed.
   */
  private String        passcodeHash  = "";
  /**
   * Built with the no-argument constructor, so posted callbacks run on the thread that created the
   * model.
   */
  private Handler       handler       = new Handler();

  public enum Status {
      ENTER, RE_ENTER, CORRECT
  }

  public ScreenLockModel(Context context) {
    super(context);
  }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        currentStatus = Status.ENTER;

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
            // Dropping every pending callback keeps a delayed clear or save notification from
            // reaching the listener after teardown.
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

    /**
     * Only the delayed path notifies the listener; a zero or negative delay clears the digits
     * silently.
     */
    private void scheduleClear(long delayMillis) {
        if (delayMillis <= 0) {
            clearDigits();
            return;
        }

        if (handler != null) {
            handler.postDelayed(ScreenLockModel.this::clearAndNotify, delayMillis);
        }
    }

  public List<Integer> getDigits() {
      return digits;
  }

    public String getMsg() {
        final StringBuilder sb = new StringBuilder();

        // This runs after setStatusChanged, so ENTER here means the re-entry just failed and the
        // flow restarted; otherwise the text asks for the four digits again.
        if (Status.ENTER.ordinal() == currentStatus.ordinal()) {
            sb.append(getString(R.string.msg_passcode_you_have_entered_is_incorrect)).append("\n")
                    .append(getString(R.string.msg_start_over));
        } else {
            sb.append(getString(R.string.msg_re_enter_4digits_of_passcode));
        }

        return sb.toString();
    }

  public boolean isEqualsStatus(Status status) {
      return currentStatus.ordinal() == status.ordinal();
  }

  public boolean isFull() {
      return digits.size() == MAX_NUM;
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

  /**
   * Appends each value's decimal text in order, e.g. [1, 0, 3, 7] gives "1037"; addDigit does not
   * limit values to a single digit.
   */
  private String joinDigits() {
      final StringBuilder sb = new StringBuilder();
      int size = digits.size();

    for (int i = 0; i < size; i++) {
        sb.append(digits.get(i));
    }

    return sb.toString();
  }

  private boolean matchesPasscode(String passcode) {
    return passcodeHash.equals(hashPasscode(passcode));
  }

  private void clearAndNotify() {
    clearDigits();

    if (getListener() != null) {
        getListener().onClearDone();
    }
  }

    private void notifySaveDone() {
        if (getListener() != null) {
            getListener().onSaveDone();
        }
    }

  private void savePasscode() {
      PreferenceUtil.getInstance().setScreenLockPasscode(passcodeHash);
  }

  private void storePasscodeHash(String passcode) {
    passcodeHash = hashPasscode(passcode);
  }

  public void setStatusChanged() {
      if (isEqualsStatus(Status.ENTER)) {
          currentStatus = Status.RE_ENTER;
          // The status changes before hashing; the digits stay in the list until the scheduled
          // clear runs.
          storePasscodeHash(joinDigits());

      } else if (isEqualsStatus(Status.RE_ENTER)) {
          if (matchesPasscode(joinDigits())) {
              currentStatus = Status.CORRECT;
              App.setScreenUnlock(true);
              savePasscode();

              if (handler != null) {
                  handler.postDelayed(ScreenLockModel.this::notifySaveDone, 200);
              }

              // Returning here skips scheduleClear, so the full entry stays in the list and isFull
              // keeps rejecting further keys.
              return;
          }

          currentStatus = Status.ENTER;

          if (getListener() != null) {
              getListener().onIncorrectPasscode();
          }
      } else {
          // CORRECT: nothing is left to do.
          return;
      }

      scheduleClear(INTERVAL);
  }
}
