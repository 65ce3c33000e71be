/*
 * Keeps the app-wide group cache in static fields shared by every caller. Regular groups and
 * groups flagged by isOiCallEnabled sit in two id-keyed maps, alongside an ordered banner list and
 * three counters. Groups enter through addAll, which the DB load uses and which routes each group
 * to one map or removes it, while banner entries come from addBanners. Reads build fresh
 * name-sorted lists from the maps, and getItems(boolean) also writes the normal or plus counter,
 * so the count getters reflect only the most recent list build. uninit resets all of it.
 */
package net.brabevel.oitalk.group.list.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class Groups {
    /**
     * Concurrent maps let loadGroups write from a background thread while other calls iterate
     * them; their iterators do not throw on concurrent change.
     */
    private static Map<String, Group> groupsById = new ConcurrentHashMap<>();
    private static Map<String, Group> oiCallGroupsById = new ConcurrentHashMap<>();
    private static List<String>  ids = new ArrayList<>();
    /**
     * Banner order is the order in which addBanners appended them, and getBanners hands out this
     * list itself, not a copy.
     */
    private static List<Group> banners = new ArrayList<>();
    /**
     * Set only by getItems(false), and plusGroupCount only by getItems(true).
     */
    private static int normalGroupCount = 0;
    private static int plusGroupCount = 0;
    private static int enabledRequestJoinGroupCount = 0;

    private final static Comparator<Group> nameComparator = new Comparator<Group>() { // 정렬: 가나다순
        @Override
        public int compare(Group v1, Group v2) {
            // String.compareTo orders by UTF-16 code units, which gives the expected order for
            // Hangul syllables and puts uppercase Latin letters before lowercase ones.
            return v1.getName().compareTo(v2.getName());
        }
    };

    public static void uninit() {
        groupsById.clear();
        banners.clear();
        oiCallGroupsById.clear();
        ids.clear();
        normalGroupCount = 0;
        plusGroupCount = 0;
        enabledRequestJoinGroupCount = 0;
    }

    public static void add(Group group) {
        if (group == null) return;
        groupsById.put(group._id, group);
    }

    public static void addOiCall(Group group) {
        if (group == null) return;
        oiCallGroupsById.put(group._id, group);
    }

    /**
     * Marks each group as waiting and stores it in the regular map, replacing any group with the
     * same id.
     */
    public static void addRequestJoins(List<Group> requestJoins) {
        if (requestJoins == null || requestJoins.isEmpty()) return;
        Group target = null;
        for (int i = 0; i < requestJoins.size(); i++) {
            target = requestJoins.get(i);
            target.isWaitingGroup = true;
            add(target);
        }
    }

    /**
     * A deleted flag turns the entry into a removal. isOiCallEnabled of the incoming copy picks the
     * map it is stored in; any copy in the other map is dropped.
     */
    public static void addAll(List<Group> groups) {
        if (groups == null || groups.isEmpty()) return;

        for (Group group : groups) {
            if (group == null) continue;

            // Example: an id first stored as regular and then synced with isOiCallEnabled true
            // ends up only in oiCallGroupsById, and a later deleted copy of it removes it from
            // both maps.
            if (group.isOiCallEnabled()) {
                if (!TextUtils.isEmpty(group._id)) remove(group._id);
                if (group.deleted) {
                    removeOiCall(group._id);
                } else {
                    addOiCall(group);
                }
            } else {
                removeOiCall(group._id);
                if (group.deleted) {
                    remove(group._id);
                } else {
                    add(group);
                }
            }
        }
    }

    public static void addBanner(Group group) {
        if (group == null) return;
        banners.add(group);
    }
    /**
     * Applies a banner delta: a deleted entry removes every banner with that id and any other
     * entry is appended, so sending a live banner again adds a second copy.
     */
    public static void addBanners(List<Group> banners) {
        if (banners == null || banners.isEmpty()) return;

        for (Group banner : banners) {
            if (banner == null) continue;

            if (banner.deleted) {
                removeBanner(banner._id);
            } else {
                addBanner(banner);
            }
        }
    }

    /**
     * Clears only the regular map; OiCall groups, banners and counters are kept.
     */
    public static void clear() {
        groupsById.clear();
    }
    /**
     * Also resets the request-join count, because both values come from the same banner sync
     * reply.
     */
    public static void clearBanner() {
        banners.clear();
        enabledRequestJoinGroupCount = 0;
    }

    public static Group find(String groupId) {
        // Falls back to GroupDB for ids not in the map, so a miss costs a database lookup.
        return groupsById.containsKey(groupId) ? groupsById.get(groupId) : GroupDB.getInstance().get(groupId);
    }
    public static Group findOiCall(String groupId) {
        return oiCallGroupsById.get(groupId);
    }

    public static int getBadgeCount() {
        return BadgeManager.getInstance().getGroupBadgeTotalCount();
    }
    public static Group getBanner(int position) {
        // Only negative positions and an empty list give null; a position at or past
        // getBannerCount() throws IndexOutOfBoundsException.
        if (position < 0 || banners.isEmpty()) return null;
        return banners.get(position);
    }
    public static int getBannerCount() {
        return banners.size();
    }
    public static List<Group> getBanners() {
        return banners;
    }
    public static int getEnabledRequestJoinGroupCount() {
        return enabledRequestJoinGroupCount;
    }

    /**
     * Normal groups come first and plus groups after them, each block sorted by name, which
     * matches getSections starting the plus section at the normal count. Each call also refreshes
     * both counters.
     */
    public static List<Group> getItems() {
        List<Group> items = new ArrayList<>();
        items.addAll(getItems(false));
        items.addAll(getItems(true));
        return items;
    }

    public static List<Group> getItems(boolean plus) {
        List<Group> items = new ArrayList<>();

        Iterator<String> it = groupsById.keySet().iterator();
        Group group = null;
        String groupId = null;
        while (it.hasNext()) {
            groupId = it.next();

            // Goes through find, which can return a GroupDB copy if the key was removed during
            // iteration; deleted groups are skipped.
            group = Groups.find(groupId);
            if (group == null || group.deleted) continue;
            if (group.isPlus() == plus) {
                items.add(group);
            }
        }

        // The counter covers only non-deleted groups of this kind: 5 plus entries with 1 marked
        // deleted give plusGroupCount 4.
        int count = items.size();
        if (!plus) {
            setNormalGroupCount(count);
        } else {
            setPlusGroupCount(count);
        }

        if (items.size() > 1) Groups.sort(items);

        return items;
    }

    public static int getNormalGroupCount() {
        return normalGroupCount;
    }

    public static int getOiCallItemCount() {
        return oiCallGroupsById.size();
    }

    public static List<Group> getOiCalls() {
        List<Group> items = new ArrayList<>();

        Iterator<String> it = oiCallGroupsById.keySet().iterator();
        Group group = null;
        String groupId= null;
        while (it.hasNext()) {
            groupId = it.next();

            group = Groups.findOiCall(groupId);
            if (group == null || group.deleted) continue;

            items.add(group);
        }
        if (items.size() > 1) Groups.sort(items);
        return items;
    }

    public static int getPlusGroupCount() {
        return plusGroupCount;
    }

    public static boolean isExistBadge(String groupId) {
        return BadgeManager.getInstance().isExistGroupBadge(groupId);
    }
    public static boolean isOiCallEnabled() {
        return oiCallGroupsById.size() > 0;
    }

    /**
     * Runs on a background thread and calls listener on that same thread, not on the main thread.
     * With reloadAll the regular map is cleared first, so groups no longer in the database
     * disappear; without it, database rows are merged over the cached entries.
     */
    public static void loadGroups(final boolean reloadAll, final Callbacks.Callback0 listener) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (reloadAll) Groups.clear();

                Groups.addAll(DBManager.getInstance().getGroups());

                if (listener != null) listener.onDone();
            }
        });
    }


    public static void remove(String groupId) {
        if (groupsById.containsKey(groupId)) {
            groupsById.remove(groupId);
        }
    }

    public static void removeBanner(String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        // banners holds groups, so match them by id
        Iterator<Group> it = banners.iterator();
        while (it.hasNext()) {
            // Removes every banner with that id, not only the first.
            if (groupId.equals(it.next()._id)) it.remove();
        }
    }

    public static void removeOiCall(String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        oiCallGroupsById.remove(groupId);
    }

    public void removeOiCallRepresentative(String roomId) {}

    public static void setEnabledRequestJoinGroupCount(int count) {
        enabledRequestJoinGroupCount = count;
    }

    public static void setNormalGroupCount(int count) {
        normalGroupCount = count;
    }

    public static void setPlusGroupCount(int count) {
        plusGroupCount = count;
    }

    /**
     * Sorts the given list in place by name.
     */
    public static void sort(List<Group> items) {
        if (items.isEmpty()) return;

        Collections.sort(items, nameComparator);
    }
}
