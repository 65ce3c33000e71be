package net.brabevel.oitalk.webview;

// 일정 scheduler listener

public interface OnScheduleJ2NInterfaceListener extends OnJ2NInterfaceListener {

    /**
     * Start and end arrive as strings exactly as sent. Their format is not checked here.
     */
    void onQuery(int viewId, String startDT, String endDT, String data);
    void refresh();

    // 선택한 날짜 표시
    void onDateSelected(String dateStr);

    // 일정 상세 보기
    void onShowDetail(String dateStr);
}
