/*
 * Holds group_id, remote and trace, a comma-separated list of host:port entries.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

public class LiveChatTrace {
	public String group_id;
	public String remote;
	// "localhost:1080,172.30.1.47:62500,,172.30.1.47:55968";
	public String trace;
}
