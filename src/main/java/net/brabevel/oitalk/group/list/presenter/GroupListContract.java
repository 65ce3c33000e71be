/*
 * Defines how the group list screen, its presenter and its model talk to each other. The model
 * reports results through OnGroupListListener, the view sends user actions and reads through
 * Presenter, and the presenter pushes lists, banners and errors back through View.
 * ERR_DELETE_REQUEST_JOIN_GROUP is the only error code defined here; it is the reason passed to
 * onError and to showErrorToastMessage when removing a join request fails.
 */
package net.brabevel.oitalk.group.list.presenter;

import java.util.List;

import net.brabevel.oitalk.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.list.adapter.contract.GroupListAdapterContract;

public class GroupListContract {
    public static final int ERR_DELETE_REQUEST_JOIN_GROUP = -100;

    public interface OnGroupListListener { // group:contract에서 정의하는 그룹 변화에 대한 이벤트 콜백
        void onDeleteRequestJoinDone();
        void onError(int reason);
        void onLoadDone();
        void onRefreshDone();
        void onSyncGroupsBannerDone();
    }

    public interface OnItemClickListener { // view에서 정의하는 이벤트 리스너
        void onItemClick(Group item);
    }

    public interface Presenter { // View -> Presenter
        void attachView(View view);
        void deleteRequestJoin(String id);
        void detachView();

        int getBadgeCount();
        int getBannerCount();
        int getCategoryLargeResId(String category);
        int getCategoryResId(String category);
        int getDefCategoryResId();
        int getDefPatternResId();
        int getNormalGroupCount();
        int getPatternResId(String pattern);
        int getPlusGroupCount();
        SectionedRecyclerViewAdapter.Section[] getSections();
        int getTotalGroupCount();


        void initSections(String... args);
        boolean isExistBadge(String groupId);
        boolean isPlus(int position);
        boolean isShowNormalGroups();
        boolean isShowPlusGroups();
        void loadItems(boolean reloadAll);
        void refresh();

        void setGroupListAdapterModel(GroupListAdapterContract.Model model);
        void setGroupListAdapterView(GroupListAdapterContract.View view);
        void setShowNormalGroups(boolean show);
        void setShowPlusGroups(boolean show);



        void syncGroupsBanner();
    }

    public interface View {
        void showErrorToastMessage(int reason);
        /**
         * requestJoins carries the enabled request-join group count taken from the banner sync.
         */
        void updateBanner(List<Group> banners, int requestJoins);
        void updateList(List<Group> items);
    }
}
