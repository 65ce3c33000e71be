/*
 * Holds a call_id and a receiver string as plain public fields.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class LiveChatReconnect {
	
	public String call_id;
	public String receiver;
}
