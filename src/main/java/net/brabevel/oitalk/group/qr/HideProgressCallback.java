/*
 * Runs after the progress indicator is hidden. It turns the stored error code into a localized
 * message and shows that message in the activity's error box.
 */
package net.brabevel.oitalk.group.qr;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;

class HideProgressCallback implements Callbacks.Callback0 {

    final ErrorBoxRunnable runnable;

    HideProgressCallback(ErrorBoxRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDone() {
        SelectParkingServiceActivity activity = runnable.activity;
        String errorMessage;

        // Codes -45, -4601 and -71 each get their own string. Any other code, zero included, falls
        // back to the generic join-failed text.
        switch (runnable.errorCode) {
            case -45:
                errorMessage = activity.getString(R.string.err_msg_group_not_enough_user_count);
                break;
            case -4601:
                errorMessage = activity.getString(R.string.msg_not_enough_count_of_pkp_sub);
                break;
            case -71:
                errorMessage = activity.getString(R.string.msg_is_blacklist);
                // The same message is given as both format arguments. For example, code -71 with
                // message X fills the blacklist string's placeholders with X.
                errorMessage = String.format(errorMessage, runnable.message, runnable.message);
                break;
            default:
                errorMessage = activity.getString(R.string.err_msg_group_join_failed);
                break;
        }
        activity.showErrorBox(errorMessage);
    }

}
