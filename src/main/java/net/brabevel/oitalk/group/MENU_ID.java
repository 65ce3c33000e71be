package net.brabevel.oitalk.group;

/**
 * Menu actions are passed as ListBox item data and cast back to this type on click.
 */
public enum MENU_ID {
	IMPORTANT_REGISTER, // 중요 게시물 등록
	IMPORTANT_UNREGISTER, // 중요 게시물 취소
	COPY,
	SHARED,
	UNSHARED,
	MODIFY,
	DELETE,
	URL_COPY, // 링크복사
	ORG_URL_COPY, // 원문 링크 복사
	CONTENT_COPY, // 본문 복사
	URL_SHARE,
	ORG_URL_SHARE,
}
