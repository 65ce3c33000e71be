package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;

/**
 * Contract for the group list that leads to per-group notification settings.
 */
public class NotificationSettingsListContract {
    /**
     * startNotificationSettingsActivity receives the group id and the title for the settings
     * screen it opens.
     */
    public interface View extends BaseView<NotificationSettingsListContract.Presenter> {
        /**
         * 화면 업데이트 메소드
         *
         * @param sections - 섹션 리스트
         * @param items - 아이템 리스트
         * @param progressId - 프로그레스 ID
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Group> items, int progressId);

        /**
         * 알림 설정 Activity 시작
         */
        void startNotificationSettingsActivity(String groupId, String title);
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
         * @param group - 그룹
         */
        void clickItem(Group group);
    }

    /**
     * No callbacks beyond those of BaseModelListener.
     */
    public interface OnNotificationSettingsListListener extends BaseModelListener {
        // empty
    }
}
