/*
 * Declares the roles for the group-selection popup. The presenter handles taps on groups and
 * favorites, cancelling a join request, refresh, and the agree screen's result. The listener
 * reports agree, cancel, favorite, reject and sync completion, and the view shows the sectioned
 * group list and its favorites, the waiting and pause notices, and the agree and invitation
 * screens.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;

public class GroupSelectionPopupContract {
    public interface Presenter extends BasePresenter {
        void clickDeleteRequestJoin(String groupId);

        void clickFavorite(Group group);

        void clickGroup(Group group);

        void onRefresh();

        void setAgreeResult(Intent intent);
    }

    public interface OnGroupSelectionPopupListener extends BaseModelListener {
        void onAgreeDone();

        void onDeleteRequestJoinDone();

        /**
         * isChanged tells the view whether the favorite toggle actually changed anything.
         */
        void onFavoriteDone(boolean isChanged);

        void onRejectDone();

        void onSyncDone();
    }

    public interface View extends BaseView<Presenter> {
        /**
         * The section list and the group list are passed together, so sections and groups can be
         * matched up.
         */
        void initUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Group> groupItems);

        void onChangedGroup(String groupId);

        void setSelectedGroup(String groupId);

        void showFavoriteBox(Group group);

        void showPauseGroup();

        void showWaitingGroup(String groupId);

        /**
         * isNorType comes from Group.isNorType for the tapped group.
         */
        void startAgreePopupActivity(String groupId, boolean isNorType);

        void startGroupInvitationListActivity();

        void updateFavorites(List<SectionedRecyclerViewAdapter.Section> sections, List<Group> groupItems, boolean isChanged);
    }
}
