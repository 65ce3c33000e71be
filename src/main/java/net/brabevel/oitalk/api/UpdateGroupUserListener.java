/*
 * Handles the response to updating one group user's profile. It holds every request value so that
 * an invalid-token error can re-authenticate and resend the same call through
 * ReAuthRetryUpdateGroupUser. On success GroupUserStoreTask stores the returned user and only then
 * calls the callback; other failures report the code and message to the callback directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Birthday;

class UpdateGroupUserListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    /**
     * groupId is also read by GroupUserStoreTask to decide whether the returned user's in-group
     * row is updated.
     */
    final String groupId;
    /**
     * The callback is shared with GroupUserStoreTask and the retry. It may be null, and each of
     * those paths checks for null before calling it, so results are then dropped.
     */
    final Callbacks.Callback3 callback;
    final String userId;
    final String userName;
    final List members;
    final String phone;
    final String department;
    final String position;
    final int sortOrder;
    final boolean enabled;
    final String profileImage;
    final String memo;
    final String extraInfo;
    final boolean notify;
    final Birthday birthday;
    final int status;
    final String timezone;
    final String addressCode;
    final String zipCode;
    final String country;
    final String language;
    final String reference;

    /**
     * The fields keep the constructor's order, which is also the order in which
     * ReAuthRetryUpdateGroupUser passes them back to updateGroupUser, except that callback moves
     * to the end.
     */
    UpdateGroupUserListener(ApiClient apiClient, String groupId, Callbacks.Callback3 callback, String userId, String userName, List members, String phone, String department, String position, int sortOrder, boolean enabled, String profileImage, String memo, String extraInfo, boolean notify, Birthday birthday, int status, String timezone, String addressCode, String zipCode, String country, String language, String reference) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.callback = callback;
        this.userId = userId;
        this.userName = userName;
        this.members = members;
        this.phone = phone;
        this.department = department;
        this.position = position;
        this.sortOrder = sortOrder;
        this.enabled = enabled;
        this.profileImage = profileImage;
        this.memo = memo;
        this.extraInfo = extraInfo;
        this.notify = notify;
        this.birthday = birthday;
        this.status = status;
        this.timezone = timezone;
        this.addressCode = addressCode;
        this.zipCode = zipCode;
        this.country = country;
        this.language = language;
        this.reference = reference;
    }

    @Override
    public void onDone(boolean success, List<?> results, int code, String message) {
        if (success) {
            // The callback is deferred to GroupUserStoreTask so that it runs after the database
            // writes.
            ThreadUtil.runOnBackgroundThread(new GroupUserStoreTask(this, results, success, code, message));
        } else if (ApiErrorCode.isErrInvalidToken(code)) {
            this.apiClient.doReAuth(new ReAuthRetryUpdateGroupUser(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), code, message);
        }
    }
}
