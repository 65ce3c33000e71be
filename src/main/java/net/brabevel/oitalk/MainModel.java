/*
 * Keeps the main screen's model state: in-memory caches of the user's groups split into normal and
 * shop maps, the favourite group ids, the selected group id stored in preferences, and the last QR
 * scan result. init reads the launch intent and stores the chosen group. It builds the four
 * section headers and tells the listener, then rebuilds the caches on a background thread before
 * refreshAll fetches groups from the server and refreshes accounts. A group fetch flows through
 * onGroupsLoaded, reloadGroupCachesAsync, notifySyncDone and findUnagreedGroup to
 * notifyRegistered, which may start a version check. Cache rebuilds run off the main thread, and
 * most listener notifications are posted back with executeMainThread.
 */
package net.brabevel.oitalk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks.Callback0;
import net.brabevel.common.util.Callbacks.Callback1;
import net.brabevel.common.util.Callbacks.Callback2;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.WIN_NAME;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter.Section;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.AccountWorker;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupInvitationLog;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.database.OidriverDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.model.BoardData;
import net.brabevel.oitalk.group.model.CategoryData;
import net.brabevel.oitalk.version.OnVersionListener;
import net.brabevel.oitalk.version.Version;

public class MainModel extends BaseModel<MainContract.OnMainListener> {

    /**
     * Filled by initSections in the fixed order bookmark, invitation, groups, apartment;
     * getSections reads them by index 0 to 3, so that order must not change and initSections must
     * run before getSections.
     */
    private List<Section> sections = new ArrayList<>();
    /**
     * Keyed by group _id and holding clones of GroupDB rows; reloadGroupCaches clears and refills
     * it on a background thread while the UI thread iterates it, which the concurrent map permits
     * without ConcurrentModificationException.
     */
    private Map<String, Group> norGroups = new ConcurrentHashMap<>(); // 일반 그룹
    private Map<String, Group> shopGroups = new ConcurrentHashMap<>(); // Shop 그룹
    /**
     * loadFavorites swaps in a whole new set from a background thread, and volatile makes the new
     * reference visible to readers on other threads; setFavorite mutates the current set in place.
     */
    private volatile HashSet<String> favoriteIds = new HashSet<>();
    /**
     * shopCode, code and inviter are written by setQrScanResult; code is later handed to
     * onQRCodeDone as the scanned code.
     */
    public ShopCode shopCode;
    public String code;
    public String inviter;
    /**
     * Set from the "is_join" intent extra in init and cleared by findUnagreedGroup after its first
     * search, so only that first search prefers unagreed parking or apartment groups.
     */
    private boolean joinPending = false;

    public MainModel(Context context) {
        super(context);
    }

    /**
     * Forwards only the result code to the caller; the response message is dropped.
     */
    private static void relaySendersDone(Callback1 callback, int code, Object msg) {
        if (callback != null) {
            callback.onDone(code);
        }
    }

    /**
     * A code of -1 is treated as failure, with msg read as an int error code and -100030 used when
     * it is null; any other code reports the current default driver phone.
     */
    private void onOidriverResult(int code, Object msg) {
        if (code == -1) {
            if (getListener() != null) {
                getListener().onError(msg != null ? (int) msg : -100030);
            }
            return;
        }
        if (getListener() != null) {
            getListener().onOidriverRequestDone(getDefaultDriverPhone());
        }
    }

    private static void onAccountsUpdated(boolean success, int count) {
    }

    /**
     * Runs on a background thread through sendUpdateAccounts; it returns without calling the API
     * when AccountDB yields no ids for the current account.
     */
    private static void updateAccounts() {
        List ids = AccountDB.getInstance().getIds(MyAccount.getInstance().getId());
        if (ids.isEmpty()) {
            return;
        }
        AccountDatas datas = new AccountDatas("2", ids, "");
        AccountWorker.getInstance().gets(new AccountWorker.Item(datas, (success, count) -> onAccountsUpdated(success, count)));
    }

    /**
     * Always returns an empty string.
     */
    public String getNewsUrl() {
        return "";
    }

    private static void relayInviteDone(Callback1 callback, int code, Object msg) {
        if (callback != null) {
            callback.onDone(code);
        }
    }

    /**
     * A non-zero code reports msg as the error (or -1); on success the groups are re-synced with a
     * null callback, so notifySyncGroupsDone falls through to the listener's onSyncGroupsDone.
     */
    private void onDeleteRequestResult(int code, Object msg) {
        if (code != 0) {
            if (getListener() != null) {
                getListener().onError(msg != null ? (int) msg : -1);
            }
            return;
        }
        syncGroups(null);
    }

