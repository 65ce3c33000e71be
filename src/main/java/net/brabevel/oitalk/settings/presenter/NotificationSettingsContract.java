package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.settings.model.data.NotificationSettingItem;

/**
 * Contract for one group's notification settings. Each switch handler takes the switch's enabled
 * state.
 */
public class NotificationSettingsContract {
    public interface View extends BaseView<NotificationSettingsContract.Presenter> {
        /**
         * 화면 업데이트 메소드
         *
         * @param sections - 섹션 리스트
         * @param items    - 아이템 리스트
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<NotificationSettingItem> items);

        /**
         * 채팅 알림 설정 Activity 시작
         */
        void startChatNotificationSettingsActivity(String groupId);

        /**
         * 출력 토스트 메시지
         */
        void showToastMsg(String msg);
    }

    /**
     * clickChatPushNoti takes no state. On the view side it pairs with
     * startChatNotificationSettingsActivity, which opens the per-chatroom settings for a group id.
     */
    public interface Presenter extends BasePresenter {
        /**
         * 제목
         * @return 문자열 타이틀
         */
        String getTitle();

        /**
         * 업데이트
         */
        void updateSettings();

        /**
         * 노티톡 클릭 event
         */
        void clickNotitalkNoti(boolean enabled);

        /**
         * 예약 클릭 event
         */
        void clickScheduleNoti(boolean enabled);

        /**
         * 채팅 알림 클릭 event
         */
        void clickChatPushNoti();

        /**
         * 푸시 알림 클릭 event
         */
        void clickPushNoti(boolean enabled);

        /**
         * 공고 클릭 event
         */
        void clickNoticeNoti(boolean enabled);
    }

    /**
     * Only a sync callback is added to BaseModelListener.
     */
    public interface OnNotificationSettingsListener extends BaseModelListener {
        /**
         * 동기화 완료
         */
        void onSyncDone();
    }
}
