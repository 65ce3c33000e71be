package net.brabevel.oitalk.group.more.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.group.more.model.GroupMoreItem;

/**
 * View, presenter and model-listener roles of the group "more" screen.
 */
public class GroupMoreContract {

    public interface View extends BaseView<Presenter> {
        /**
         * flag picks the oicall-owner wording for -2001.
         */
        void showErrorBox(int errorNo, boolean flag);
        void showLeaveGroupBox();
        void startEditGroupUserActivity(String groupId);
        void startInviteMembersActivity(String groupId);
        void startMainActivity();
        void startNotificationSettingsActivity(String groupId);
        void startOicallInfoActivity(String groupId);
        void startParkingSettingsActivity(String groupId);
        void startQRCodeViewActivity(String groupId);
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<GroupMoreItem> items);
    }

    /**
     * Model callbacks: onDeleteDone after leaving the group, onSyncDone after the group was read
     * again from the server.
     */
    public interface OnGroupMoerListener extends BaseModelListener {
        void onDeleteDone();
        void onSyncDone();
    }

    public interface Presenter extends BasePresenter {
        String getSubTitle();
        void clickItem(GroupMoreItem item);
        void clickLeave();
        void updateProfile();
        void updateParkingPhone();
    }
}
