/*
 * Subclass of LiveChatTrace with an empty constructor and no added fields.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class NotiLiveChatTrace extends LiveChatTrace {
	
	public NotiLiveChatTrace() {
		
	}
	
	
}
