/*
 * Carries call_id, caller, result and reject_msg. isAccept is true only when result equals
 * RESULT_ACCEPT, so a null or empty result counts as not accepted.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

import android.text.TextUtils;

public class LiveChatReply {
	public final static String RESULT_ACCEPT = "accept";
	public final static String RESULT_REJECT = "reject";
	public final static String RESULT_BUSY = "busy";

	public String call_id;
	public String result;
	public String caller;
	public String reject_msg;

	public boolean isAccept() {
		if (TextUtils.isEmpty(result))
			return false;

		return result.equals(RESULT_ACCEPT);
	}
}
