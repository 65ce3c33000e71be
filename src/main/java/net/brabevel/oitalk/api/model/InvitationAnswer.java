/*
 * Builds the reply to an invitation, storing the boolean answer as the string yes or no.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

public class InvitationAnswer {
	public String _id;
	public String party_id;
	public String answer;

	public InvitationAnswer(String _id, String party_id, boolean answer) {
		this._id = _id;
		this.party_id = party_id;
		this.answer = answer ? "yes" : "no";
	}

	/**
	 * A null or empty answer counts as yes; otherwise only the exact string yes does.
	 */
	public boolean isYes() {
		if (TextUtils.isEmpty(answer)) {
			return true;
		}

		return answer.equals("yes");
	}

	public void setAnswer(boolean answer) {
		this.answer = answer ? "yes" : "no";
	}
}
