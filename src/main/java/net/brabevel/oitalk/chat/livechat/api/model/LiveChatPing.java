/*
 * Holds two public strings, local and remote; NotiLiveChatPing extends it unchanged.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class LiveChatPing {
	public String local;
	public String remote;
}
