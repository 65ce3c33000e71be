/*
 * Continues an update of a single group user's profile after re-authentication. Result code 0
 * calls the long updateGroupUser overload again with all twenty-one stored request values and the
 * original callback. Any other code reaches that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetryUpdateGroupUser implements Callbacks.Callback3 {

    final UpdateGroupUserListener listener;

    ReAuthRetryUpdateGroupUser(UpdateGroupUserListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        if (resultCode == 0) {
            // The argument order must match the updateGroupUser signature. Many neighbouring
            // values share a type, so swapping phone and department, for example, would still
            // compile.
            this.listener.apiClient
                    .updateGroupUser(this.listener.groupId, this.listener.userId, this.listener.userName, this.listener.members, this.listener.phone,
                            this.listener.department, this.listener.position, this.listener.sortOrder, this.listener.enabled, this.listener.profileImage,
                            this.listener.memo, this.listener.extraInfo, this.listener.notify, this.listener.birthday, this.listener.status, this.listener.timezone,
                            this.listener.addressCode, this.listener.zipCode, this.listener.country, this.listener.language, this.listener.reference, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }

    }
}
