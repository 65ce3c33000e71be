/*
 * Defines the three-sided contract for a group home screen. A model reports results through
 * OnGroupHomeListener, and a presenter implementing both Presenter and that listener turns those
 * results into View calls. The View reaches back only through Presenter. Progress figures flow
 * unchanged from onProgress to updateProgress.
 */
package net.brabevel.oitalk.fragment.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.GroupTabType;

public class GroupHomeContract {
    public interface OnGroupHomeListener extends BaseModelListener {
        void onInitDone(GroupTabType tabIndex);
        /**
         * Both flags come from the open-group result, and GroupHomePresenter.isWriteActived allows
         * writing only when both are false.
         */
        void onOpenGroupDone(boolean isReadOnly, boolean isPlus);
        void onBadgesDone();
        void onProgress(int total, int delay, int progress, double timeLast);
    }

    public interface View extends BaseView<Presenter> {
        void initUi(Group group);
        void initUi(Group group, GroupTabType tabIndex);
        void updateUi(Group group, boolean isPolicyShow, boolean isReadOnly, boolean isPlus, boolean isSecNotice);
        void updateProgress(int total, int delay, int progress, double timeLast);
        void updateBadgesUi();
        void openChart(Group group, String userId, int totalUserCount);
    }

    public interface Presenter extends BasePresenter {
        Group getSelectedGroup();
        String getSelectedGroupId();

        boolean isWriteActived();
        void refresh();

        void clickChart();
        void getBadges();
    }
}
