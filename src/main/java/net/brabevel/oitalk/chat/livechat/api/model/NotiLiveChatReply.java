/*
 * Extends LiveChatReply with a receiver field next to the inherited call_id and caller.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class NotiLiveChatReply extends LiveChatReply {
	public String receiver;

}
