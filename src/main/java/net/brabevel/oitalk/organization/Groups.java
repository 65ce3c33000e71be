/*
 * Keeps a process-wide, static registry of chat groups that is filled from the local database and
 * queried by id, by name order and by kind. init or loadGroups reads every stored group and sends
 * each through addGroup. addGroup routes each group by type: some go into the shop list, some into
 * the call list, and the rest into the id map and the initial-sound index. Listing methods walk
 * that index and then sort by name, while findGroup falls back to GroupDB when an id is missing
 * from the map. clears resets all lists, maps and counters, so loading has to run again after
 * uninit.
 */
package net.brabevel.oitalk.organization;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.SortName;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class Groups {
    /**
     * Main store, keyed by group _id; only groups that pass addGroup's type filters land here, and
     * groupIdsByInitial must stay in step with it.
     */
    private static ConcurrentHashMap<String, Group> allGroups = new ConcurrentHashMap<>();
    /**
     * Groups usable for calling, gathered from "call"-type groups and from stored groups whose own
     * and member oicall flags are both enabled.
     */
    private static List<Group> oiCallGroups = new ArrayList<>();
    /**
     * Shop-type groups that are not mini-enabled and whose member parking_phone has a non-empty
     * state; addGroup keeps one entry per _id.
     */
    private static List<Group> shopGroups = new ArrayList<>();
    /**
     * Counts stored non-plus groups as they are first added; removeGroup decrements it, and clears
     * resets it to zero.
     */
    private static int myGroupCount = 0;
    /**
     * Counterpart of myGroupCount for groups whose isPlus() is true.
     */
    private static int shopCount = 0;

    /**
     * Maps the key from SortName.getInitialSound(name) to the ids of stored groups with that
     * initial; getGroups uses it to decide which groups are listed.
     */
    private static ConcurrentHashMap<String, List<String>> groupIdsByInitial =
            new ConcurrentHashMap<String, List<String>>();

    /**
     * Orders groups by getName() with String.compareTo, which is case-sensitive and compares
     * UTF-16 code units.
     */
    private static final Comparator<Group> nameComparator = new Comparator<Group>() {
        @Override
        public int compare(Group o1, Group o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };


    /**
     * Brings the badge into line with group.new_flag: badged with the flag set leaves it alone,
     * badged without the flag removes it, and unbadged with the flag adds it. Unknown ids are
     * ignored.
     */
    public static void setBadgeFlag(String groupId) {
        Group group = Groups.findGroup(groupId);
        if (group == null) {
            return;
        }
        boolean isBadged = Groups.isExistBadge(groupId);
        boolean hasNewFlag = group.new_flag;
        if (isBadged) {
            if (hasNewFlag) {
                return;
            }
            Groups.removeBadgeFlag(groupId);
        } else {
            if (hasNewFlag) {
                Groups.addBadgeFlag(groupId);
            }else {
                Groups.removeBadgeFlag(groupId);
            }
        }

    }

    public static void setBadgeFlags() {

    }

    public static void addBadgeFlag(String groupId) {

    }

    public static void removeBadgeFlag(String groupId) {


    }

    /**
     * Runs setBadgeFlags on a background thread and then calls completion on that same thread, so
     * the callback must switch threads itself before it touches the UI.
     */
    public static void loadBadgeFlags(Callbacks.Callback0 completion) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                setBadgeFlags();
                if (completion != null) {
                    completion.onDone();
                }
            }
        });
    }

    /**
     * Collects stored groups not yet agreed to that are normal type, not shop type, or
     * mini-enabled, skipping simple and bulk groups. Returns null instead of an empty list when
     * none match, and otherwise returns them sorted by name.
     */
    public static List<Group> findGroupNoAgree() {
        Iterator<String> it = allGroups.keySet().iterator();
        List<Group> items = new ArrayList<Group>();
        while (it.hasNext()) {
            Group item = allGroups.get(it.next());
            if (!item.isAgree() && (item.isNorType() || !item.isShopType() || item.isMiniEnabled())) {
                if (!item.isSimple() && !item.isBulk()) {
                    items.add(item);
                }
            }
        }
        if (items.isEmpty()) {
            return null;
        }
        sort(items);
        return items;
    }

    /**
     * Files the id under the initial of the group's current name, creating that initial's list on
     * first use; containsId stops the same id being listed twice.
     */
    private static void addToIndex(Group group) {
        if (group == null) {
            return;
        }
        String initial = SortName.getInitialSound(group.getName());
        List<String> idsByInitial;
        if (!groupIdsByInitial.containsKey(initial)) {
            idsByInitial = new ArrayList<String>();
            groupIdsByInitial.put(initial, idsByInitial);
        } else {
            idsByInitial = groupIdsByInitial.get(initial);
        }
        if (!containsId(idsByInitial, group._id)) {
            idsByInitial.add(group._id);
        }
    }

    /**
     * The initial is worked out from this object's name, so the caller must pass the object that
     * was indexed; a renamed copy would look in the wrong list and leave the old id behind.
     */
    private static void removeFromIndex(Group group) {
        if (group == null) {
            return;
        }
        String initial = SortName.getInitialSound(group.getName());
        if (groupIdsByInitial.containsKey(initial)) {
            List<String> idsByInitial = groupIdsByInitial.get(initial);
            if (idsByInitial != null && !idsByInitial.isEmpty()) {
                idsByInitial.remove(group._id);
            }
        }
    }

    private static List<String> sortedKeys(Iterator<String> targetIt) {
        return SortName.getSortedKeys(targetIt);
    }

    /**
     * Linear scan; returns false at once for an empty list or an empty id.
     */
    private static boolean containsId(List<String> idList, String id) {
        if (idList.isEmpty()) {
            return false;
        }
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (String current : idList) {
            if (current.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the database read in loadGroups off the caller's thread; completion also runs on the
     * background thread.
     */
    public static void init(final Callbacks.Callback0 completion) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                loadGroups(completion);
            }
        });
    }

    /**
     * Reads from the database synchronously on the calling thread; addGroups does the filtering.
     */
    public static void loadGroups(Callbacks.Callback0 completion) {
        List<Group> groups = DBManager.getInstance().getGroups();
        addGroups(groups);
        if (completion != null) {
            completion.onDone();
        }
    }

    public static void uninit() {
        clears();
    }

    public static void clears() {
        if (allGroups != null) {
            allGroups.clear();
        }
        if (groupIdsByInitial != null) {
            groupIdsByInitial.clear();
        }
        if (oiCallGroups != null) {
            oiCallGroups.clear();
        }
        if (shopGroups != null) {
            shopGroups.clear();
        }
        myGroupCount = 0;
        shopCount = 0;

    }

    /**
     * Removes entries whose _id equals groupId from the shop list; an empty id does nothing.
     */
    public static void removeCShopGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (shopGroups != null) {
            for (int i = 0; i < shopGroups.size(); i++) {
                Group group = shopGroups.get(i);
                if (group != null) {
                    if (groupId.equals(group._id)) {
                        shopGroups.remove(group);
                    }
                }
            }
        }
    }

    public static void addGroups(List<Group> groups) {
        if (groups != null && !groups.isEmpty()) {
            for (Group group : groups) {
                addGroup(group);
            }
        }

    }

    /**
     * Null and deleted groups are dropped first.
     */
    public static void addGroup(Group group) {
        if (group == null) {
            return;
        }
        if (group.deleted) {
            return;
        }
        // Shop groups that are not mini-enabled never reach allGroups: a missing or empty
        // parking_phone state removes them from the shop list, and otherwise they are added once
        // per _id. Mini-enabled shop groups fall through to the general path below.
        if ("shop".equals(group.type)) {
            if (group.isShopTypeAndMiniEnabled()) {

            } else {
                //小飞机时的处理
                if (group.group_user != null) {
                    if (group.group_user.parking_phone != null) {
                        String state = group.group_user.parking_phone.state;
                        if (state == null || TextUtils.isEmpty(state)) {
                            removeCShopGroup(group._id);
                            return;
                        }
                        if (shopGroups == null || shopGroups.size() == 0) {
                            shopGroups.add(group);
                        } else {
                            boolean isExit = false;
                            for (int i = 0; i < shopGroups.size(); i++) {
                                Group shopGroup = shopGroups.get(i);
                                if (shopGroup != null) {
                                    if (group._id.equals(shopGroup._id)) {
                                        isExit = true;
                                        break;
                                    }
                                }
                            }
                            if (isExit) {
                                return;
                            }
                            shopGroups.add(group);
                        }

                    }
                }
                return;
            }
        }
        // "call" groups always return here; at most they join oiCallGroups, once per _id, when
        // both oicall flags are on. They are never stored in allGroups or counted.
        if ("call".equals(group.type)) {
            if (group.oicall != null) {
                if (group.oicall.enabled) {
                    if (group.group_user != null) {
                        if (group.group_user.oicall.enabled) {
                            if (oiCallGroups == null || oiCallGroups.size() == 0) {
                                oiCallGroups.add(group);
                            } else {
                                boolean isExit = false;
                                for (int i = 0; i < oiCallGroups.size(); i++) {
                                    Group oiCallGroup = oiCallGroups.get(i);
                                    if (oiCallGroup != null) {
                                        if (group._id.equals(oiCallGroup._id)) {
                                            isExit = true;
                                            break;
                                        }
                                    }
                                }
                                if (isExit) {
                                    return;
                                }
                                oiCallGroups.add(group);
                            }

                        }
                    }
                }
            }
            return;
        }
        // Counters and call-list updates only happen the first time an id is seen, so adding the
        // same group again, for example after an update, only refreshes the map and the index.
        boolean isExist = allGroups.containsKey(group._id);
        if (!isExist) {
            if (group.isPlus()) {
                shopCount++;
            } else {
                // Simple, product and bulk groups count toward myGroupCount only when they are
                // mini-enabled shop groups, which matches which of them are stored below.
                if (group.isSimple() || group.isProduct() || group.isBulk()) {
                    if (group.isShopTypeAndMiniEnabled()) {
                        myGroupCount++;
                    }
                } else {
                    myGroupCount++;
                }

            }
            if (group.isSimple()) {
                if (group.oicall != null) {
                    if (group.oicall.enabled) {
                        if (group.group_user != null) {
                            if (group.group_user.oicall.enabled) {
                                // For simple groups, any earlier entry with the same _id is
                                // removed before appending, so the call list holds the latest
                                // object.
                                if (!group.isNo()) {
                                    removeOicallUseGroup(group._id);
                                    oiCallGroups.add(group);
                                }

                            }
                        }
                    }
                }
            } else {
                if (group.oicall != null) {
                    if (group.oicall.enabled) {
                        if (group.group_user != null) {
                            if (group.group_user.oicall.enabled) {
                                // Non-simple groups join the call list only when agree is exactly
                                // "yes".
                                if (group.agree != null) {
                                    if ("yes".equals(group.agree)) {
                                        oiCallGroups.add(group);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Simple, product and bulk groups that are not mini-enabled stop here after the counting
        // above, so they are never stored or indexed.
        if (group.isShopTypeAndMiniEnabled()) {
        } else {
            if (group.isSimple() || group.isProduct() || group.isBulk()) {
                return;
            }
        }
        // If an earlier object had the same id, its old index entry is dropped before the new one
        // is added, so a rename moves the id. For example, "Alpha" renamed to "Beta" moves the id
        // from the list under getInitialSound("Alpha") to the one under getInitialSound("Beta").
        Group previous = allGroups.put(group._id, group);
        if (previous != null) {
            removeFromIndex(previous);
        }
        addToIndex(group);
    }

    public static int getCount() {
        return allGroups.size();
    }

    public static boolean isEmpty() {
        return allGroups.isEmpty();
    }

    /**
     * Non-plus groups come first, with skipMini applied, followed by plus groups, which always
     * skip mini-enabled ones; each half is sorted on its own, so plus groups always come after the
     * rest.
     */
    public static List<Group> getGroups(boolean skipMini) {
        List<Group> groups = new ArrayList<Group>();
        groups.addAll(getGroups(false, skipMini));
        groups.addAll(getGroups(true, true));

        return groups;
    }

    public static List<Group> getGroups(boolean isPlus, boolean skipMini) {
        List<Group> groups = new ArrayList<Group>();
        if (allGroups.isEmpty()) {
            return groups;
        }

        // Membership comes from the index, but the final sort(groups) decides the order, so the
        // returned list is ordered by name, not by initial key.
        List<String> indexKeys = sortedKeys(groupIdsByInitial.keySet().iterator());
        for (String key : indexKeys) {
            List<String> groupIds = groupIdsByInitial.get(key);
            if (groupIds == null || groupIds.isEmpty()) {
                continue;
            }

            for (String id : groupIds) {
                // findGroup can return a database copy when an indexed id is missing from the map;
                // deleted copies are skipped.
                Group group = findGroup(id);
                if (group == null || group.deleted) {
                    continue;
                }
                if (group.isPlus() == isPlus) {
                    if (skipMini) {
                        if (!group.isShopTypeAndMiniEnabled()) {
                            groups.add(group);
                        }
                    } else {
                        groups.add(group);
                    }
                }
            }
        }
        sort(groups);
        return groups;
    }

    /**
     * Returns null when the map is empty even if the database holds the id, so lookups only reach
     * GroupDB after loading has put something in the map.
     */
    public static Group findGroup(String groupId) {
        if (allGroups.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        if (allGroups.containsKey(groupId)) {
            return allGroups.get(groupId);
        } else {
            return GroupDB.getInstance().get(groupId);
        }
    }

    /**
     * Returns null for an empty list; otherwise returns the live shared list, not a copy, so
     * changes made by callers change the registry.
     */
    public static List<Group> getCShopGroups() {
        // 获取小飞机数据
        if (shopGroups.isEmpty()) {
            return null;
        }
        return shopGroups;
    }

    /**
     * Same contract as getCShopGroups: null when empty, otherwise the shared call list itself.
     */
    public static List<Group> oiCallUseGroup() {
        //获取可以进行Oicall的群组
        if (oiCallGroups.isEmpty()) {
            return null;
        }
        return oiCallGroups;
    }

    public static void removeGroup(String groupId) {
        removeGroup(findGroup(groupId));
    }

    /**
     * Does nothing unless the id is in the map, so groups kept only in the shop or call lists stay
     * there. The map, the index, the badge and the matching counter are updated together.
     */
    public static void removeGroup(Group group) {
        if (group == null) {
            return;
        }
        if (allGroups.containsKey(group._id)) {
            allGroups.remove(group._id);
            removeFromIndex(group);
            removeBadgeFlag(group._id);
            if (group.isPlus()) {
                shopCount--;
            } else {
                myGroupCount--;
            }
        }
    }

    public static void removeOicallUseGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (oiCallGroups != null) {
            for (int i = 0; i < oiCallGroups.size(); i++) {
                Group group = oiCallGroups.get(i);
                if (group != null) {
                    if (groupId.equals(group._id)) {
                        oiCallGroups.remove(group);
                    }
                }
            }
        }
    }

    public static boolean isExistBadge(String groupId) {
        return BadgeManager.getInstance().isExistGroupBadge(groupId);
    }

    public static int getBadgeCount() {
        return BadgeManager.getInstance().getGroupBadgeTotalCount();
    }

    public static int getMyGroupCount() {
        return myGroupCount;
    }

    public static int getShopCount() {
        return shopCount;
    }

    /**
     * Linear search of the shop list by _id; returns null for an empty list or an empty id.
     */
    public static Group findShopGroup(String groupId) {
        //查找小飞机群组
        if (shopGroups.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        for (int i = 0; i < shopGroups.size(); i++) {
            if (shopGroups.get(i)._id.equals(groupId))
                return shopGroups.get(i);
        }
        return null;

    }

    /**
     * Sorts in place by name; an empty list is returned untouched.
     */
    public static void sort(List<Group> groups) {
        if (groups.isEmpty()) {
            return;
        }
        java.util.Collections.sort(groups, nameComparator);
    }
}
