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
            // updateAccount takes saveToDb after addressDetail and before job, which is a
            // different order from this class's constructor. Keep that order when editing.
            owner.apiClient.updateAccount(owner.accountId, owner.userName, owner.nickName, owner.phone, owner.mobile, owner.email, owner.level, owner.visible, owner.zipCode, owner.address, owner.addressDetail, owner.saveToDb, owner.job, owner.hobby, owner.memo, owner.cert, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
