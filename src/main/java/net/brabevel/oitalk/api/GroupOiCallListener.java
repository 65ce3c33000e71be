/*
 * Handles the reply to a group call request. On success it takes the last returned call log. For
 * call type 0 it also starts the calling foreground service with the receiver's display name,
 * unless the overlay permission is missing. The caller then receives the call log. An
 * invalid-token error re-authenticates through GroupOiCallReAuthCallback and repeats the request;
 * other failures go to the callback with the error code and message.
 */
package net.brabevel.oitalk.api;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.oiphone.CallingService;

/**
 * 단체 오아이콜 API 응답 리스너 클래스
 */
class GroupOiCallListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final int callType;
    final Receiver receiver;
    final Callbacks.Callback3 callback;
    final String roomId;
    final String roomName;

    GroupOiCallListener(final ApiClient api, final int callType, final Receiver receiver, final Callbacks.Callback3 c, final String rid, final String rname){
        apiClient = api;
        this.callType = callType;
        this.receiver = receiver;
        callback = c;
        roomId = rid; roomName = rname;
    }

    @Override
    public void onDone(final boolean isSuccess, final List<?> result, final int errCode, final String errMsg) {
        if (isSuccess){
            // Only the last element survives the loop; for an empty list callLog stays null and
            // the callback receives null.
            OicallLog callLog = null;
            for (int i=0; i<result.size(); i++){
                callLog = (OicallLog) result.get(i);
            }

            if (callType == 0){   // 통화 유형이 0인 경우 통화 서비스를 실행한다.
                // The static OICALL_SEND_NAME is shared state: it is filled here and reset to an
                // empty string on both branches below, so it never keeps the name after this
                // block.
                ApiClient.OICALL_SEND_NAME = !TextUtils.isEmpty(receiver.name) ? receiver.name : apiClient.context.getString(R.string.label_unknown);

                // Settings.canDrawOverlays exists from API 23 (M); on older versions the check is
                // skipped and the service always starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(apiClient.context)){
                    ApiClient.OICALL_SEND_NAME = ""; // 다른 앱 위 그리기 권한이 없으면 오아이콜 전화 관련 preview 뷰 띄우지 않기
                }
                else {
                    Debug.trace("##### ApiClient statService {");
                    // run Foreground Service
                    Intent service = new Intent(apiClient.context, CallingService.class);
                    service.putExtra("sender_name", ApiClient.OICALL_SEND_NAME);
                    ApiClient.OICALL_SEND_NAME = "";
                    ContextCompat.startForegroundService(apiClient.context, service);
                    Debug.trace("##### ApiClient statService }");
                }
            }

            if (callback != null) {
                // Inside the success branch this ternary always yields callLog.
                callback.onDone(apiClient.toResultCode(isSuccess), !isSuccess ? errCode : callLog, errMsg);
            }
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) { // 인증 토큰값이 유효하지 않은 경우, 재 인증 진행
                apiClient.doReAuth(new GroupOiCallReAuthCallback(this));
                return;
            }

            // 단체 오아이콜 생성 요청 실패한 경우
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
            }
        }
    }
}
