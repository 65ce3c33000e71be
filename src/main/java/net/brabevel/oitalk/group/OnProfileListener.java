package net.brabevel.oitalk.group;

/**
 * 프로필 리스너
 */
public interface OnProfileListener {
	/**
	 * 프로필 보기
	 */
	void startProfileActivity(String user_id, String groupId, String type);
}
