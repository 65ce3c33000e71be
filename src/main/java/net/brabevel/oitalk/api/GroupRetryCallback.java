/*
 * Handles the re-auth result for a GroupInfoFetchListener. Code 0 repeats getGroup with the same
 * groupId and callback, and other codes are forwarded unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupRetryCallback implements Callbacks.Callback3 {

    final GroupInfoFetchListener parent;


    GroupRetryCallback(GroupInfoFetchListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0)
            parent.apiClient.getGroup(parent.groupId, parent.callback);

        else {
            if (parent.callback != null)
                parent.callback.onDone(resultCode, arg1, arg2);
        }
    }

}
