/*
 * Runs after the registration progress is hidden. If the task's joined flag is false, it shows a
 * joined message whose dismissal leads to the main screen; otherwise it opens
 * SelectParkingServiceActivity with the group id, name, type and any join data.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.MessageBox;

class RegistDoneCallback implements Callbacks.Callback0 {
    final RegistCompleteTask registCompleteTask;

    RegistDoneCallback(RegistCompleteTask registCompleteTask) {
        this.registCompleteTask = registCompleteTask;
    }

    @Override
    public void onDone() {
        if (!registCompleteTask.joined) {
            MessageBox.showMessage(registCompleteTask.activity, registCompleteTask.activity.getString(R.string.label_alert), registCompleteTask.groupName + " " + registCompleteTask.activity.getString(R.string.msg_group_joined));

            // The dismiss listener is set through MessageBox right after the message is shown, and
            // it calls startMainActivity.
            MessageBox.setDialogDismissLisener(new DismissListener(this));
        } else {
            Intent intent = new Intent(registCompleteTask.activity, SelectParkingServiceActivity.class);

            intent.putExtra("group_id", registCompleteTask.groupId);
            intent.putExtra("group_name", registCompleteTask.groupName);
            intent.putExtra("type", registCompleteTask.type);

            // The "data" bundle is attached only when join or ui is non-null, and each one present
            // gets its own key; for example, when only ui is set, the bundle holds just "ui".
            if ((registCompleteTask.join != null) || (registCompleteTask.ui != null)) {
                Bundle b = new Bundle();

                if (registCompleteTask.join != null) {
                    b.putSerializable("request_join", registCompleteTask.join);
                }

                if (registCompleteTask.ui != null) {
                    b.putSerializable("ui", registCompleteTask.ui);
                }

                intent.putExtra("data", b);
            }

            // These flags clear the activities above an existing instance of the target screen and
            // reuse that instance instead of stacking a copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            registCompleteTask.activity.startActivity(intent);
        }
    }
}
