package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class AccountUpdateReauth implements Callbacks.Callback3 {
    final AccountUpdateCallback owner;

    AccountUpdateReauth(AccountUpdateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            // updateAccount takes delImg after day and before msgImgPath, which is a
            // different order from this class's constructor. Keep that order when editing.
            owner.apiClient.updateAccount(owner.id, owner.email, owner.mobiPhoneE164, owner.name, owner.realName, owner.introduce, owner.sex, owner.luna, owner.year, owner.month, owner.day, owner.delImg, owner.msgImgPath, owner.thumbImgPath, owner.oldAndroidImgUrl, owner.cert, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
