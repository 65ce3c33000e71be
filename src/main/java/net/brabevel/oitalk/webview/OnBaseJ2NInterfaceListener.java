package net.brabevel.oitalk.webview;

/**
 * webViewFragment의 기본 인터페이스 listener.
 */
public interface OnBaseJ2NInterfaceListener extends OnJ2NInterfaceListener {

    // 로그인
    void onLogin(int viewId, String data);

    // 토큰 얻기
    void onGetToken(int viewId, String data);

    // 회원 정보 : 개인정보 가져오기
    void onGetMyInfo(int viewId, String data);

    // 디바이스 정보 가져오기
    void onGetDeviceInfo(int viewId, String data);

    // badges 얻기
    void onGetBadges(int viewId, String data);

    // floating menu 표시
    void onShowFloatingMenu(Params params);

    // alert 표시
    void onAlert(int viewId, Params params, String data);

    // 폰 전화
    void onPhoneCall(Params param);

    // page 로딩 시작 : webView
    void onPageLoadStart();

    // page 로딩 완료 : webView
    void onPageLoadEnd();

    /**
     * Unlike onPageLoadEnd, this variant gets the calling viewId and the raw data string.
     */
    void onPageLoadingFinish(int viewId, String data);

    // 오일톡 refresh
    void onRefresh();

    // 창 닫기
    void closeWindow(Params params);

    // 화면 전환
    void onSwitchWindow(Params params);

    // 내 포인트 얻기
    void onGetMyPoint(int viewId, String data);

    // 사진 보기
    void onShowImage(Params params);

    // 팝업 창
    void onPopupWindow(Params params);

    // 토스트
    void onShowToast(Params params);

    // 외부 브라우져 열기
    void onOpenExternalBrowser(Params params);

    /**
     * Counterpart of onOpenExternalBrowser for handing off to another app instead of a browser.
     */
    void onOpenExternalApp(Params params);

    /**
     * Receives the page's error report. Params.err holds code and msg when the page sends them.
     */
    void onReportApiError(Params params);

    // 지도 출력
    void onShowMaps(Params params);

    // 공휴일 조회
    void onQueryHoliday(int viewId, Params params, String data);

    /**
     * Like the other viewId/data callbacks, the viewId identifies the calling web view.
     */
    void onShowGroupAgree(int viewId, Params params, String data);

    // qr 코드 인식
    void onShowQRCodeReader(int viewId, String data);

    /**
     * Params may carry a drivers list for the selection.
     */
    void onShowDriverSelect(int viewId, Params params, String data);

    // download 처리
    void onDownloadFile(Params params);

    // 포인트 저장 버튼 처리
    void onShowSavePointButton(Params params);

    // 컨텍스트 메뉴
    void onShowContextMenu(int viewId, Params params, String data);

    /**
     * Web Action Call
     * @param action 앱 액션을 처리할 action
     */
    void actionCall(String action);
}