    private static void runCallback(Callback0 callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Stamps the favourite flag from favoriteIds before storing, so loadFavorites must have run
     * first for the flag to be current.
     */
    private void cacheShopGroup(Group group) {
        if (shopGroups == null) {
            return;
        }
        group.setFavorite(favoriteIds.contains(group._id));
        shopGroups.put(group._id, group);
    }

    /**
     * Returns false for a null code or an empty id, true whenever the code carries a GroupUser,
     * and otherwise true only for a normal-type group already in GroupDB; for example a shop-type
     * code with no GroupUser returns false even if the group is stored locally.
     */
    public boolean isAlreadyJoinedGroup(ShopCode code) {
        String type = code != null ? code.getType() : "";
        if (Utils.isEmpty(code != null ? code._id : "")) {
            return false;
        }
        if (code != null && code.getGroupUser() != null) {
            return true;
        }
        return Group.isNorType(type) && GroupDB.getInstance().isExist(code != null ? code._id : "");
    }

    /**
     * Same stamping as cacheShopGroup, but into the normal-group map.
     */
    private void cacheNorGroup(Group group) {
        if (norGroups == null) {
            return;
        }
        group.setFavorite(favoriteIds.contains(group._id));
        norGroups.put(group._id, group);
    }

    /**
     * A failed sync returns silently and the callback is never run; on success the oicall
     * preference is refreshed before the caches are rebuilt off the main thread.
     */
    private void onSyncGroupsResult(Callback0 callback, int code, Object msg) {
        if (code != 0) {
            return;
        }
        isChangedOicall();
        executeBackgroundThread(() -> reloadGroupCaches(() -> notifySyncGroupsDone(callback)));
    }

    /**
     * A supplied callback takes the place of the listener's onSyncGroupsDone; the two are never
     * both notified.
     */
    private void notifySyncGroupsDone(Callback0 callback) {
        if (callback != null) {
            callback.onDone();
            return;
        }
        if (getListener() != null) {
            getListener().onSyncGroupsDone();
        }
    }

    /**
     * The id is stored as the selected group only on success; the listener is told in both cases.
     */
    private void onGroupsSynced(boolean success, String selectedId) {
        if (success) {
            PreferenceUtil.getInstance().setSelectedGroupId(selectedId);
        }
        if (getListener() != null) {
            getListener().onSyncGroupsDone();
        }
    }

    /**
     * Runs after the first cache rebuild in init, so the screen shows local data before the server
     * fetch and account refresh start.
     */
    private void refreshAll() {
        getGroups();
        sendUpdateAccounts();
    }

    private void clears() {
        if (norGroups != null) {
            norGroups.clear();
        }
        if (shopGroups != null) {
            shopGroups.clear();
        }
    }

    /**
     * Favourites are loaded before the maps are cleared and refilled so each cached group gets a
     * current favourite flag, and clearing first drops groups no longer in GroupDB.
     */
    private void reloadGroupCaches(Callback0 callback) {
        loadFavorites();
        clears();
        List<Group> groups = GroupDB.getInstance().gets();
        // Each cached entry is a clone, so later setChecked and setFavorite calls act on the
        // copies; a group whose clone fails is logged and left out of the caches.
        for (Group group : groups) {
            try {
                if (group.isShopType()) {
                    cacheShopGroup(group.clone());
                } else {
                    cacheNorGroup(group.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // The callback is posted to the main thread because this method runs on a background
        // thread.
        executeMainThread(() -> runCallback(callback));
    }

    /**
     * remote is the GroupDB count taken before the request was sent; a failed request returns
     * without notifying anyone.
     */
    private void onGroupsLoaded(int remote, int code, Object msg) {
        if (code != 0) {
            return;
        }
        boolean empty = GroupDB.getInstance().getCount() == 0;
        String selectedGroupId = getSelectedGroupId();
        // The stored selection is cleared when no groups remain or the selected group vanished
        // from GroupDB, so later lookups do not point at a removed group.
        if (empty || !GroupDB.getInstance().isExist(selectedGroupId)) {
            PreferenceUtil.getInstance().setSelectedGroupId("");
        }
        isChangedOicall();
        reloadGroupCachesAsync(() -> notifySyncDone(empty, remote));
    }

    /**
     * Each call appends four more sections; getSections only ever reads the first four.
     */
    private void initSections() {
        sections.add(new Section(getString(R.string.label_bookmark), 0, true));
        sections.add(new Section(getString(R.string.Invitation), 0, true));
        sections.add(new Section(getString(R.string.label_groups), 0, true));
        sections.add(new Section(getString(R.string.label_apt), 0, true));
    }

    /**
     * Attaches the current account's GroupUser row to the group when one exists; returns null when
     * GroupDB has no such group.
     */
    public Group getGroup(String groupId) {
        Group group = GroupDB.getInstance().get(groupId);
        if (group != null) {
            GroupUser groupUser = getGroupUser(groupId, MyAccount.getInstance().getId());
            if (groupUser != null) {
                group.group_user = groupUser;
            }
        }
        return group;
    }

    public GroupUser getGroupUser(String groupId, String accountId) {
        return GroupUserDB.getInstance().findByAccId(groupId, accountId);
    }

    public void syncGroups(Callback0 callback) {
        ApiClient.getInstance().getGroups(
                "",
                "",
                (code, msg) -> onSyncGroupsResult(callback, code, msg)
        );
    }

    /**
     * The agree flag decides in onGroupsSynced whether groupId becomes the stored selection; the
     * work runs on a background thread.
     */
    public void setAgreeResult(Intent intent) {
        if (intent == null) {
            return;
        }
        String groupId = getIntentStr(intent, "group_id");
        boolean isAgree = getIntentBoolean(intent, "agree");
        boolean reject = getIntentBoolean(intent, "reject");
        executeBackgroundThread(() -> applyAgreeResult(isAgree, groupId));
    }

    public Group getSelectedGroup() {
        return getGroup(getSelectedGroupId());
    }

    public boolean isSelectedGroup() {
        return !isEmpty(getSelectedGroupId());
    }

    public String getSelectedGroupId() {
        return PreferenceUtil.getInstance().getSelectedGroupId();
    }

    /**
     * Returns the same preference value as getSelectedGroupId.
     */
    public String getSelectedId() {
        return PreferenceUtil.getInstance().getSelectedGroupId();
    }

    public String getTabTag() {
        return PreferenceUtil.getInstance().getMainCurrentPositionTag();
    }

    /**
     * True only for a non-empty id that differs from the stored one; for example stored "a" with
     * selectId "b" gives true, and an empty selectId gives false.
     */
    public boolean isChangedGroup(String selectId) {
        if (isEmpty(selectId)) {
            return false;
        }
        return !isEmpty(selectId) && !selectId.equals(getSelectedId());
    }

    /**
     * Returns null when the extra is missing or is not a WIN_NAME.
     */
    public WIN_NAME getWindowName(Intent intent) {
        Serializable key = intent.getSerializableExtra("window_name");
        return key instanceof WIN_NAME ? (WIN_NAME) key : null;
    }

    /**
     * Any stored selected group overrides the intent's tab tag with "group_home".
     */
    public String getTabTag(Intent intent) {
        String tabTag = getIntentStr(intent, "tab_tag");
        return !isEmpty(getSelectedGroupId()) ? "group_home" : tabTag;
    }

    public boolean isEmptyGroups() {
        return !GroupDB.getInstance().isExist();
    }

    /**
     * Block order matches getSections: favourites, the invitation placeholder, normal groups, then
     * shop groups; a favourite group appears both in the bookmark block and again in its type
     * block.
     */
    public List<Group> getItems() {
        List<Group> groups = new ArrayList<>();
        groups.addAll(getFavoriteGroups());
        groups.addAll(getInvitationItems());
        groups.addAll(getGroupList());
        groups.addAll(getShopGroupList());
        return groups;
    }

    /**
     * Each group's checked and favourite flags are refreshed on every call before the list is
     * sorted.
     */
    public List<Group> getGroupList() {
        List<Group> groups = new ArrayList<>();
        Iterator iterator = norGroups.keySet().iterator();
        while (iterator.hasNext()) {
            Group group = norGroups.get(iterator.next());
            group.setChecked(group.equals(getSelectedId()));
            group.setFavorite(favoriteIds.contains(group._id));
            groups.add(group);
        }
        sortGroups(groups);
        return groups;
    }

    private List<Group> getShopGroupList() {
        List<Group> groups = new ArrayList<>();
        Iterator iterator = shopGroups.keySet().iterator();
        while (iterator.hasNext()) {
            Group group = shopGroups.get(iterator.next());
            group.setChecked(group.equals(getSelectedId()));
            group.setFavorite(favoriteIds.contains(group._id));
            groups.add(group);
        }
        sortGroups(groups);
        return groups;
    }

    /**
     * Yields at most one synthetic entry of type "inv" carrying only a name, added while the
     * invitation badge count is above zero.
     */
    private List<Group> getInvitationItems() {
        List<Group> invitationItems = new ArrayList<>();
        if (isInvitation()) {
            Group invitationGroup = new Group();
            invitationGroup.name = getString(R.string.msg_arrived_invitation);
            invitationGroup.type = "inv";
            invitationItems.add(invitationGroup);
        }
        return invitationItems;
    }

    /**
     * Positions are the start index of each block in getItems; for 2 favourites, an invitation, 3
     * normal and 1 shop group the headers land at 0, 2, 3 and 6, and a header whose block is empty
     * is left out.
     */
    public List<Section> getSections() {
        List<Section> sectionList = new ArrayList<>();
        int position = 0;
        if (hasFavorites()) {
            // setPosition mutates the shared Section objects held in sections, so each call
            // overwrites the positions from the previous one.
            sections.get(0).setPosition(position);
            sectionList.add(0, sections.get(0));
            position += getFavoriteGroups().size();
        }
        if (isInvitation()) {
            sections.get(1).setPosition(position);
            sectionList.add(sections.get(1));
            position++;
        }
        if (!norGroups.isEmpty()) {
            sections.get(2).setPosition(position);
            sectionList.add(sections.get(2));
            position += norGroups.size();
        }
        if (!shopGroups.isEmpty()) {
            sections.get(3).setPosition(position);
            sectionList.add(sections.get(3));
        }
        return sectionList;
    }

    /**
     * Each favourite id is looked up in the normal map first, then in the shop map; ids with no
     * cached group are skipped, and the returned entries are the same objects held in the maps.
     */
    private List<Group> getFavoriteGroups() {
        List<Group> invitationItems = new ArrayList<>();
        if (favoriteIds.isEmpty()) {
            return invitationItems;
        }
        Iterator iterator = favoriteIds.iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            Group copyObj = null;
            if (norGroups.containsKey(id) || shopGroups.containsKey(id)) {
                copyObj = norGroups.get(id);
                if (copyObj != null) {
                    invitationItems.add(copyObj);
                } else {
                    copyObj = shopGroups.get(id);
                    if (copyObj == null) {
                        continue;
                    }
                    invitationItems.add(copyObj);
                }
            }
        }
        sortGroups(invitationItems);
        return invitationItems;
    }

    /**
     * Uses Group's natural ordering.
     */
    private void sortGroups(List<Group> groups) {
        Collections.sort(groups);
    }

    private boolean hasFavorites() {
        return favoriteIds != null && !favoriteIds.isEmpty();
    }

    /**
     * Switches group when the intent carries a different non-empty group id or a force flag is set
     * in the intent or preferences; when only a force flag triggers it and no id is present, the
     * stored selection becomes empty.
     */
    public void onNewIntent(Intent intent) {
        String groupId = getGroupIdFromIntent(intent);
        String selectGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
        boolean forceChanged = getIntentBoolean(intent, "force_changed_group");
        if ((!isEmpty(groupId) && !selectGroupId.equals(groupId))
                || forceChanged
                || PreferenceUtil.getInstance().isForceChangedGroup()) {
            PreferenceUtil.getInstance().setSelectedGroupId(groupId);
            // The preference force flag is consumed here so it triggers one switch only.
            PreferenceUtil.getInstance().setForceChangedGroup(false);
            if (getListener() != null) {
                getListener().onChangedGroup(intent);
            }
        } else {
            // Same group and no force flag: only the child tab is updated.
            if (getListener() != null) {
                getListener().onSelectedChildTab(intent);
            }
        }
    }

    /**
     * Order matters: the selection is stored and sections are built before onInitDone, and caches
     * are rebuilt before refreshAll starts the server fetch.
     */
    @Override
    public void init(Intent intent) {
        super.init(intent);
        String groupId = getGroupIdFromIntent(intent);
        // Read before any search so findUnagreedGroup can give join-related groups priority on the
        // first pass.
        joinPending = getIntentBoolean(intent, "is_join");
        String selectGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
        if ((!isEmpty(groupId) && !selectGroupId.equals(groupId))) {
            PreferenceUtil.getInstance().setSelectedGroupId(groupId);
        }
        PreferenceUtil.getInstance().setForceChangedGroup(false);
        initSections();
        if (getListener() != null) {
            getListener().onInitDone();
        }
        reloadGroupCachesAsync(this::refreshAll);
    }

    /**
     * For an apartment payload of the noti-talk kind the payload creator id is used as the group
     * id; otherwise the "group_id" extra is used.
     */
    private String getGroupIdFromIntent(Intent intent) {
        Bundle bundleExtra = intent.getBundleExtra("payload");
        if (bundleExtra != null) {
            Payload payload = new Payload(bundleExtra);
            if (payload.isApt() && payload.isNotiTalk()) {
                return payload.getCreatorId();
            }
        }
        return getIntentStr(intent, "group_id");
    }

    @Override
    public void saveInstanceState(Bundle bundle) {
        super.saveInstanceState(bundle);
    }

    @Override
    public void restoreInstanceState(Bundle bundle) {
        super.restoreInstanceState(bundle);
    }

    /**
     * Setting the verify flag makes the next notifyRegistered run a version check.
     */
    @Override
    public void uninit() {
        PreferenceUtil.getInstance().setVerifyCheck(true);
        super.uninit();
    }

    private boolean isInvitation() {
        return BadgeManager.getInstance().getGroupInvCount() > 0;
    }

    /**
     * Counts the invitation placeholder as an entry; for example 1 group plus a pending invitation
     * gives 2 and shows the popup.
     */
    public boolean isGroupListPopupVisible() {
        return getGroupCount() + (isInvitation() ? 1 : 0) >= 2;
    }

    /**
     * Replaces the set instead of mutating it, so readers holding the old set are not disturbed
     * mid-iteration.
     */
    private void loadFavorites() {
        List<String> groupIds = GroupDB.getInstance().getFavorites();
        favoriteIds = new HashSet<>(groupIds);
    }

    private void clearFavorites() {
        if (favoriteIds == null) {
            return;
        }
        favoriteIds.clear();
    }

    /**
     * Toggles based on the passed group's current flag and updates both GroupDB and favoriteIds;
     * the group's own flag is not changed here, and getGroupList re-stamps it on the next call.
     */
    public void setFavorite(Group group) {
        if (group == null) {
            return;
        }
        boolean isAdd = !group.isFavorite();
        if (isAdd) {
            GroupDB.getInstance().addFavorite(group._id);
            favoriteIds.add(group._id);
        } else {
            GroupDB.getInstance().deleteFavorite(group._id);
            favoriteIds.remove(group._id);
        }
        if (getListener() == null) {
            return;
        }
        getListener().onFavoriteDone(isAdd);
    }

    public void sendUpdateAccounts() {
        executeBackgroundThread(MainModel::updateAccounts);
    }

    /**
     * False whenever the scanned shop code is missing or lacks a name or id.
     */
    public boolean isNorGroup() {
        return !isEmptyShopCode() && Group.isNorType(shopCode.getType());
    }

    public boolean isNorType(String groupId) {
        Group group = getGroup(groupId);
        return group != null && group.isNorType();
    }

    public boolean isAgree(String groupId) {
        return GroupDB.getInstance().isAgree(groupId);
    }

    public boolean isDeptAdmin(Group group) {
        return group != null && group.isDepartmentAdamin();
    }

    public boolean isPlus(Group group) {
        return group != null && group.isPlus();
    }

    public boolean isDept() {
        ShopCode shopCode = this.shopCode;
        return shopCode != null && shopCode.isDepartment();
    }

    public boolean isAdmin(Group group) {
        return group != null && group.isAdmin();
    }

    public boolean isGuest(Group group) {
        return group != null && group.isGuest();
    }

    /**
     * A null group gives -1 from getUserPolicyShownOrg, so only an explicit 0 policy counts.
     */
    public boolean isCanNotSee(Group group) {
        return getUserPolicyShownOrg(group) == 0;
    }

    /**
     * Also true for a null group, since neither admin check passes.
     */
    public boolean isReadOnly(Group group) {
        return !isAdmin(group) && !isDeptAdmin(group);
    }

    /**
     * Admins see the popup when ArticleDB has boards for the group; everyone else, including a
     * null group, depends on BoardData being non-empty.
     */
    public boolean isBoardSelectPopupVisible(Group group) {
        return isAdmin(group) ? ArticleDB.getInstance().isExistBoard(group._id) : !BoardData.getInstance().isEmpty();
    }

    /**
     * A board with an empty id is labelled as the free board; with no selection the select id
     * becomes "", so a board whose id is an empty string is shown as selected.
     */
    public List<LBItem> getBoardItems() {
        List<LBItem> items = new ArrayList<>();
        List<BoardItem> boardItems = BoardData.getInstance().getItems();
        String selectId = BoardData.getInstance().getSelectId();
        if (selectId == null) {
            selectId = "";
        }
        for (BoardItem item : boardItems) {
            items.add(new LBItem(isEmpty(item._id) ? getString(R.string.label_free_board) : item.name, item, selectId.equals(item._id)));
        }
        return items;
    }

    /**
     * Shown only while no category is selected; with normal categories in use any category is
     * enough, otherwise more than one is needed.
     */
    public boolean isCategorySelectPopupVisible(Group group) {
        boolean isUseNor = !isNotUseNorCategory(group);
        if (isUseNor) {
            return !CategoryData.getInstance().isEmpty() && CategoryData.getInstance().getSelectId() == null;
        } else {
            return CategoryData.getInstance().getCount() > 1 && CategoryData.getInstance().getSelectId() == null;
        }
    }

    public boolean isNotUseNorCategory(Group group) {
        return group != null && group.isNotUseNorCategory();
    }

    /**
     * Same labelling rule as getBoardItems: an unnamed category gets the general label and a null
     * select id is treated as "".
     */
    public List<LBItem> getCategoryItems(Group group) {
        List<LBItem> items = new ArrayList<>();
        List<Category> categories = CategoryData.getInstance().getCategories(isNotUseNorCategory(group), false);
        String selectId = CategoryData.getInstance().getSelectId();
        if (selectId == null) {
            selectId = "";
        }
        for (Category category : categories) {
            items.add(new LBItem(isEmpty(category.name) ? getString(R.string.label_category_general) : category.name, category, selectId.equals(category._id)));
        }
        return items;
    }

    public void getBadges() {
        BadgesWorker.getInstance().getBadges((success, totalCount) -> onBadgesResult(success, totalCount));
    }

    /**
     * Failures are ignored; success is reported on the main thread.
     */
    private void onBadgesResult(boolean success, int totalCount) {
        if (!success) {
            return;
        }
        executeMainThread(this::notifyBadgesDone);
    }

    public int getGroupCount() {
        return GroupDB.getInstance().getCount();
    }

    public int getNorGroupCount() {
        return GroupDB.getInstance().getNorGroupCount(false, "yes");
    }

    public boolean isNewsVisible() {
        return GroupDB.getInstance().isExistNorGroup(false, "yes");
    }

    private void notifyVerifyDone(int op) {
        if (getListener() != null) {
            getListener().onVerifyDone(op);
        }
    }

    /**
     * A Group goes to onGroupRegist and an invitation log to onGroupInvitationLog, while null or
     * any other type notifies nothing; the version check runs afterwards whenever the verify
     * preference is set.
     */
    private void notifyRegistered(Object found) {
        if (getListener() != null) {
            if (found instanceof Group) {
                getListener().onGroupRegist((Group) found);
            } else if (found instanceof GroupInvitationLog) {
                getListener().onGroupInvitationLog((GroupInvitationLog) found);
            }
        }
        if (PreferenceUtil.getInstance().isVerifyCheck()) {
            checkVerify(result -> notifyVerifyDone(result));
        }
    }

    private void notifyRegisteredOnMain(int code, Object found) {
        executeMainThread(() -> notifyRegistered(found));
    }

    private void findUnagreedGroupAsync(Callback2 callback) {
        executeBackgroundThread(() -> findUnagreedGroup(callback));
    }

    /**
     * Priority while joinPending: the first unagreed unregistered shop parking group, then the
     * first unagreed apartment group. After that the flag is always cleared, and the first pending
     * invitation log wins, else the first unagreed normal-type group, else null. The reported code
     * is always 0.
     */
    private void findUnagreedGroup(Callback2 callback) {
        if (joinPending) {
            List<Group> joinGroups = GroupDB.getInstance().getNotRegistShopParkings();
            for (int i = 0; i < joinGroups.size(); i++) {
                Group group = joinGroups.get(i);
                if (group != null && !group.isAgree()) {
                    joinPending = false;
                    if (callback != null) {
                        callback.onDone(0, group);
                    }
                    return;
                }
            }
        }
        List<Group> groupList = GroupDB.getInstance().gets();
        if (joinPending) {
            for (int i = 0; i < groupList.size(); i++) {
                Group group = groupList.get(i);
                if (group != null && group.isApartment() && !group.isAgree()) {
                    joinPending = false;
                    if (callback != null) {
                        callback.onDone(0, group);
                    }
                    return;
                }
            }
        }
        joinPending = false;
        List<GroupInvitationLog> groupInvitationLogs = GroupDB.getInstance().getGroupInvitationLogs();
        if (!groupInvitationLogs.isEmpty()) {
            joinPending = false;
            if (callback != null) {
                callback.onDone(0, groupInvitationLogs.get(0));
            }
        } else {
            for (int i = 0; i < groupList.size(); i++) {
                Group group = groupList.get(i);
                if (group.isNorType() && !group.isAgree()) {
                    if (callback != null) {
                        callback.onDone(0, group);
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onDone(0, null);
            }
        }
    }

    /**
     * The condition reduces to empty or remote == 0: for example 0 groups before and 3 after gives
     * onRefresh, while 3 before and 3 after gives onSyncDone; the unagreed-group search follows in
     * both cases.
     */
    private void notifySyncDone(boolean empty, int remote) {
        if ((empty || (remote == 0 && !empty))) {
            if (getListener() != null) {
                getListener().onRefresh();
            }
        } else {
            if (getListener() != null) {
                getListener().onSyncDone();
            }
        }
        findUnagreedGroupAsync((code, found) -> notifyRegisteredOnMain(code, found));
    }

    private void applyAgreeResult(boolean isAgree, String groupId) {
        reloadGroupCachesAsync(() -> onGroupsSynced(isAgree, groupId));
    }

    private void reloadGroupCachesAsync(Callback0 callback) {
        executeBackgroundThread(() -> reloadGroupCaches(callback));
    }

    private void notifyBadgesDone() {
        if (getListener() != null) {
            getListener().onBadgesDone();
        }
    }

    /**
     * With the select-all preference and a non-empty representative list, counts representative
     * ids that match oicall-enabled groups. Otherwise returns the enabled-group count plus one
     * when select-all is off, so 3 enabled groups without select-all give 4; a null map gives 0.
     */
    public int getOicallRepresentativeCount() {
        List<String> oicalls = OicallDB.getInstance().getOicallRepresentative();
        boolean isAll = PreferenceUtil.getInstance().isOicallRepresentativeSelection();
        Map<String, Group> oicallEnableds = GroupDB.getInstance().getOicallEnableds();
        int count = 0;
        if (isAll && oicalls != null && !oicalls.isEmpty()) {
            for (String groupId : oicalls) {
                Group group = oicallEnableds.get(groupId);
                if (group == null) {
                    continue;
                }
                count++;
            }
            return count;
        }
        return oicallEnableds != null ? oicallEnableds.size() + (isAll ? 0 : 1) : count;
    }

    public String getOicallRepresentativeGroupId() {
        List<String> oicalls = OicallDB.getInstance().getOicallRepresentative();
        return oicalls == null || oicalls.isEmpty() ? "" : oicalls.get(0);
    }

    /**
     * Uses the first representative group: a simple unagreed group opens AGREE, a registered phone
     * number opens the last shown screen (contacts or phone), and anything else opens GUIDE; null
     * when there is no list or group.
     */
    public WIN_NAME getOicallRepresentativeWinName() {
        List<String> oicalls = OicallDB.getInstance().getOicallRepresentative();
        if (oicalls == null || oicalls.isEmpty()) {
            return null;
        } else {
            Group group = GroupDB.getInstance().get(oicalls.get(0));
            if (group == null) {
                return null;
            } else if (group.isSimple() && !group.isAgree()) {
                return WIN_NAME.AGREE;
            } else if (OicallDB.getInstance().isExistRegPhoneNumber(group._id)) {
                String lastDisplay = OicallDB.getInstance().getLastDisplay(group._id);
                if (lastDisplay.equals("OiphoneContactsActivity")) {
                    return WIN_NAME.OI_CONTACT;
                }
                return WIN_NAME.OI_PHONE;
            } else {
                return WIN_NAME.GUIDE;
            }
        }
    }

    /**
     * Any last display other than the contacts activity name maps to OI_PHONE.
     */
    public WIN_NAME getOicallWinName(String groupId) {
        String lastDisplay = OicallDB.getInstance().getLastDisplay(groupId);
        if (lastDisplay.equals("OiphoneContactsActivity")) {
            return WIN_NAME.OI_CONTACT;
        }
        return WIN_NAME.OI_PHONE;
    }

    public boolean isOicallEnable() {
        return PreferenceUtil.getInstance().isOicall();
    }

    public boolean isNoRegisterSenders(String groupId) {
        return !DBManager.getInstance().isExistOiCallRegCheck(groupId);
    }

    public boolean isLiveChat(Intent intent) {
        return intent != null && intent.getBooleanExtra("live_chat", false);
    }

    /**
     * False for a null intent or a missing list; one checked contact, or none, counts as single.
     */
    public boolean isSingleChat(Intent intent) {
        List contacts = intent != null ? (List) intent.getSerializableExtra("checked_contacts") : null;
        return contacts != null && contacts.size() < 2;
    }

    public String getUrl(String shopCode) {
        StringBuilder builder = new StringBuilder();
        if (!shopCode.startsWith("http://") && !shopCode.startsWith("https://")) {
            builder.append("http://");
        }
        builder.append(shopCode);
        return builder.toString();
    }

    public boolean isDriverEnabled() {
        return MyAccount.getInstance().isDriverEnabled();
    }

    public void driverRequest(Start start) {
        requestOidriver(start);
    }

    public void requestOidriver(Start start) {
        ApiClient.getInstance().postOidriverRequest(getOidriverAreaName(), start,
                (code, msg) -> onOidriverResult(code, msg)
        );
    }

    /**
     * Null when no area is stored or its name is empty.
     */
    private String getOidriverAreaName() {
        OidriverArea oidriverArea = OidriverDB.getInstance().getOidriverArea();
        return oidriverArea != null && !isEmpty(oidriverArea.name) ? oidriverArea.name : null;
    }

    /**
     * Returns the first phone flagged as default, formatted as a national number for the SIM's
     * region; "" when there is no driver record or default phone.
     */
    public String getDefaultDriverPhone() {
        Oidriver oidriver = OidriverDB.getInstance().getOidriver(MyAccount.getInstance().getId());
        if (oidriver != null) {
            List<DriverPhone> driverPhones = oidriver.driver_phone;
            if (driverPhones != null && !driverPhones.isEmpty()) {
                for (DriverPhone driverPhone : oidriver.driver_phone) {
                    if (driverPhone.is_default) {
                        return PhoneNumberUtils.formattedNationalPhoneNumber(driverPhone.e164, DeviceUtil.getSimRegionCode(getAppContext()));
                    }
                }
            }
        }
        return "";
    }

    public boolean isRegisteredOicall(String gid) {
        return OicallDB.getInstance().isExistRegPhoneNumber(gid);
    }

    /**
     * Aligns the oicall preference with whether any oicall group exists and reports whether the
     * stored value flipped.
     */
    public boolean isChangedOicall() {
        int count = GroupDB.getInstance().getOicallCount();
        boolean isEnable = count > 0;
        boolean isChanged = PreferenceUtil.getInstance().isOicall() != isEnable;
        if (isChanged) {
            PreferenceUtil.getInstance().setOicall(isEnable);
        }
        return isChanged;
    }

    public String getGroupId(Intent intent) {
        return getIntentStr(intent, "group_id");
    }

    public void getGroupSenders(String groupId, Callback1 callback) {
        ApiClient.getInstance().getGroupSenders(groupId, (code, msg) -> relaySendersDone(callback, code, msg));
    }

    /**
     * -1 marks a null group, distinct from a real policy value.
     */
    public int getUserPolicyShownOrg(Group group) {
        return group != null ? group.getUserPolicyShownOrg() : -1;
    }

    public boolean isOwnDepartments(Group shopCode) {
        return DepartmentDB.getInstance().isOwnDepartments(shopCode._id);
    }

    public boolean isEmptyShopCode() {
        return shopCode == null || Utils.isEmpty(shopCode.name) || Utils.isEmpty(shopCode.getId());
    }

    public boolean isEtc0() {
        ShopCode shopCode = this.shopCode;
        return shopCode != null && shopCode.isEtc0();
    }

    /**
     * Always returns an empty string, so findSingleRoomId always searches with an empty group id.
     */
    public String getGroupId() {
        return "";
    }

    public void checkDownloadFile(_File file) {
        executeBackgroundThread(() -> findLocalFile(file));
    }

    /**
     * A download record whose file is gone from disk is deleted, so the next call goes to the
     * download path; the result is delivered on the main thread.
     */
    private void findLocalFile(_File file) {
        File localFile = null;
        boolean exist = false;
        String filePath = "";
        _File item = DBManager.getInstance().getDownloadItem("", file._id);
        if (item != null && item._id != null && item._id.equals(file._id)) {
            filePath = item.getPath();
            exist = FileUtil.isExistDownFile(filePath);
            if (!exist) {
                DBManager.getInstance().deleteDownloadFile(file._id);
            }
        }
        if (exist) {
            localFile = new File(filePath);
        }
        final File finalFile = localFile;
        executeMainThread(() -> notifyFileResult(finalFile, file));
    }

    /**
     * A found file is opened with its MIME type; otherwise the listener decides between starting
     * and waiting, using whether the file is already downloading.
     */
    private void notifyFileResult(File localFile, _File file) {
        if (getListener() == null) {
            return;
        }
        if (localFile != null) {
            getListener().onFindFile(localFile, FileUtil.getMimeType(localFile));
        } else {
            getListener().onDownloadFile(file, FileDownloader.isDownloading(file._id));
        }
    }

    /**
     * Only onUpdate reaches the callback; version-check errors are ignored, so the callback may
     * never run.
     */
    public void checkVerify(Callback1 callback) {
        Version.with(getAppContext()).setOnVersionListener(new OnVersionListener() {
            @Override
            public void onUpdate(int state) {
                if (callback != null) {
                    callback.onDone(state);
                }
            }

            @Override
            public void onError(int result) {
            }
        }).checking();
    }

    /**
     * The count is captured before the request so onGroupsLoaded can tell an initially empty list
     * from a refresh.
     */
    public void getGroups() {
        int beforeCount = GroupDB.getInstance().getCount();
        ApiClient.getInstance().getGroups(
                "",
                "",
                (code, msg) -> onGroupsLoaded(beforeCount, code, msg)
        );
    }

    /**
     * Looks up the invitation's group code together with the current account's E.164 number.
     */
    public void getShopCodeByCode(GroupInvitationLog apt) {
        ApiClient.getInstance().getShopCode(
                apt.group_code,
                MyAccount.getInstance().getMobiE164(),
                "",
                (code, msg) -> onShopCodeResult(apt, code, msg)
        );
    }

    /**
     * With no listener nothing happens, not even the invitation deletion. Error -3 deletes the
     * invitation before reporting, and other errors are reported directly. A group already joined
     * or an invalid code also deletes the invitation, and only a usable new code reaches
     * onQRCodeDone with the last scanned code.
     */
    private void onShopCodeResult(GroupInvitationLog apt, int code, Object msg) {
        if (getListener() == null) {
            return;
        }
        if (code != 0) {
            int result = (msg != null ? (int) msg : -1);
            if (result == -3) {
                deleteAptInvitation(apt.group_id, apt._id, (responseCode) -> notifyError(result, responseCode));
            } else {
                getListener().onError(result);
            }
        } else {
            ShopCode shopCode = msg != null ? (ShopCode) msg : null;
            if (isAlreadyJoinedGroup(shopCode)) {
                deleteAptInvitation(apt.group_id, apt._id, (codeResult) -> notifyShopCodeError(shopCode, codeResult));
                return;
            }
            if (isInvalidShopCode(shopCode)) {
                deleteAptInvitation(apt.group_id, apt._id, (codeResult) -> notifyJoinFailed(codeResult));
                return;
            }
            getListener().onQRCodeDone(shopCode, this.code, apt.account_id, apt._id);
        }
    }

    /**
     * A code with an id reports -100017 with the group name; otherwise the error depends on
     * whether the type is a shop type.
     */
    private void notifyShopCodeError(ShopCode shopCode, int code) {
        if (getListener() == null) {
            return;
        }
        if (shopCode != null && !Utils.isEmpty(shopCode.getId())) {
            getListener().onError(-100017, shopCode.getName());
        } else {
            getListener().onError(Group.isShopType(shopCode.getType()) ? -100079 : -100021);
        }
    }

    /**
     * The deletion result code is ignored; the original error is reported.
     */
    private void notifyError(int error, int code) {
        if (getListener() == null) {
            return;
        }
        getListener().onError(error);
    }

    private void notifyJoinFailed(int code) {
        if (getListener() != null) {
            getListener().onError(-100016);
        }
    }

    private boolean isInvalidShopCode(ShopCode shopCode) {
        return shopCode == null || Utils.isEmpty(shopCode.getId());
    }

    /**
     * An empty invitation id skips the API call and reports 0 at once.
     */
    public void deleteAptInvitation(String groupId, String aptId, Callback1 callback) {
        if (isEmpty(aptId)) {
            if (callback != null) {
                callback.onDone(0);
            }
            return;
        }
        ApiClient.getInstance().deleteAptInvite(
                groupId,
                aptId,
                false,
                (code, msg) -> relayInviteDone(callback, code, msg)
        );
    }

    public void deleteRequestJoin(String groupId) {
        ApiClient.getInstance().deleteRequestJoin(
                groupId,
                (code, msg) -> onDeleteRequestResult(code, msg)
        );
    }

    /**
     * The original URL is preview_url, falling back to the first link found in the body. Only
     * CONTENT_COPY with an empty body returns -100087; every other case returns 0, including menus
     * that copy nothing.
     */
    public int copy(MENU_ID menu, Board board) {
        String type;
        if (board instanceof Notice) {
            type = "n";
        } else if (board instanceof Timeline) {
            type = "t";
        } else {
            type = "";
        }
        String data = "";
        if (board.content != null && !isEmpty(board.content.body)) {
            data = board.content.body;
        }
        String url = board.preview_url;
        if (isEmpty(url) && !isEmpty(data)) {
            url = LinkEnabledTextViewV2.findUrl(data);
        }
        if (MENU_ID.ORG_URL_COPY.equals(menu)) {
            Utils.copyToClipboard(getAppContext(), url);
        } else if (MENU_ID.URL_COPY.equals(menu)) {
            // The share link is the share base, the type letter, a slash and the board id; for a
            // Notice with id "42" the suffix is "n/42".
            Utils.copyToClipboard(getAppContext(), Config.getShareUrl() + type + "/" + board._id);
        } else if (MENU_ID.CONTENT_COPY.equals(menu)) {
            if (isEmpty(data)) {
                return -100087;
            }
            Utils.copyToClipboard(getAppContext(), data);
        }
        return 0;
    }

    /**
     * ORG_URL_SHARE returns the original URL; every other menu gets the share link built as in
     * copy.
     */
    public String shareText(MENU_ID menu, Board board) {
        String type;
        if (board instanceof Notice) {
            type = "n";
        } else if (board instanceof Timeline) {
            type = "t";
        } else {
            type = "";
        }
        String data = "";
        if (board.content != null && !isEmpty(board.content.body)) {
            data = board.content.body;
        }
        String url = board.preview_url;
        if (isEmpty(url) && !isEmpty(data)) {
            url = LinkEnabledTextViewV2.findUrl(data);
        }
        if (MENU_ID.ORG_URL_SHARE.equals(menu)) {
            return url;
        } else {
            return Config.getShareUrl() + type + "/" + board._id;
        }
    }

    public String findSingleRoomId(String accid) {
        return ChatroomDB.getInstance().findSingleRoomId(getGroupId(), accid);
    }

    public List<String> getAddChatMemberIds(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Both member-id getters read the same "ids" extra.
        return intent.getStringArrayListExtra("ids");
    }

    public List<String> getAddGroupChatMemberIds(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringArrayListExtra("ids");
    }

    /**
     * Department admins are checked against the department-admin permission, everyone else against
     * the user permission; a missing permission block counts as schedule 0 and returns true, while
     * a null group returns false.
     */
    public boolean isWritePrivacyScheduleOnly(Group group) {
        if (isDeptAdmin(group)) {
            return group != null && (group.permission == null || group.permission.department_admin == null
                    || group.permission.department_admin.schedule == 0);
        }
        return group != null && (group.permission == null || group.permission.user == null || group.permission.user.schedule == 0);
    }

    public boolean isDisableLiveChat(Group group) {
        return group != null && group.ui != null && group.ui.disable_live_chat;
    }

    public List<LBItem> getSharedMenuItems(Board board) {
        List<LBItem> menuItems = new ArrayList<>();
        String content = "";
        if (board.content != null && !isEmpty(board.content.body)) {
            content = board.content.body;
        }
        String url = board.preview_url;
        if (isEmpty(url) && !isEmpty(content)) {
            url = LinkEnabledTextViewV2.findUrl(content);
        }
        boolean isEmptyURL = isEmpty(url);
        // The string arrays are mapped by position, so share_item_list needs at least 3 entries
        // and original_url_share_item_list at least 5, in the order the menu ids are added below.
        String[] values = getAppContext().getResources().getStringArray(isEmptyURL
                ? R.array.share_item_list : R.array.original_url_share_item_list);
        if (isEmptyURL) {
            menuItems.add(new LBItem<MENU_ID>(values[0], MENU_ID.URL_COPY));
            menuItems.add(new LBItem<MENU_ID>(values[1], MENU_ID.CONTENT_COPY));
            menuItems.add(new LBItem<MENU_ID>(values[2], MENU_ID.URL_SHARE));
        } else {
            menuItems.add(new LBItem<MENU_ID>(values[0], MENU_ID.ORG_URL_COPY));
            menuItems.add(new LBItem<MENU_ID>(values[1], MENU_ID.URL_COPY));
            menuItems.add(new LBItem<MENU_ID>(values[2], MENU_ID.CONTENT_COPY));
            menuItems.add(new LBItem<MENU_ID>(values[3], MENU_ID.ORG_URL_SHARE));
            menuItems.add(new LBItem<MENU_ID>(values[4], MENU_ID.URL_SHARE));
        }
        return menuItems;
    }

    /**
     * A null intent resets all three fields; extra data that is not a ShopCode leaves the previous
     * shopCode in place, while code and inviter are always overwritten.
     */
    public void setQrScanResult(Intent intent) {
        if (intent == null) {
            shopCode = null;
            code = "";
            inviter = null;
            return;
        }
        Serializable data = intent.getSerializableExtra("data");
        if (data instanceof ShopCode) {
            shopCode = (ShopCode) data;
        }
        code = intent.getStringExtra("code");
        inviter = intent.getStringExtra("inviter");
    }

    /**
     * Empty ids are ignored, and an id is stored only when GroupDB reports it as a normal or
     * apartment group.
     */
    public void setSelectedGroupId(String groupId) {
        if (isEmpty(groupId)) {
            return;
        }
        if (GroupDB.getInstance().isNorOrApt(groupId)) {
            PreferenceUtil.getInstance().setSelectedGroupId(groupId);
        }
    }
}
