package net.brabevel.oitalk.api.model;

import java.io.Serializable;

/**
 * Both values are kept as text, and nothing here parses them.
 */
public class _Alarm implements Serializable {
	public String ago;	//"string",	최근 알람 몇분 전
	public String time;	//"string",		최근 알람 시간
	
}
