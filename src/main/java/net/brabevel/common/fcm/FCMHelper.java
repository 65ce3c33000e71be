package net.brabevel.common.fcm;

import android.content.Context;

/**
 * 파이어베이스 공통 관리자
 *
 * 구글 파이어베이스 클라우드 메세지 작업 헬퍼
 *
 * 디바이스 토큰 생성
 *   FCMHelper.with(context)
 *      .setOnFirebaseInstanceIdListener(new FCMBuilder.OnFirebaseInstanceIdListener() {
 *          @Override
 *          public void onDone(String token) {
 *              Log.i("OitalkFCM", "Token ==>> " + token);
 *          }
 *
 *          @Override
 *          public void onError(int errorCode) {
 *              Log.i("OitalkFCM", "Token Error ==>> " + errorCode);
 *          }
 *      })
 *      .getToken();
 */
public class FCMHelper {
    /**
     * Request code for the Play Services resolution result; keep it distinct from other request
     * codes handled by the same screen.
     */
    public static final int REQ_CODE_PLAY_SERVICE_RESOLUTION = 9000;

    /**
     * FCM 작업 Builder 생성
     */
    public static Builder with(Context c) {
        return new Builder(c);
    }

    /**
     * Fixes T to Builder, so FCMBuilder's chained calls return this type without a cast.
     */
    public static class Builder extends FCMBuilder<Builder> {
        public Builder(Context c) {
            super(c);
        }
    }
}
