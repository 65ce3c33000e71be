/*
 * Completes the re-authentication path of a schedule write, either by repeating ScheduleWrite or
 * by reporting the failure.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleWriteRetryCallback implements Callbacks.Callback3 {
    final ScheduleInsertListener owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 resends all fourteen stored values in ScheduleWrite's parameter order, with the
        // original callback. Other results go to the caller unchanged.
        if (resultCode == 0) {
            owner.apiClient.ScheduleWrite(owner.groupId, owner.partyId, owner.sec, owner.title, owner.content, owner.maps,
                    owner.departments, owner.haveFile, owner.allDay, owner.startDt, owner.endDt, owner.opened, owner.reqNo, owner.aloneId, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    ScheduleWriteRetryCallback(ScheduleInsertListener owner) {
        this.owner = owner;
    }
}
