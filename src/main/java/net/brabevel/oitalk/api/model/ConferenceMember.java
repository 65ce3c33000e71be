package net.brabevel.oitalk.api.model;

import java.io.Serializable;

/**
 * Per-member entry of Conference.members.
 */
public class ConferenceMember implements Serializable {
	public String id;
	public String state;
	public String last_read_dt;	// 가장 최근에 읽은 메시지의 전송 날짜
}
