/*
 * Holds group_id, group_url and receiver as plain public strings.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class ReqLiveChatCall {
	public String group_id;
	public String group_url;
	public String receiver;
}
