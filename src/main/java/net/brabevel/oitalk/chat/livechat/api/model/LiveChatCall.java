package net.brabevel.oitalk.chat.livechat.api.model;

import android.text.TextUtils;

public class LiveChatCall {
	public final static String RESULT_OK = "ok";								/// 접속 처리 완료
	public final static String RESULT_NO_DEVICE = "no device";					/// 수신지에 접속한 기기정보가 없거나 활성화 되지 않음
	public final static String RESULT_NOT_SUPPORT = "not support";				/// 수신지 기기가 접속은 했으나 라이브챗을 지원하지 않음
	
	public String call_id;
	public String result;

	/**
	 * A null or empty result is never ok; any other text, including the other two codes, is not ok
	 * either.
	 */
	public boolean isOk() {
		if (TextUtils.isEmpty(result))
			return false;

		return result.equals(RESULT_OK);
	}
}
