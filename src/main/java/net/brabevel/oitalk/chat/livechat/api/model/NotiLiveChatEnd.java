/*
 * Holds only a call_id, as a single public string field.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class NotiLiveChatEnd {
	public String call_id;
}
