/*
 * Holds call_id, receiver and result as plain public strings.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class NotiLiveChatReconnectAck {

	public String call_id;
	public String receiver;
	public String result;

}
