/*
 * Runs once the stored transaction id has been ended and then begins the new group's transaction
 * id, so the begin request is sent only after the end callback fires.
 */
package net.brabevel.oitalk.fragment;

import net.brabevel.common.util.Callbacks;

class EndTranIdThenBeginCallback implements Callbacks.Callback0 {
    final BaseFragment baseFragment;
    final String groupId;
    final String tran_id;

    public void onDone() {
        this.baseFragment.doBeginTranId(this.groupId, this.tran_id, new ChainedBeginNoOpCallback());
    }

    EndTranIdThenBeginCallback(BaseFragment baseFragment, String groupId, String tran_id) {
        this.baseFragment = baseFragment;
        this.groupId = groupId;
        this.tran_id = tran_id;
    }
}
