/*
 * Last save step. If the activity is finishing, it does nothing. Otherwise it tries to delete the
 * two downloaded files, printing any exception, hides the progress on the UI thread, and passes
 * the result code to the OK callback.
 */
package net.brabevel.oitalk.organization.groupuser;

import net.brabevel.common.util.Callbacks;

class SaveFlowStep3 implements Callbacks.Callback3 {
	final SaveFlowStep2 step2;

	SaveFlowStep3(SaveFlowStep2 step2) {
		this.step2 = step2;
	}

	public void onDone(int result, Object obj1, Object obj2) {
		if (this.step2.step1.activity.isFinishing() == true)
			return;

		try {
			EditGroupUserActivity activity = this.step2.step1.activity;
			if (activity.profileFilePath != null)
				activity.deleteFile(activity.profileFilePath);

			if (activity.thumbFilePath != null)
				activity.deleteFile(activity.thumbFilePath);

		} catch (Exception e) {
			e.printStackTrace();
		}

		step2.step1.activity.runOnUiThread(new SaveHideProgressTask(this));

		if (step2.step1.callback != null)
			step2.step1.callback.onDone(result);
	}
}
