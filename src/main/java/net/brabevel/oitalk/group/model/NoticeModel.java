/*
 * Keeps an in-memory cache of one group's notices and reports progress to the BaseModel listener.
 * The cache is filled from the local ArticleDB on background threads and merged with server
 * results fetched through ApiClient. Initialization is a fixed chain: DB load, then categories,
 * then department names unless the group is plus, then a server notice sync, and only then
 * endInit. User actions such as like, delete, important flag and sharing call the server, then
 * resync notices before notifying the listener. Every query is filtered by the group, the party,
 * the selected category in CategoryData and the current keyword.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.PartyDB;
import net.brabevel.oitalk.database.SyncDateDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.presenter.NoticeContract;

public class NoticeModel extends BaseModel<NoticeContract.OnNoticeListener>
{
    /**
     * Used when no bundle is given or it lacks group_id; onReceiver falls back to the same value
     * for payload-less intents, so those match only a model left on this default.
     */
    private String groupId = "000000010000010001000000";
    private String partyId = "";
    /**
     * Keyed by notice _id. Background-thread lambdas (reloadAllFromDb, loadMoreFromDbResult,
     * loadByCategory, searchInDb) write it while main-thread code reads it, hence the concurrent
     * map.
     */
    private Map<String, Notice> notices = new ConcurrentHashMap<>();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * model; it carries the delayed keyword search.
     */
    private Handler handler = new Handler();
    /**
     * Stays null under the one-argument constructor until setKeyword is called; the bundle
     * constructor sets it to empty.
     */
    private String keyword;

    public NoticeModel(Context context)
    {
        super(context);
    }

    /**
     * Missing bundle keys fall back to the field defaults; a null bundle leaves both ids
     * untouched.
     */
    public NoticeModel(Context context, Bundle bundle)
    {
        super(context);
        if (bundle != null) {
            groupId = bundle.getString("group_id", "000000010000010001000000");
            partyId = bundle.getString("party_id", "");
        }
        keyword = "";
    }

    public void clearBadges(final Callbacks.Callback1 callback)
    {
        // Clears badges for the current account on this group; the outcome is handled by
        // onClearBadgesResult.
        ApiClient.getInstance().clearBadges(MyAccount.getInstance().getId(), getGroupId(), "", "gn", (int result, Object object) -> onClearBadgesResult(callback, result, object));
    }

    private void onClearBadgesResult(final Callbacks.Callback1 callback, int result, Object object)
    {
        // Failures are dropped silently, so neither the callback nor the listener hears about
        // them.
        if (result != 0) {
            return;
        }
        // A supplied callback replaces the listener notification; syncNotices passes null, so that
        // path reaches onClearBadgesDone.
        if (callback != null) {
            callback.onDone(result);
        } else {
            if (getListener() != null) {
                getListener().onClearBadgesDone();
            }
        }
    }

    public void delete(String docId)
    {
        ApiClient.getInstance().deleteNotice(groupId, docId, (int result, Object object) -> onDeleteResult(result, object));
    }

    private void onDeleteResult(int result, Object object)
    {
        if (result != 0) {
            // The error object carries the server code. Only -8 is passed through; any other code,
            // or a missing object (read as -1), becomes -100085. For example, -3 is reported as
            // -100085.
            int code = (object != null)?(int)object:-1;
            if (code != -8) {
                code = -100085;
            }
            if (getListener() != null) {
                getListener().onError(code);
            }
            return;
        }
        // On success the notices are resynced, so the server's deleted flag removes the entry from
        // the cache before onDeleteDone fires.
        loadNotices(() -> onDeleteDone2());
    }

    private void onDeleteDone2()
    {
        if (getListener() != null) {
            getListener().onDeleteDone();
        }
    }

    public List<Category> getCategories(boolean all)
    {
        return CategoryData.getInstance().getCategories(all, isCategoryHidden());
    }

    public Group getGroup()
    {
        // An empty group id returns null without touching GroupDB.
        return !isEmpty(groupId)?GroupDB.getInstance().get(groupId):null;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public int getImportantNoticeCount()
    {
        // Applies the same filters as the list queries (party, selected category, keyword,
        // category-hidden flag), so the count matches what the list shows.
        return ArticleDB.getInstance().getImportantNoticeCount(groupId, partyId, CategoryData.getInstance().getSelectId(), getKeyword(), isCategoryHidden());
    }

    public Notice getImportantNoticeRecent()
    {
        return ArticleDB.getInstance().getImportantNoticeRecent(groupId, partyId, CategoryData.getInstance().getSelectId(), getKeyword(), isCategoryHidden());
    }

    /**
     * Returns null for a docId that is not cached. Menu strings are picked by index: 0/1 important
     * on/off, 2 copy, 3/4 share/unshare, 5 modify, 6 delete. For example, an author viewing an
     * opened, non-secure notice in a group that allows open articles gets important toggle, copy,
     * unshare, modify and delete; a non-author admin gets only the important toggle and delete.
     */
    public List<LBItem> getMenuListItems(String docId)
    {
        Notice notice = notices.get(docId);
        if (notice == null) {
            return null;
        }
        Group group = getGroup();
        String [] menus = getAppContext().getResources().getStringArray(R.array.important_notice_item_list);
        boolean admin = group != null && group.isAdmin();
        boolean deptAdmin = group != null && group.isDepartmentAdamin();
        boolean self = MyAccount.getInstance().isSelf(notice.creator_id);
        boolean important = !isEmpty(notice.important_dt);
        // Uses the same test as isSec: a sec object with a non-empty type.
        boolean secureNotice = (notice.sec != null && !isEmpty(notice.sec.type))?true:false;
        List<LBItem> items = new ArrayList<>();
        if (admin || deptAdmin || self) {
            items.add(new LBItem(menus[important?1:0], important?MENU_ID.IMPORTANT_UNREGISTER:MENU_ID.IMPORTANT_REGISTER));
        }
        if (self) {
            if (!secureNotice) {
                items.add(new LBItem(menus[2], MENU_ID.COPY));
                // With no group found, the share item is still offered.
                if (group == null || !group.isNotUseOpenArticle()) {
                    items.add(new LBItem(menus[notice.opened?4:3], notice.opened?MENU_ID.UNSHARED:MENU_ID.SHARED));
                }
            }
            items.add(new LBItem(menus[5], MENU_ID.MODIFY));
            items.add(new LBItem<>(menus[6], MENU_ID.DELETE));
        } else if (admin || deptAdmin) {
            items.add(new LBItem<>(menus[6], MENU_ID.DELETE));
        }
        return items;
    }

    public String getMobiKey()
    {
        return DeviceUtil.getMobiKey(getAppContext());
    }

    /**
     * Builds a new list on each call, skipping deleted entries and sorting by Notice's natural
     * ordering; the sort is skipped for zero or one item.
     */
    public List<Notice> getNotices()
    {
        List<Notice> noticeList = new ArrayList();
        Set<String> keys = notices.keySet();
        for (String key : keys) {
            Notice notice = notices.get(key);
            if (notice.deleted) {
                continue;
            }
            noticeList.add(notice);
        }
        if (noticeList.size() > 1) {
            sortNotices(noticeList);
        }
        return noticeList;
    }

    public String getPhoneNumberE164()
    {
        return DeviceUtil.getPhoneNumberE164(App.getPhoneNumber(), DeviceUtil.getNation(getAppContext()));
    }

    /**
     * Produces at most one section: a header for the most recent important notice carrying the
     * important count. With count 3 and a recent notice, the result is one section with 3L; with
     * count 0 or no notice, the list is empty.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections(int count)
    {
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        if (count > 0){
            Notice notice = getImportantNoticeRecent();
            if (notice != null) {
                String category = "";
                // The category label is shown only when categories exist and none is selected (the
                // all view); an unnamed category falls back to the normal-category label.
                if (!CategoryData.getInstance().isEmpty() && CategoryData.getInstance().getSelectId() == null) {
                    category = CategoryData.getInstance().getCategoryName(notice.category_id);
                    category = (isEmpty(category))?getString(R.string.label_category_normal):category;
                }
                sections.add(new SectionedRecyclerViewAdapter.Section(category, notice, 0, (long)count));
            }
        }
        return sections;
    }

    public String getSelectedCategoryId()
    {
        return CategoryData.getInstance().getSelectId();
    }

    public int getTabSelectIndex(List<Category> categories)
    {
        return CategoryData.getInstance().getSelectIndex(categories);
    }

    /**
     * Keeps the order of targetDepts and drops ids unknown to DepartmentDB; an id listed twice is
     * added twice.
     */
    public List<Department> getTargetDepts(List<String> targetDepts)
    {
        Map<String, Department> departmentMap = DepartmentDB.getInstance().getDepartmentNames(groupId);
        List<Department> departments = new ArrayList<>();
        if (departmentMap.isEmpty()) {
            return departments;
        }

        for (String id : targetDepts) {
            if (!departmentMap.containsKey(id)) {
                continue;
            }
            departments.add(departmentMap.get(id));
        }
        return departments;
    }

    /**
     * Ignored while another sync is running or when the group is not in GroupDB. The cache is
     * updated before the server call (optimistic), and the callback runs at once, before any
     * server result.
     */
    public void good(String docId, boolean delete, Callbacks.Callback0 callback)
    {
        if (isSyncing()) {
            return;
        }
        Group group = getGroup();
        if (group == null) {
            return;
        }
        beginSyncing();
        if (!delete) {
            markGoodLocally(docId);
            ApiClient.getInstance().postGoodNotice(group._id, docId, (int result, Object object) -> onGoodPostResult(docId, result, object));
        } else {
            unmarkGoodLocally(docId);
            ApiClient.getInstance().deleteGoodNotice(docId, (int result, Object object) -> onGoodDeleteResult(docId, result, object));
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    private void onGoodDeleteResult(String docId, int result, Object object)
    {
        // Re-marking undoes the local unlike, restoring is_my_good and adding the count back.
        if (result != 0) {
            endSyncing();
            markGoodLocally(docId);
            if (getListener() != null) {
                getListener().onGoodDone();
            }
            return;
        }
        // endSyncing runs before the resync, so a new good() call is not blocked while notices
        // reload.
        endSyncing();
        loadNotices(() -> onGoodDeleteSynced());
    }

    private void onGoodDeleteSynced()
    {
        if (getListener() != null) {
            getListener().onGoodDone();
        }
    }

    private void onGoodPostResult(String docId, int result, Object object)
    {
        // Reverts the optimistic like; num_good is decremented and clamped at zero.
        if (result != 0) {
            endSyncing();
            unmarkGoodLocally(docId);
            if (getListener() != null) {
                getListener().onGoodDone();
            }
            return;
        }
        endSyncing();
        loadNotices(() -> onGoodSynced());
    }

    private void onGoodSynced()
    {
        if (getListener() != null) {
            getListener().onGoodDone();
        }
    }

    @Override
    public void init(Intent intent)
    {
        // beginInit marks the model as initializing, so syncNotices is rejected until endInit runs
        // in onSyncComplete.
        super.init(intent);

        beginInit();
        loadInBackground(groupId, partyId, () -> onInitComplete());
    }

    /**
     * onInitDone fires once the DB cache is loaded, before any server traffic; onSyncDone follows
     * after categories and notices sync.
     */
    private void onInitComplete()
    {
        if (getListener() != null) {
            getListener().onInitDone();
        }
        loadCategories(() -> loadNoticesThenFinish());
    }

    private void loadNoticesThenFinish()
    {
        loadNotices(() -> onSyncComplete());
    }

    private void onSyncComplete()
    {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        endInit();
    }

    private void loadInBackground(String groupId, String partyId, Callbacks.Callback0 callback)
    {
        // groupId and partyId are passed as values, so the background load uses the ids given at
        // call time.
        executeBackgroundThread(() -> { reloadAllFromDb(groupId, partyId, callback); });
    }

    private void reloadAllFromDb(String groupId, String partyId, Callbacks.Callback0 callback)
    {
        // CategoryData is initialized before the query because the query reads its selected id;
        // the empty last argument contrasts with loadMoreFromDB, which passes the last loaded reg
        // date.
        CategoryData.getInstance().init(groupId);
        DepartmentData.getInstance().init(groupId);
        addToCache(ArticleDB.getInstance().getNotices(groupId, partyId, CategoryData.getInstance().getSelectId(), getKeyword(), isCategoryHidden(), ""));
        // The done callback is moved back to the main thread, where listeners are notified.
        executeMainThread(() -> invokeDoneCallback(callback));
    }

    private static void invokeDoneCallback(final Callbacks.Callback0 callback)
    {
        if (callback != null) {
            callback.onDone();
        }
    }

    public boolean isDoNotDisplay()
    {
        return PreferenceUtil.getInstance().isDoNotDisplay();
    }

    public boolean isEqualFirstItemRegDt(String regDt)
    {
        String firstRegDt = ArticleDB.getInstance().getFirstNoticeItemRegDt(groupId, partyId, CategoryData.getInstance().getSelectId(), getKeyword(), isCategoryHidden());
        // Returns false when the DB has no first item for the current filters.
        return !isEmpty(firstRegDt) && firstRegDt.equals(regDt);
    }

    public boolean isFirstSync()
    {
        // True when no notice sync date is stored for this group and party pair.
        return isEmpty(SyncDateDB.getInstance().getNoticeSyncDate(groupId, partyId));
    }

    public boolean isOpened(String docId)
    {
        Notice notice = notices.get(docId);
        return notice != null && notice.opened;
    }

    public boolean isPlus()
    {
        Group group = getGroup();
        return group != null && group.isPlus();
    }

    public boolean isReadOnly()
    {
        Group group = getGroup();
        return group != null && group.isReadOnly();
    }

    public boolean isSec(String docId)
    {
        Notice notice = notices.get(docId);
        // A missing notice counts as not secure.
        return (notice != null && (notice.sec != null && !isEmpty(notice.sec.type)));
    }

    public void loadMoreFromDB(String lastRegDt, int count)
    {
        // The ids are copied to locals so the background query uses the values current at call
        // time.
        final String groupId = this.groupId;
        final String partyId = this.partyId;
        executeBackgroundThread(() -> { loadMoreFromDbResult(count, groupId, partyId, lastRegDt); });
    }

    private void loadMoreFromDbResult(int count, String groupId, String partyId, String lastRegDt)
    {
        // A count of zero or less skips the query but still reports onLoadMoreDone.
        if (count > 0) {
            addToCache(ArticleDB.getInstance().getNotices(groupId, partyId, CategoryData.getInstance().getSelectId(), getKeyword(), isCategoryHidden(), lastRegDt));
        }
        executeMainThread(() -> onLoadMoreComplete());
    }

    private void onLoadMoreComplete()
    {
        if (getListener() != null) {
            getListener().onLoadMoreDone();
        }
    }

    public void loadNoticesByCategoryId(String categoryId)
    {
        final String groupId = this.groupId;
        final String partyId = this.partyId;
        // Reselecting the current category returns without any listener callback.
        if (CategoryData.getInstance().isEquals(categoryId)) {
            return;
        }
        // The cache is emptied first so notices from the previous category disappear; the new
        // selection is stored on the background thread just before the query.
        clearNoticeCache();
        executeBackgroundThread(() -> { loadByCategory(categoryId, groupId, partyId); });
    }

    private void loadByCategory(String categoryId, String groupId, String partyId)
    {
        CategoryData.getInstance().setSelectId(categoryId);
        addToCache(ArticleDB.getInstance().getNotices(groupId, partyId, categoryId, getKeyword(), isCategoryHidden(), ""));
        executeMainThread(() -> onLoadComplete());
    }

    private synchronized String getKeyword()
    {
        return this.keyword;
    }

    private Party getParty()
    {
        return !isEmpty(partyId)?PartyDB.getInstance().get(partyId):null;
    }

    private boolean isCategoryHidden()
    {
        Group group = getGroup();
        return (group != null && group.isNotUseNorCategory());
    }

    private void onLoadComplete()
    {
        if (getListener() != null) {
            getListener().onLoadDone();
        }
    }

    /**
     * Each load passes the stored sync date for this group (and party, for notices) along with the
     * ids.
     */
    private void loadCategories(Callbacks.Callback0 callback)
    {
        ApiClient.getInstance().getCategories(groupId, SyncDateDB.getInstance().getCategorySyncDate(groupId), (int result, Object object) -> onCategoriesResult(callback, result, object));
    }

    private void loadDepartments(Callbacks.Callback0 callback)
    {
        ApiClient.getInstance().getDepartmentNames(groupId, DepartmentDB.getInstance().getDepartmentSyncDate(groupId), (int result, Object object) -> onDepartmentsResult(callback, result, object));
    }

    private void loadNotices(Callbacks.Callback0 callback)
    {
        ApiClient.getInstance().getNotices(groupId, partyId, SyncDateDB.getInstance().getNoticeSyncDate(groupId, partyId), (int result, Object object) ->  onNoticesResult(callback, result, object));
    }

    private void onCategoriesResult(Callbacks.Callback0 callback, int result, Object object)
    {
        // A failure reports the code and ends the chain; the callback is not run.
        if (result != 0) {
            if (getListener() != null) {
                getListener().onError((int)object);
            }
            return;
        }
        Api.CategoryInfos.Data data = (object != null)?(Api.CategoryInfos.Data)object:null;
        if (data != null) {
            CategoryData.getInstance().addAll(data.categories);
        }
        // Non-plus groups also fetch department names, and the callback waits for that fetch; plus
        // groups continue at once.
        if (!isPlus()) {
            loadDepartments(() -> invokeDone(callback));
        } else if (callback != null) {
            callback.onDone();
        }
    }

    private static void invokeDone(final Callbacks.Callback0 callback)
    {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * On failure the callback is not run, so nothing chained after it proceeds.
     */
    private static void onDepartmentsResult(Callbacks.Callback0 callback, int result, Object object)
    {
        if (result != 0) {
            return;
        }
        if (object != null) {
            DepartmentData.getInstance().addAll((List<Department>)object);
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    private void onNoticesResult(Callbacks.Callback0 callback, int result, Object object)
    {
        // On failure the listener gets the code and the chained callback is not run.
        if (result != 0) {
            if (getListener() != null) {
                getListener().onError((int)object);
            }
            return;
        }
        if (object != null) {
            // Server results go through cacheNotices, which applies deletions and the category
            // filter.
            cacheNotices(((Api.NoticeInfos.Data)object).notices);
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    private void onSyncRefreshDone(boolean syncFlag)
    {
        if (getListener() != null) {
            getListener().onRefreshDone();           
        }
        // Only a sync flagged true clears badges; it passes a null callback, so the listener
        // receives onClearBadgesDone.
        if (syncFlag) {
            clearBadges(null);
        }
    }

    public void onReceiver(Intent intent)
    {
        String action = intent.getAction();
        Bundle bundle = intent.getBundleExtra("data");
        Payload payload = bundle != null?bundle.getParcelable("payload"):null;
        String groupId = payload != null?payload.getGroupId():"000000010000010001000000";
        String partyId = payload != null?payload.getPartyId():"";

        // Broadcasts for another group or party are ignored; an intent without a payload is
        // treated as the default group with an empty party.
        if (!groupId.equals(this.groupId) || !partyId.equals(this.partyId)) {
            return;
        }

        // Only the notice-sync action triggers work: categories, then notices, then onSyncDone.
        if (action.equals("net.brabevel.oitalk.sync_notice")) {
            loadCategories(() -> syncAfterReceiver());
        }
    }

    private void syncAfterReceiver()
    {
        loadNotices(() -> onRefreshSynced());
    }

    private void onRefreshSynced()
    {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    public void putImportant(String docId)
    {
        Notice notice = notices.get(docId);
        // Toggles the flag: it sends true when important_dt is empty (register) and false when it
        // is set (unregister).
        ApiClient.getInstance().putNoticeImportant(docId, isEmpty(notice.important_dt), (int result, Object object) -> onImportantResult(result, object));
    }

    private void onImportantResult(int result, Object object)
    {
        if (result != 0) {
            if (getListener() != null) {
                getListener().onError((object != null)?(int)object:-1);
            }
            return;
        }
        loadNotices((() -> onImportantComplete()));
    }

    private void onImportantComplete()
    {
        if (getListener() != null) {
            getListener().onImportantDone();
        }
    }

    public void refresh()
    {
        final String groupId = this.groupId;
        final String partyId = this.partyId;
        // The selection is read before clears() wipes CategoryData, then restored once categories
        // reload.
        final String selectId = CategoryData.getInstance().getSelectId();
        clears();
        // The chain is: clear, categories, server notices, full DB reload into the cache, then
        // onRefreshDone.
        loadCategories(() -> refreshCategorySelected(selectId, groupId, partyId));
    }

    private void refreshCategorySelected(String selectId, String groupId, String partyId)
    {
        CategoryData.getInstance().setSelectId(selectId);
        loadNotices(() -> reloadWithKeyword(groupId, partyId));
    }

    private void reloadWithKeyword(String groupId, String partyId)
    {
        loadInBackground(groupId, partyId, (() -> onRefreshComplete()));
    }

    private void onRefreshComplete()
    {
        if (getListener() != null) {
            getListener().onRefreshDone();
        }
    }

    public void setClipBoard(String docId)
    {
        Notice notice = notices.get(docId);
        // Secure notices are refused with -100086 before the content is checked; a missing notice
        // or empty body gives -100087. A successful copy sends no listener callback.
        if ((notice != null && notice.isSecurity())) {
            if (getListener() != null) {
                getListener().onError(-100086);
            }
            return;
        }
        if (notice == null || notice.content == null || isEmpty(notice.content.body)){
            if (getListener() != null) {
                getListener().onError(-100087);
            }
            return;
        }
        String body = notice.content.body;
        Utils.copyToClipboard(getAppContext(), body);
    }

    public void setDoNotDisplay(boolean flag)
    {
        PreferenceUtil.getInstance().setDoNotDisplay(flag);
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Each call cancels any pending search before posting a new one; an empty keyword
            // searches immediately, others after 300 ms. Typing "a" then "b" within 300 ms runs
            // one search, for "ab".
            handler.postDelayed(runnable, (isEmpty(this.keyword))?0:300);
        }
    }

    public void sharingOpened(String docId)
    {
        // Flips the cached state; an uncached docId reads as not opened, so true is sent.
        boolean opened = !isOpened(docId);
        ApiClient.getInstance().putNoticeOpen(docId, opened, (int result, Object object) -> onSharingResult(result, object));
    }

    private void onSharingResult(int result, Object object)
    {
        if (result != 0) {
            if (getListener() != null) {
                getListener().onError((object != null)?(int)object:-1);
            }
            return;
        }
        loadNotices((() -> onSharingDone()));
    }

    private void onSharingDone()
    {
        if (getListener() != null) {
            getListener().onSharingOpenedDone();
        }
    }

    public void syncNotices(boolean refreshFlag)
    {
        boolean rejected = false;

        // While initialization is still running, the sync is dropped without any listener
        // callback.
        if (isInitializing()) {
            Debug.trace("++++ sync notices 초기화 중");
            rejected = true;
        }

        if (rejected) {
            return;
        }

        Debug.trace("++++ sync notices");
        loadNotices(() -> onSyncRefreshDone(refreshFlag));
    }

    @Override
    public void uninit()
    {
        // The pending search is cancelled first so it cannot repopulate the cache after the
        // teardown below.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        // CategoryData and DepartmentData are shared singletons, so they are reset here along with
        // this model's cache.
        CategoryData.getInstance().uninit();
        DepartmentData.getInstance().uninit();

        clearNoticeCache();

        super.uninit();
    }

    private void clears()
    {
        CategoryData.getInstance().clears();
        DepartmentData.getInstance().clears();
        clearNoticeCache();
    }

    private void clearNoticeCache()
    {
        if (notices != null) {
            notices.clear();
        }
    }

    /**
     * Merges without removing anything; DB rows overwrite cached entries with the same id, and
     * null or empty maps are ignored.
     */
    private void addToCache(Map<String, Notice> map)
    {
        if (notices != null && map != null && !map.isEmpty()) {
            notices.putAll(map);
        }
    }

    private void cacheNotices(List<Notice> noticeList)
    {
        if (notices == null || noticeList == null || noticeList.isEmpty()) {
            return;
        }

        String categoryId = CategoryData.getInstance().getSelectId();
        for (Notice notice : noticeList) {
            // Deleted notices are also removed from the cache; notices outside the selected
            // category are skipped but not removed. With "c1" selected, a "c2" notice is ignored.
            if (notice.deleted || (categoryId != null && !categoryId.equals(notice.category_id))) {
                if (notice.deleted && notices.containsKey(notice._id)) {
                    notices.remove(notice._id);
                }
                continue;
            }

            if (notice.files != null && !notice.files.isEmpty()) {
                for (_File file : notice.files) {
                    if (!file.isVideo()) {
                        continue;
                    }
                    // Only video files get a local path, looked up in ArticleDB by notice and file
                    // id.
                    file.path = ArticleDB.getInstance().getNoticeFileLocalPath(notice._id, file.getId());
                }
            }
            notices.put(notice._id, notice);
        }
    }

    /**
     * Changes the cached object in place; unknown ids are ignored.
     */
    private void markGoodLocally(String noticeId)
    {
        Notice notice = notices.get(noticeId);
        if (notice == null) {
            return;
        }
        notice.is_my_good = true;
        notice.num_good++;
        notices.put(noticeId, notice);
    }

    private void unmarkGoodLocally(String noticeId)
    {
        Notice notice = notices.get(noticeId);
        if (notice == null) {
            return;
        }
        notice.is_my_good = false;
        // The count never goes negative: 0 becomes -1 and is reset to 0.
        if (--notice.num_good < 0) {
            notice.num_good = 0;
        }
        notices.put(noticeId, notice);
    }

    private void sortNotices(List<Notice> noticeList)
    {
        Collections.sort(noticeList);
    }

    private void search(String keyword)
    {
        final String groupId = this.groupId;
        final String partyId = this.partyId;
        // The ids and the selected category are captured before the cache is cleared and the
        // background query starts.
        final String categoryId = CategoryData.getInstance().getSelectId();
        clearNoticeCache();
        executeBackgroundThread(() -> searchInDb(groupId, partyId, categoryId, keyword));
    }

    private void searchInDb(String groupId, String partyId, String categoryId, String keyword)
    {
        addToCache(ArticleDB.getInstance().getNotices(groupId, partyId, categoryId, keyword, isCategoryHidden(), ""));
        executeMainThread(() -> onSearchLoaded());
    }

    private void onSearchLoaded()
    {
        if (getListener() != null) {
            getListener().onLoadDone();
        }
    }

    /**
     * Reads the keyword when the posted runnable fires, so the latest keyword is searched, not the
     * one current when it was posted.
     */
    private void searchNow()
    {
        search(getKeyword());
    }

    // Keyword search, posted (debounced) from setKeyword
    private Runnable runnable = () -> { searchNow(); };
}
