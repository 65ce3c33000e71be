/*
 * Reports and clears the lock screen state, where the lock counts as on exactly when a non-empty
 * password is stored in preferences. setLockScreen acts only on false, by clearing that password;
 * the lock is turned on when ELSModel saves a password hash.
 */
package net.brabevel.oitalk.setting.lockscreen.data;

import android.content.Context;
import android.text.TextUtils;

import net.brabevel.common.util.PreferenceUtil;

public class LSSModel {

    private Context context = null;

    public LSSModel(Context context) {
        this.context = context;
    }

    public boolean isLockScreen() {
        boolean retValue = false;

        String password = PreferenceUtil.getInstance(context).getLockScreenPassword();
        boolean isPassword = !TextUtils.isEmpty(password);

        retValue = isPassword;
        return retValue;
    }

    public void setLockScreen(boolean isLock) {

        if(!isLock) {
            PreferenceUtil.getInstance(context).setLockScreenPassword("");
        }
    }

    public void uninit() {
        this.context = null;
    }
}
