/*
 * Subclass of LiveChatAck that adds no fields and carries only the inherited seqno.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class NotiLiveChatAck extends LiveChatAck {	
}
