/*
 * Hides the save's progress dialog unless its id is -1; SaveFlowStep3 runs it on the UI thread.
 */
package net.brabevel.oitalk.organization.groupuser;

class SaveHideProgressTask implements Runnable {
	final SaveFlowStep3 step3;

	SaveHideProgressTask(SaveFlowStep3 step3) {
		this.step3 = step3;
	}

	public void run() {
		if (this.step3.step2.step1.progressId != -1)
			step3.step2.step1.activity.hideProgress(this.step3.step2.step1.progressId);
	}
}
