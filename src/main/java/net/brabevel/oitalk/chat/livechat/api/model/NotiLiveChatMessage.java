/*
 * Subclass of LiveChatMessage that adds nothing and inherits all its fields and behaviour.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class NotiLiveChatMessage extends LiveChatMessage {
}
