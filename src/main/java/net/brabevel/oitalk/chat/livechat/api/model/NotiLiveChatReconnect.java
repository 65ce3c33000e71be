/*
 * Holds a call_id and a caller string as plain public fields.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class NotiLiveChatReconnect {

	public String call_id;
	public String caller;

}
