/*
 * Declares the roles for the group-selection screen. The presenter handles group taps, cancelling
 * a join request, "register later", refresh, and results coming back from the agree,
 * parking-registration and point popup screens. The listener reports agree, cancel, reject and
 * sync completion, and the view sets up and refreshes the group list and opens the follow-up
 * screens.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.ViewType;

public class GroupSelectionContract {
    public interface Presenter extends BasePresenter {
        void clickDeleteRequestJoin(String groupId);

        void clickGroup(Group group);

        void clickRegistLater();

        void onRefresh();

        /**
         * The three set…Result methods take the Intent returned by a screen the view opened.
         */
        void setAgreeResult(Intent intent);

        void setParkingRegisterResult(Intent intent);

        void setPointPopupResult(Intent intent);
    }

    public interface OnGroupSelectionListener extends BaseModelListener {
        void onAgreeDone();

        void onDeleteRequestJoinDone();

        void onRejectDone();

        void onSyncDone();
    }

    public interface View extends BaseView<Presenter> {
        /**
         * Sets up the list with the group that starts selected and a ViewType that picks the
         * layout; updateUi replaces only the group items afterwards.
         */
        void initUi(String selectedGroupId, List<Group> groupItems, ViewType viewType);

        void refreshView();

        void setSelectedGroup(String groupId);

        void startAgreeActivity(String groupId, boolean isChildGroup, boolean isRequest);

        void startGroupInvitationListActivity();

        void startMainActivity(String groupId);

        void startParkingRegistrationActivity(String courseId);

        void startPointPopupActivity();

        void updateUi(List<Group> groupItems);
    }
}
