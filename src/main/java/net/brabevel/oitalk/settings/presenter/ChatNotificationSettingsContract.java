package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Chatroom;

/**
 * Contract for per-chatroom push alert settings. Errors use the shared BaseView methods.
 */
public class ChatNotificationSettingsContract {
    /**
     * The updateUi forms take a progress id to close, and one also takes a message to show. The
     * presenter passes -1 when no progress is open. The no-argument form only redraws.
     */
    public interface View extends BaseView<ChatNotificationSettingsContract.Presenter> {
        /**
         * Error box 공통
         *
         * BaseView 메소드를 사용한다.
         */

        /**
         * 채팅방 목록 업데이트
         *
         * @param chatrooms - 그룹 방
         * @param progressId - 프로그레스 ID
         */
        void updateUi(List<Chatroom> chatrooms, int progressId);

        /**
         * 채팅방 목록 업데이트
         *
         * @param chatrooms - 그룹 방
         * @param msg - 출력 텍스트
         * @param progressId - 프로그레스 ID
         */
        void updateUi(List<Chatroom> chatrooms, String msg, int progressId);

        /**
         * 화면 업데이트
         */
        void updateUi();
    }

    public interface Presenter extends BasePresenter {
        /**
         * 제목
         *
         * @return 문자열 타이틀
         */
        String getTitle();

        /**
         * 아이템 클릭 event
         *
         * @param chatroom - 그룹 방
         */
        void clickItem(Chatroom chatroom);

        /**
         * 새로고침
         */
        void refresh();
    }

    /**
     * onPushAlertDone reports whether the change succeeded and the resulting alert value, which
     * picks the toast text.
     */
    public interface OnChatNotificationSettingsListener extends BaseModelListener {
        /**
         * 방 찾기 완료
         */
        void onFindDone();

        /**
         * Sent after model.refresh(). It carries no data, so the presenter rereads the model's
         * items.
         */
        void onRefreshDone();

        /**
         * 푸시 알림
         *
         * @param success - 성공 여부
         * @param pushAlert - true 또는 false
         */
        void onPushAlertDone(boolean success, boolean pushAlert);
    }
}
