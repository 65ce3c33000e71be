package net.brabevel.oitalk.organization.groupuser;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Birthday;

/**
 * Runs after the original download, once the thumbnail download is done. It builds the same
 * request as doUpdateGroupUser, using the downloaded paths, or the previous paths if a download
 * failed.
 */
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

		EditGroupUserActivity e = this.step1.activity;
		List<String> departments = e.groupUser.departments;
		// This argument list must match the one in EditGroupUserActivity.doUpdateGroupUser.
		e.updateGroupUser2(e.groupUser._id, e.getTextValue(e.emailInput), "", departments, e.getTextValue(e.nameInput), e.getTextValue(e.speechInput), e.getPhoneNumber(),
				0, e.photoState == 1, e.profileFilePath, e.thumbFilePath, "", birthday, e.sexValue, e.getTextValueOrNull(e.addressInput, step1.activity.homeEditDisabled),
				e.getTextValueOrNull(e.regNoInput, step1.activity.regNoEditDisabled), e.getTextValueOrNull(e.levelInput, step1.activity.levelEditDisabled),
				e.getTextValueOrNull(e.etc0Input, step1.activity.etc0EditDisabled), e.getTextValueOrNull(e.etc1Input, step1.activity.etc1EditDisabled),
				e.getTextValueOrNull(e.etc2Input, step1.activity.etc2EditDisabled), new SaveFlowStep3(this));
		return;
	}
}
