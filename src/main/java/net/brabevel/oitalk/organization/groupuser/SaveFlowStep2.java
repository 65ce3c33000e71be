/*
 * Second save step, run once the thumbnail download ends. It reads the birthday, the fields and
 * the picture paths from the activity at that moment. It then sends the same request through
 * updateGroupUser2 that doUpdateGroupUser builds when there is no download, and SaveFlowStep3 gets
 * the reply.
 */
package net.brabevel.oitalk.organization.groupuser;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Birthday;

class SaveFlowStep2 implements Callbacks.Callback0 {
	final SaveFlowStep1 step1;

	SaveFlowStep2(SaveFlowStep1 step1) {
		this.step1 = step1;
	}

	public void onDone() {
		Birthday birthday = new Birthday();
		birthday.luna = step1.activity.birthdayLunar;
		birthday.year = this.step1.activity.birthdayYear;
		birthday.month = this.step1.activity.birthdayMonth;
		birthday.day = this.step1.activity.birthdayDay;

		EditGroupUserActivity activity = this.step1.activity;
		// groupUser is non-null here, because doUpdateGroupUser returns early when there isn't
		// one.
		List<String> departments = activity.groupUser.departments;
		activity.updateGroupUser2(activity.groupUser._id, activity.getTextValue(activity.emailInput), "", departments, activity.getTextValue(activity.nameInput), activity.getTextValue(activity.speechInput), activity.getPhoneNumber(),
				0, activity.photoState == 1, activity.profileFilePath, activity.thumbFilePath, "", birthday, activity.sexValue, activity.getTextValueOrNull(activity.addressInput, step1.activity.homeEditDisabled),
				activity.getTextValueOrNull(activity.regNoInput, step1.activity.regNoEditDisabled), activity.getTextValueOrNull(activity.levelInput, step1.activity.levelEditDisabled),
				activity.getTextValueOrNull(activity.etc0Input, step1.activity.etc0EditDisabled), activity.getTextValueOrNull(activity.etc1Input, step1.activity.etc1EditDisabled),
				activity.getTextValueOrNull(activity.etc2Input, step1.activity.etc2EditDisabled), new SaveFlowStep3(this));
		return;
	}
}
