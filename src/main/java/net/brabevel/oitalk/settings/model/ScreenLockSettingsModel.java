/*
 * Model behind the screen-lock switch; the lock counts as on while a non-empty passcode is stored
 * in preferences. Switching off clears that passcode and tells the listener at once. Switching on
 * stores nothing here and only tells the listener 200 ms later through a Handler. uninit drops the
 * pending callbacks and the Handler.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.settings.presenter.ScreenLockSettingsContract;

public class ScreenLockSettingsModel extends BaseModel<ScreenLockSettingsContract.OnScreenLockSettingsListener> {

    /**
     * Used only for the delayed switch-on notice. It is nulled in uninit, after which
     * setChecked(true) returns without notifying.
     */
    private Handler mHandler = new Handler();

    public ScreenLockSettingsModel(Context context) {
        super(context);
    }

    private void notifyCheckedChangedDone(boolean isChecked) {
        if (getListener() != null) {
            getListener().onCheckedChangedDone(isChecked);
        }
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    public boolean isScreenLock() {
        return !Utils.isEmpty(PreferenceUtil.getInstance().getScreenLockPasscode()) ? true : false;
    }

    public void setChecked(final boolean isChecked) {
        if (isChecked) {
            if (mHandler == null) return;

            // The passcode is not written here; the listener only hears about the switch 200 ms
            // later.
            mHandler.postDelayed(() -> notifyCheckedChangedDone(isChecked), 200);
        } else {
            setScreenLock(isChecked);

            if (getListener() != null) {
                getListener().onCheckedChangedDone(isChecked);
            }
        }
    }

    /**
     * Only the off case acts, by storing an empty passcode; setScreenLock(true) changes nothing.
     */
    public void setScreenLock(boolean isLock) {
        if (!isLock) {
            PreferenceUtil.getInstance().setScreenLockPasscode("");
        }
    }

    @Override
    public void uninit() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;

        super.uninit();
    }
}
