/*
 * Carries a single public seqno string; NotiLiveChatAck extends it unchanged.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class LiveChatAck {
	public String seqno;
}
