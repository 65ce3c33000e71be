/*
 * Serves as the data side of the group list. It forwards reads to the static Groups store and to
 * GroupPatternImages, and turns ApiClient replies and background loads into calls on one
 * OnGroupListListener. Each async method ends by calling a matching listener method, and every
 * callback returns early once uninit has nulled the listener, so replies that arrive after detach
 * are dropped. Section headers are built by initSections and reused by getSections, which depends
 * on the normal and plus counts that Groups only updates when getItems runs.
 */
package net.brabevel.oitalk.group.list.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.list.presenter.GroupListContract;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class GroupListModel {
    private Context context = null;
    /**
     * Holds the headers made by initSections in the order given; getSections reads index 0 as the
     * normal section and index 1 as the plus section.
     */
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private GroupListContract.OnGroupListListener listener = null;

    public GroupListModel(Context context, GroupListContract.OnGroupListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void deleteRequestJoin(String groupId) {
        ApiClient.getInstance().deleteRequestJoin(groupId, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object resultData, Object arg2) {
                if (listener == null) return;

                // A result code of 0 counts as success; any other code reaches the listener as
                // ERR_DELETE_REQUEST_JOIN_GROUP, whatever the server code was.
                if (resultCode == 0) {
                    listener.onDeleteRequestJoinDone();
                } else {
                    listener.onError(GroupListContract.ERR_DELETE_REQUEST_JOIN_GROUP);
                }

            }
        });
    }

    public int getBadgeCount() {
        return Groups.getBadgeCount();
    }

    public Group getBanner(int position) {
        return Groups.getBanner(position);
    }

    public int getBannerCount() {
        return Groups.getBannerCount();
    }

    public List<Group> getBanners() {
        return Groups.getBanners();
    }

    public int getCategoryLargeResId(String category) {
        return GroupPatternImages.getCategoryLargeResId(category);
    }

    public int getCategoryResId(String category) {
        return GroupPatternImages.getCategoryResId(category);
    }

    public int getDefCategoryResId() {
        return GroupPatternImages.getDefCategoryResId();
    }

    public int getDefPatternResId() {
        return GroupPatternImages.getDefPatternResId();
    }

    public int getEnabledRequestJoinGroupCount() {
        return Groups.getEnabledRequestJoinGroupCount();
    }

    public List<Group> getItems() {
        return Groups.getItems();
    }

    /**
     * Returns the count stored by the last Groups.getItems(false) call, not a fresh count, so
     * getItems must have run first.
     */
    public int getNormalGroupCount() {
        return Groups.getNormalGroupCount();
    }

    public int getPatternResId(String pattern) {
        return GroupPatternImages.getPatternResId(pattern);
    }

    public int getPlusGroupCount() {
        return Groups.getPlusGroupCount();
    }

    /**
     * Builds the adapter sections for the groups present. The normal header starts at 0 and the
     * plus header is moved to start right after the normal rows. For example, 3 normal and 2 plus
     * groups give two sections with the plus one starting at 3, while 0 normal and 2 plus give
     * only the plus section, starting at 0. Returns null when both counts are 0. It also returns
     * null when fewer headers were set up than a nonzero count needs, because the resulting
     * IndexOutOfBoundsException is caught.
     */
    public SectionedRecyclerViewAdapter.Section[] getSections() {
        int normalGroupCount = getNormalGroupCount();
        int plusGroupCount = getPlusGroupCount();

        List<SectionedRecyclerViewAdapter.Section> newSections = new ArrayList<SectionedRecyclerViewAdapter.Section>();

        try {
            if (normalGroupCount > 0) {
                newSections.add(sections.get(0));
            }
            if (plusGroupCount > 0) {
                // The same Section object is reused, so its first position changes in place on
                // every call.
                sections.get(1).setFirstPosition(normalGroupCount);
                newSections.add(sections.get(1));
            }

            if (newSections.isEmpty()) return null;

            SectionedRecyclerViewAdapter.Section[] dummy = new SectionedRecyclerViewAdapter.Section[newSections.size()];
            return newSections.toArray(dummy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getTotalGroupCount() {
        return getNormalGroupCount() + getPlusGroupCount();
    }

    /**
     * Replaces all headers; each starts at position 0 until getSections moves the second one.
     */
    public void initSections(String... args) {
        sections.clear();
        for (int i = 0; i < args.length; i++) {
            sections.add(new SectionedRecyclerViewAdapter.Section(0, args[i], true));
        }
    }

    public boolean isExistBadge(String groupId) {
        return Groups.isExistBadge(groupId);
    }

    /**
     * Groups does the loading on a background thread, and onLoadDone is then called from that
     * thread.
     */
    public void loadItems(boolean reloadAll) {
        Groups.loadGroups(reloadAll, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener != null) listener.onLoadDone();
            }
        });
    }

    /**
     * Empty timestamps are passed to syncGroups, and the listener is told on any result code,
     * success or not.
     */
    public void refresh() {
        syncGroups("", "", new Callbacks.Callback2() {
            @Override
            public void onDone(int resultCode, Object dummy) {
                if (listener == null) return;

                listener.onRefreshDone();
            }
        });
    }

    /**
     * Passes only the code and data of the ApiClient reply on to callback; with a null callback
     * the reply is ignored.
     */
    public void syncGroups(String lastCreatedAt, String lastUpdatedAt, final Callbacks.Callback2 callback) {
        ApiClient.getInstance().syncGroups(lastCreatedAt, lastUpdatedAt, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object resultData, Object arg3) {
                if (callback == null) return;

                callback.onDone(resultCode, resultData);
            }
        });
    }

    public void syncGroupsBanner() {
        ApiClient.getInstance().syncGroupsBanner(new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object resultData, Object requestJoinCount) {
                // Banners and the request-join count are cleared before the code is checked, so a
                // failed sync leaves no banners and a count of 0.
                Groups.clearBanner();
                if (resultCode == 0) {
                    Groups.addBanners(resultData != null ? (List<Group>) resultData : null);
                    // The third reply value must be an Integer to unbox here; null gives 0.
                    Groups.setEnabledRequestJoinGroupCount((requestJoinCount != null) ? (int) requestJoinCount : 0);
                }

                if (listener != null) {
                    listener.onSyncGroupsBannerDone();
                }
            }
        });
    }

    /**
     * Drops only the listener; sections and the shared Groups data stay as they are.
     */
    public void uninit() {
        this.listener = null;
    }
}
