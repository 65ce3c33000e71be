/*
 * Adds nothing to LiveChatReply and reuses its fields and its isAccept check.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class LiveChatReconnectAck extends LiveChatReply {
	
}
