/*
 * Holds two public strings, local and remote; NotiLiveChatPong extends it unchanged.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class LiveChatPong {
	public String local;
	public String remote;
}
