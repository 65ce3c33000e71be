package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleWriteRetryCallback implements Callbacks.Callback3 {
    final ScheduleInsertListener owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 from re-authentication re-sends ScheduleWrite with all fourteen stored
        // arguments and the original callback; any other result is passed on unchanged.
        if (resultCode == 0) {
            owner.apiClient.ScheduleWrite(owner.groupId, owner.title, owner.secInfo, owner.place, owner.content, owner.attendees,
                    owner.photos, owner.allDay, owner.alarm, owner.repeatRule, owner.memo, owner.notify, owner.startTime, owner.tag, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    ScheduleWriteRetryCallback(ScheduleInsertListener owner) {
        this.owner = owner;
    }
}
