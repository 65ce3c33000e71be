/*
 * Declares five constants, NOTICE, SCHEDULE, TIIMELINE, CHAT and AD, naming group tab kinds.
 */
package net.brabevel.oitalk.group;

public enum GroupTabType {
	NOTICE, SCHEDULE, TIIMELINE, CHAT, AD
}
