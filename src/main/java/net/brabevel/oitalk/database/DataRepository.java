/*
 * Persists server results into local database tables from a background thread, then reports
 * completion on the main thread. Each public method hands a private worker to the disk-I/O
 * executor. The worker writes through the table singletons, most of them between DBManager
 * beginTransaction, setTransactionSuccessful and endTransaction, and then calls runOnMainThread to
 * deliver the callback. The instance also holds an in-memory map of account contacts keyed by
 * account id, and the lazily fetched executors. If a worker throws, the callback after its finally
 * block is never posted, so callers hear nothing about the failure.
 */
package net.brabevel.oitalk.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;

/**
 * Reached only through getInstance; the constructor is implicit and the class has no other
 * instance fields, so all callers share the same cache and executors.
 */
public class DataRepository {
    /**
     * Stays null until getMainThreadExecutor first runs; read that getter instead of this field.
     */
    private Executor mainThreadExecutor;
    /**
     * Account contacts keyed by account id. It is a plain HashMap with no locking, so callers on
     * different threads must not touch it at the same time.
     */
    private Map<String, AccountContact> accountContactCache = new HashMap<>();
    /**
     * Fetched when the singleton is built, so getDiskIOExecutor normally returns it without a
     * second lookup.
     */
    private Executor diskIOExecutor = AppExecutors.getInstance().getDiskIOExecutor();

    /**
     * The holder class is loaded only on the first call here, and the JVM runs its static
     * initializer once, so the instance is built lazily and exactly once.
     */
    public static DataRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Initialization-on-demand holder: referencing the nested class triggers its initialization,
     * which the JVM serializes across threads.
     */
    private static class SingletonHolder {
        private static final DataRepository instance = new DataRepository();
    }

    /**
     * Get the main thread executor, looking it up on first use.
     */
    private Executor getMainThreadExecutor() {
        // The null check and assignment are not synchronized; two threads that arrive together may
        // each look up the executor, and the later assignment wins.
        if(mainThreadExecutor == null) {
            mainThreadExecutor = AppExecutors.getInstance().getMainThreadExecutor();
        }
        return mainThreadExecutor;
    }

    /**
     * Get the disk I/O executor, looking it up on first use.
     */
    private Executor getDiskIOExecutor() {
        // The field is assigned in its declaration, so this branch runs only if that lookup
        // returned null.
        if(diskIOExecutor == null) {
            diskIOExecutor = AppExecutors.getInstance().getDiskIOExecutor();
        }
        return diskIOExecutor;
    }


    /**
     * Skips a contact that has no account or whose account id is empty, because the map is keyed
     * by that id. A second contact with the same id replaces the first.
     */
    private void cacheAccountContact(AccountContact accountContact) {
        if(accountContact.account != null && !Utils.isEmpty(accountContact.account._id)) {
            if(accountContactCache != null) {
                accountContactCache.put(accountContact.account._id, accountContact);
            }
        }
    }

    /**
     * Returns null both when the id is absent and when the map itself is null.
     */
    private AccountContact getAccountContact(final String accountId) {
        return accountContactCache != null ? accountContactCache.get(accountId) : null;
    }

    /**
     * Builds a new list, so callers can change it without touching the map. The order follows
     * HashMap iteration, not insertion, and the map is read without the null check the other cache
     * methods make.
     */
    public List<AccountContact> getCached() {
        List<AccountContact> list = new ArrayList<>();
        Iterator<String> iterator = accountContactCache.keySet().iterator();
        while(iterator.hasNext()) {
            list.add(accountContactCache.get(iterator.next()));
        }
        return list;
    }

    /**
     * The containsKey check before remove makes a missing id a no-op; remove alone would behave
     * the same.
     */
    private void removeCachedAccountContact(final String accountId) {
        if(accountContactCache != null && accountContactCache.containsKey(accountId)) {
            accountContactCache.remove(accountId);
        }
    }

    /**
     * Empties the map but keeps the instance, so later caching goes on writing to the same map.
     */
    public void clearCached() {
        if(accountContactCache != null) {
            accountContactCache.clear();
        }
    }

    /**
     * Posts the callback to the main-thread executor and always reports error code 0 with an
     * Integer 0 as data. Callers that need other data wrap their real callback in a lambda that
     * ignores these values.
     */
    private void runOnMainThread(final Callbacks.Callback2 callback) {
        getMainThreadExecutor().execute(() -> {
            if(callback != null) {
                // Callbacks passed here directly receive (0, 0); callbacks that expect a model
                // object must be wrapped by the caller of this method.
                callback.onDone(0, 0);
            }
        });
    }

    /**
     * Returns at once; the write happens on the disk-I/O thread, and the callback then gets the
     * same Account object, which the worker may have changed.
     */
    public void saveAccount(Account account, Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveAccountData(account, callback));
    }

    /**
     * The whole write sits in one transaction; endTransaction is in finally, so it runs even if a
     * step throws, and setTransactionSuccessful is reached only when every step before it
     * completes.
     */
    private void saveAccountData(Account account, Callbacks.Callback2 callback) {
        Debug.trace("************ Background Thread ");
        try {
            DBManager.getInstance().beginTransaction();
            // A contact that already exists is updated in the contact table first. For the
            // signed-in account the whole Account is passed; for others only id, name and photo
            // are passed.
            if(AccountContactDB.getInstance().isExist(account._id)) {
                if(MyAccount.getInstance().isSelf(account._id)) {
                    AccountContactDB.getInstance().update(MyAccount.getInstance().getId(), account);
                }else {
                    AccountContactDB.getInstance().update(MyAccount.getInstance().getId(), account._id, account.name, account.photo);
                }
            }else if(!MyAccount.getInstance().isSelf(account._id)) {
                // other accounts that are not in the contacts keep no phone number
                account.mobi_phone = "";
                account.mobi_e164 = "";
            }
            // Runs in every branch: the account row is written whether or not the account is a
            // contact. When it is neither a contact nor self, the phone fields were blanked just
            // above, so the row is stored without them.
            AccountDB.getInstance().add(account, false);
            // Reloads the signed-in account from storage after the row is written; swapping these
            // two calls would refresh from stale data.
            if(MyAccount.getInstance().isSelf(account._id)) {
                MyAccount.getInstance().refresh();
            }
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        // The wrapper drops runOnMainThread's Integer 0 and hands back the account, including any
        // phone fields blanked above.
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, account);
            }
        });
    }

    /**
     * Unlike saveAccount, this does not look at the contact table or blank phone fields; it goes
     * straight to AccountDB.set.
     */
    public void updateAccount(Account account, Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> updateAccountData(account, callback));
    }

    /**
     * Same transaction shape as saveAccountData; the signed-in account is refreshed inside the
     * transaction after its row is written.
     */
    private void updateAccountData(Account account, Callbacks.Callback2 callback) {
        Debug.trace("************ Background Thread ");
        try {
            DBManager.getInstance().beginTransaction();
            AccountDB.getInstance().set(account, false);
            if(MyAccount.getInstance().isSelf(account._id)) {
                MyAccount.getInstance().refresh();
            }
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        // The callback is passed bare, so it receives (0, 0), not the account.
        runOnMainThread(callback);
    }

    /**
     * data must not be null: the worker reads its fields without a check.
     */
    public void saveGroups(Api.GroupInfos.Data data, Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveGroupsData(data, callback));
    }

    /**
     * Groups, pending join requests and invitation logs are written together in one transaction,
     * so one failure leaves none of them marked successful.
     */
    private void saveGroupsData(Api.GroupInfos.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            GroupDB.getInstance().adds(data.groups, data.request_join_groups, data.group_invitation_logs, false);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread(callback);
    }

    /**
     * insert true means replace: the worker deletes the group's stored departments before adding
     * rows.
     */
    public void saveDepartments(final String groupId, final List<Department> rows, final int last_open_id,
                                final String type, boolean insert, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveDepartmentsData(insert, groupId, rows, last_open_id, type, callback));
    }

    /**
     * No transaction wraps the delete and add here, so the two writes are committed separately.
     */
    private void saveDepartmentsData(boolean insert, String groupId, List<Department> rows, int last_open_id,
                                     String type, Callbacks.Callback2 callback) {
        // Example: insert true with three rows first clears the group's departments, then stores
        // those three; insert false adds the three to whatever is already stored.
        if(insert) {
            DepartmentDB.getInstance().deleteDepartment(groupId);
        }
        DepartmentDB.getInstance().addDepts(groupId, rows, last_open_id, type);
        runOnMainThread(callback);
    }

    /**
     * Same replace-or-append rule as saveDepartments, applied to department names.
     */
    public void saveDepartmentNames(final String groupId, final List<Department> rows,
                                    final String type, boolean insert, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveDepartmentNamesData(insert, groupId, rows, type, callback));
    }

    private void saveDepartmentNamesData(boolean insert, String groupId, List<Department> rows,
                                         String type, Callbacks.Callback2 callback) {
        if(insert) {
            DepartmentDB.getInstance().deleteDeptName(groupId);
        }
        DepartmentDB.getInstance().addDeptNames(groupId, rows, type);
        // The callback gets the rows list that was passed in, not what the database holds
        // afterwards.
        runOnMainThread((int errorCode, Object data) -> {
            if(callback != null) {
                callback.onDone(errorCode, rows);
            }
        });
    }

    /**
     * Always replaces: the stored sub-department set for the group is deleted and rows inserted in
     * one transaction, so the table is not left half-written on success.
     */
    public void saveOwnDepartments(final String groupId, final List<Department> rows,
                                   final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveOwnDepartmentsData(groupId, rows, callback));
    }

    private void saveOwnDepartmentsData(String groupId, List<Department> rows, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // Deletion is by group id while insertion takes only rows, so rows are expected to
            // carry their own group id.
            DepartmentDB.getInstance().deletedDepartmentSub(groupId);
            DepartmentDB.getInstance().insertDepartmentsSub(rows);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread(callback);
    }

    /**
     * Applies a single-group response: a deleted group is removed, otherwise the group, its usage,
     * the member record and parking SMS data are stored.
     */
    public void saveGroup(final Api.GroupInfo.Data data, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveGroupData(data, callback));
    }

    private void saveGroupData(Api.GroupInfo.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();

            // A group flagged deleted is removed and nothing else in data is written, including
            // group_user and group_data.
            if (data.group != null && data.group.deleted) {
                GroupDB.getInstance().delete(data.group._id);
            } else {
                if (data.group != null) {
                    // The member record is cloned onto the group before insert, so the group row
                    // is built with its own copy, apart from the group_user object that is stored
                    // separately below.
                    if (data.group_user != null) {
                        try {
                            data.group.group_user = data.group_user.clone();
                        } catch (CloneNotSupportedException e) {
                            // If cloning fails, the stack trace is printed and the group is
                            // inserted without the member copy; the transaction goes on.
                            e.printStackTrace();
                        }
                    }
                    GroupDB.getInstance().insert(data.group, false, false);
                    // Usage is written only when the group is present, since it is keyed by
                    // data.group._id.
                    if (data.usage != null) {
                        GroupDB.getInstance().insertUsage(data.group._id, data.usage, false);
                    }
                }
                // Stored even when data.group is null, because this check sits outside the group
                // branch.
                if (data.group_user != null) {
                    GroupUserDB.getInstance().add(data.group_user);
                }

                if(data.group_data != null) {
                    // A null parking_sms list clears every stored parking SMS for the group; a
                    // non-null list, even an empty one, goes to addGroup.
                    if(data.group_data.parking_sms == null) {
                        ParkingSMSDB.getInstance().deleteAll(data.group._id);
                    }else {
                        ParkingSMSDB.getInstance().addGroup(data.group._id, data.group_data.parking_sms);
                    }
                }
            }

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        // The callback gets the whole response object, so the caller can read group, group_user
        // and usage from it.
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Removes the group and, if it is the group the preferences mark as selected, clears that
     * selection so it does not point at a missing group.
     */
    public void deleteGroup(final String groupId, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> deleteGroupData(groupId, callback));
    }

    private void deleteGroupData(String groupId, Callbacks.Callback2 callback) {
        // No transaction; the delete and the preference update are separate writes.
        GroupDB.getInstance().delete(groupId);
        final String selectedGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
        // isEmpty is checked first so equals never runs on a null id. Example: selected "g1",
        // deleting "g1" sets it to ""; deleting "g2" leaves "g1".
        if(!Utils.isEmpty(selectedGroupId) && selectedGroupId.equals(groupId)) {
            PreferenceUtil.getInstance().setSelectedGroupId("");
        }
        runOnMainThread(callback);
    }

    /**
     * Only the group's push settings change; the callback receives (0, 0).
     */
    public void updateGroupDoNotPush(final String groupId, final DoNotPush doNotPush,
                                     final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> updateGroupDoNotPushData(groupId, doNotPush, callback));
    }

    private void updateGroupDoNotPushData(String groupId, DoNotPush doNotPush, Callbacks.Callback2 callback) {
        GroupDB.getInstance().updateGroupDoNotPush(groupId, doNotPush);
        runOnMainThread(callback);
    }

    /**
     * The party-level counterpart of updateGroupDoNotPush, writing through PartyDB.
     */
    public void updatePartyDoNotPush(final String partyId, final DoNotPush doNotPush,
                                     final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> updatePartyDoNotPushData(partyId, doNotPush, callback));
    }

    private void updatePartyDoNotPushData(String partyId, DoNotPush doNotPush, Callbacks.Callback2 callback) {
        PartyDB.getInstance().updatePartyDoNotPush(partyId, doNotPush);
        runOnMainThread(callback);
    }

    /**
     * Stores a member's parking phone together with their car list.
     */
    public void saveParkingPhone(final GroupUser groupUser, final List<ExtendCar> cars,
                                 final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveParkingPhoneData(groupUser, cars, callback));
    }

    /**
     * Three writes share one transaction: the group row's parking phone, the member record, then
     * the member's cars keyed by groupUser.group_id.
     */
    private void saveParkingPhoneData(GroupUser groupUser, List<ExtendCar> cars, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            GroupDB.getInstance().updateParkingPhone(groupUser);
            GroupUserDB.getInstance().add(groupUser);
            GroupUserDB.getInstance().addExtendCars(groupUser.group_id, cars, false);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread(callback);
    }

    /**
     * clear true replaces the group's stored sender data; false adds to it.
     */
    public void saveGroupSenders(final String groupId, final Api.GroupSenderInfos.Data data,
                                 boolean clear, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveGroupSendersData(data, clear, groupId, callback));
    }

    /**
     * Writes the sender list, then may register one phone number for the group depending on group
     * type and how many senders are stored.
     */
    private void saveGroupSendersData(Api.GroupSenderInfos.Data data, boolean clear,
                                      String groupId, Callbacks.Callback2 callback) {
        // With null data nothing is written and the callback gets null for senders.
        if(data != null) {
            if(clear) {
                OicallDB.getInstance().deleteGroupOicallData(groupId);
            }

            OicallDB.getInstance().insertGroupOicallData(groupId, data);

            Group group = GroupDB.getInstance().get(groupId);
            // Read after the insert above, so the count includes the senders just written.
            List<Sender> regSenders = OicallDB.getInstance().getGroupOicallSenders(groupId);
            // Call-type groups register the office number, and only when the office has an E.164
            // number and no senders are stored. Example: call-type group, office tel set, 0
            // senders gives a registration with the store representative label; 1 or more senders
            // gives none.
            if(group != null && group.isCallType()) {
                if(group.office != null && !Utils.isEmpty(group.office.tel_e164) && regSenders.size() == 0) {
                    DBManager.getInstance().insertOicallRegCheck(groupId);
                    DBManager.getInstance().insertRegPhoneNumber(groupId, group.office.tel_e164,
                            App.getAppContext().getString(R.string.label_store_representative_number), false);
                }
            }else if(regSenders.size() == 1 && group != null) {
                DBManager.getInstance().insertOicallRegCheck(groupId);
                DBManager.getInstance().insertRegPhoneNumber(groupId, regSenders.get(0).phone_e164, regSenders.get(0).name, false);
            }
        }
        // data is captured by the lambda, so the null check here matches the one at the top of the
        // worker.
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data == null ? null : data.senders);
            }
        });
    }

    /**
     * Replaces the group's whole car list with the response.
     */
    public void saveCarList(final String groupId, final Api.CarsInfo.Data data,
                            final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveCarListData(groupId, data, callback));
    }

    /**
     * Delete and re-add share a transaction, so on success no state mixes old and new lists.
     */
    private void saveCarListData(String groupId, Api.CarsInfo.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            CarListDB.getInstance().delete(groupId);
            CarListDB.getInstance().adds(groupId, data.cars);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        // The null check on data applies only here; the worker has already read data.cars.
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data == null ? null : data.cars);
            }
        });
    }

    /**
     * reset clears stored notices first; append or reset makes the callback carry the full stored
     * list instead of just the received page.
     */
    public void saveNotices(final String groupId, final String partyId, final boolean append,
                            final boolean reset, final Api.NoticeInfos.Data data,
                            final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveNoticesData(data, reset, groupId, partyId, append, callback));
    }

    private void saveNoticesData(Api.NoticeInfos.Data data, boolean reset, String groupId,
                                 String partyId, boolean append, Callbacks.Callback2 callback) {
        // The clear runs when either the server sets reset_sync or the caller passes reset, so
        // either one wipes the stored notices for this group and party.
        try {
            DBManager.getInstance().beginTransaction();
            if(data.reset_sync || reset) {
                DBManager.getInstance().deleteNotices(groupId, partyId);
            }
            // Messages and notices are written with the same sync_dt, inside the same transaction.
            DBManager.getInstance().insertMessages(groupId, partyId, data.messages, data.sync_dt, false);
            DBManager.getInstance().insertNotices(groupId, partyId, data.notices, data.sync_dt,false);
            // When the list is present, it is cleared in place and then swapped for the stored
            // notices, so the callback shows everything kept locally. Example: 20 stored, 10
            // received on append gives a callback list of 30, if none overlap. A null list stays
            // null here.
            if(append || reset) {
                if (data.notices != null) {
                    data.notices.clear();
                    data.notices = ArticleDB.getInstance().getNotices(groupId, partyId);
                }
            }
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Removes a notice and its party-news entry; the party id is passed as an empty string to both
     * calls.
     */
    public void deleteNotice(final String groupId, final String noticeId, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> deleteNoticeData(groupId, noticeId, callback));
    }

    private void deleteNoticeData(String groupId, String noticeId, Callbacks.Callback2 callback) {
        // No transaction: the two deletes are independent writes.
        DBManager.getInstance().deleteNotice(groupId, "", noticeId);
        DBManager.getInstance().deletePartyNews(groupId, "", noticeId);
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, null);
            }
        });
    }

    /**
     * Inserts boards for the group; the callback gets the response unchanged.
     */
    public void saveBoards(final String groupId, final Api.BoardInfos.Data data, boolean append,
                           final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveBoardsData(groupId, data, callback));
    }

    private void saveBoardsData(String groupId, Api.BoardInfos.Data data, Callbacks.Callback2 callback) {
        ArticleDB.getInstance().insertBoards(groupId, data.boards);
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * reset true clears the categories for this group and party before adding.
     */
    public void saveCategories(final String groupId, final String partyId, final boolean reset,
                               final Api.CategoryInfos.Data data, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveCategoriesData(reset, groupId, partyId, data, callback));
    }

    private void saveCategoriesData(boolean reset, String groupId, String partyId, Api.CategoryInfos.Data data,
                                    Callbacks.Callback2 callback) {
        if(reset) {
            ArticleDB.getInstance().deleteCategory(groupId, partyId);
        }
        // reset is also passed to addCategories along with sync_dt, after the delete has already
        // run.
        ArticleDB.getInstance().addCategories(groupId, partyId, data.categories, reset, data.sync_dt);
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Callback1 takes only an error code, so the worker wraps it in a Callback2 adapter for
     * runOnMainThread.
     */
    public void deleteTimelineReply(final String groupId, final String partyId, final String timelineId,
                                    final String replyId, final Callbacks.Callback1 callback) {
        getDiskIOExecutor().execute(() -> deleteTimelineReplyData(groupId, partyId, timelineId, replyId, callback));
    }

    private void deleteTimelineReplyData(String groupId, String partyId, String timelineId,
                                         String replyId, final Callbacks.Callback1 callback) {
        // The reply is deleted before the count is read, so the stored reply number written next
        // reflects the remaining replies. Example: 5 replies, delete one, count 4 is written.
        ArticleDB.getInstance().deleteTimelineReply(groupId, partyId, timelineId, replyId);
        ArticleDB.getInstance().updateArticleReplyNum("notices", timelineId,
                ArticleDB.getInstance().getReplyCount("notice_reply", timelineId));
        // Forwards only the error code, which is always 0 from runOnMainThread.
        runOnMainThread(new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object data) {
                if(callback != null) {
                    callback.onDone(errorCode);
                }
            }
        });
    }

    /**
     * Removes the timeline item and its party-news entry; the id travels in the partyId argument.
     */
    public void deleteTimeline(final String groupId, final String partyId,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> deleteTimelineAndNews(groupId, partyId, callback));
    }

    private void deleteTimelineAndNews(String groupId, String partyId, Callbacks.Callback2 callback) {
        // The item id is passed in the last position with an empty string before it, matching
        // deletePartyNews on the next line.
        DBManager.getInstance().deleteTimeline(groupId, "", partyId, false);
        DBManager.getInstance().deletePartyNews(groupId, "", partyId);

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, null);
            }
        });
    }

    /**
     * Deletes one comment under a timeline item; unlike the reply delete, no count is recomputed.
     */
    public void deleteTimelineReplyComment(final String timelineId, final String commentId,
                                           final Callbacks.Callback1 callback) {
        getDiskIOExecutor().execute(() -> deleteTimelineCommentData(timelineId, commentId, callback));
    }

    private void deleteTimelineCommentData(String timelineId, String commentId,
                                          final Callbacks.Callback1 callback) {
        ArticleDB.getInstance().deleteTimelineComment(timelineId, commentId);
        runOnMainThread(new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object data) {
                if(callback != null) {
                    callback.onDone(errorCode);
                }
            }
        });
    }

    /**
     * Deletes a notice reply and then rewrites the notice's reply number from a fresh count.
     */
    public void deleteNoticeReply(final String groupId, final String partyId, final String timelineId,
                                    final String replyId, final Callbacks.Callback1 callback) {
        getDiskIOExecutor().execute(() -> deleteNoticeReplyData(groupId, partyId, timelineId, replyId, callback));
    }

    private void deleteNoticeReplyData(String groupId, String partyId, String noticeId,
                                         String replyId, final Callbacks.Callback1 callback) {
        // Delete before counting; reversing the two calls would store the count from before the
        // delete.
        ArticleDB.getInstance().deleteNoticeReply(groupId, partyId, noticeId, replyId);
        ArticleDB.getInstance().updateArticleReplyNum("notices", noticeId,
                ArticleDB.getInstance().getReplyCount("notice_reply", noticeId));
        // Adapter from the two-argument callback used by runOnMainThread to the caller's
        // Callback1.
        runOnMainThread(new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object data) {
                if(callback != null) {
                    callback.onDone(errorCode);
                }
            }
        });
    }

    /**
     * Deletes one comment under a notice; no count is updated.
     */
    public void deleteNoticeReplyComment(final String noticeId, final String commentId,
                                         final Callbacks.Callback1 callback) {
        getDiskIOExecutor().execute(() -> deleteNoticeCommentData(noticeId, commentId, callback));
    }

    private void deleteNoticeCommentData(String noticeId, String commentId,
                                           final Callbacks.Callback1 callback) {
        // Single write, no transaction; the callback runs after it returns.
        ArticleDB.getInstance().deleteNoticeComment(noticeId, commentId);
        runOnMainThread(new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object data) {
                if(callback != null) {
                    callback.onDone(errorCode);
                }
            }
        });
    }

    /**
     * Removes a schedule and its party-news entry, with the same argument layout as
     * deleteTimeline.
     */
    public void deleteSchedule(final String groupId, final String partyId,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> deleteScheduleData(groupId, partyId, callback));
    }

    private void deleteScheduleData(String groupId, String partyId, Callbacks.Callback2 callback) {
        // The schedule id is the last argument to both deletes, with an empty string before it.
        DBManager.getInstance().deleteSchedule(groupId, "", partyId, false);
        DBManager.getInstance().deletePartyNews(groupId, "", partyId);

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, null);
            }
        });
    }

    /**
     * Deletes a schedule reply and rewrites the stored reply number.
     */
    public void deleteScheduleReply(final String groupId, final String partyId, final String scheduleId,
                                  final String replyId, final Callbacks.Callback1 callback) {
        getDiskIOExecutor().execute(() -> deleteScheduleReplyData(groupId, partyId, scheduleId, replyId, callback));
    }

    private void deleteScheduleReplyData(String groupId, String partyId, String scheduleId,
                                       String replyId, final Callbacks.Callback1 callback) {
        // The reply is deleted first, so the count read next excludes it.
        ArticleDB.getInstance().deleteScheduleReply(groupId, partyId, scheduleId, replyId);
        ArticleDB.getInstance().updateArticleReplyNum("notices", scheduleId,
                ArticleDB.getInstance().getReplyCount("notice_reply", scheduleId));
        runOnMainThread(new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object data) {
                if(callback != null) {
                    callback.onDone(errorCode);
                }
            }
        });
    }

    /**
     * Deletes one comment under a schedule; no count is recomputed.
     */
    public void deleteScheduleReplyComment(final String scheduleId, final String commentId,
                                           final Callbacks.Callback1 callback) {
        getDiskIOExecutor().execute(() -> deleteScheduleCommentData(scheduleId, commentId, callback));
    }

    private void deleteScheduleCommentData(String scheduleId, String commentId,
                                         final Callbacks.Callback1 callback) {
        // Single delete on the disk thread; the callback fires only if it returns normally.
        ArticleDB.getInstance().deleteScheduleComment(scheduleId, commentId);
        runOnMainThread(new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object data) {
                if(callback != null) {
                    callback.onDone(errorCode);
                }
            }
        });
    }

    /**
     * Stores one chatroom; the callback gets back the same Chatroom object.
     */
    public void saveChatroom(final Chatroom chatroom, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveChatroomData(chatroom, callback));
    }

    private void saveChatroomData(Chatroom chatroom, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // Wrapped in a transaction even though it is a single insert.
            ChatroomDB.getInstance().insert(chatroom, false);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, chatroom);
            }
        });
    }

    /**
     * reset true replaces the group's stored chatrooms; false merges the received rooms in.
     */
    public void saveChatrooms(final String groupId, final Api.ChatroomInfos.Data data,
                              final boolean reset, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveChatroomsData(reset, groupId, data, callback));
    }

    private void saveChatroomsData(boolean reset, String groupId, Api.ChatroomInfos.Data data,
                                   Callbacks.Callback2 callback) {

        try {
            DBManager.getInstance().beginTransaction();
            // The delete and adds share a transaction, so a reset that fails partway is not marked
            // successful.
            if(reset) {
                ChatroomDB.getInstance().delete(groupId);
            }
            ChatroomDB.getInstance().adds(groupId, data.chat_rooms, data.sync_dt, false);

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread(callback);
    }

    /**
     * Sets the room's unread count, and for noti-talk rooms also zeroes the noti-talk unread
     * counts.
     */
    public void updateRoomUnread(final String chatroomId, final int unread,
                                 final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> updateRoomUnreadData(chatroomId, unread, callback));
    }

    private void updateRoomUnreadData(String chatroomId, int unread, Callbacks.Callback2 callback) {
        ChatroomDB.getInstance().updateRoomUnread(chatroomId, unread);
        // Noti-talk counters are set to 0 whatever unread value was passed, and only when the room
        // is flagged as noti talk.
        if(ChatroomDB.getInstance().isNotiTalk(chatroomId)) {
            NotiTalkDB.getInstance().updateUnReadAll(chatroomId, 0);
        }

        runOnMainThread((int errorCode, Object data) -> {
            if(callback == null) {
                return;
            }

            // Always reports (0, null); the unread value is not returned.
            callback.onDone(0, null);
        });
    }

    /**
     * Stores the room's push alert flag; the callback receives (0, 0).
     */
    public void updateChatroomPushAlert(final String chatroomId, final boolean enabled,
                                        final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> updateChatroomPushAlertData(chatroomId, enabled, callback));
    }

    private void updateChatroomPushAlertData(String chatroomId, boolean enabled, Callbacks.Callback2 callback) {
        ChatroomDB.getInstance().updatePushAlert(chatroomId, enabled);

        runOnMainThread(callback);
    }

    /**
     * Overload for callers with a no-argument callback; the worker deletes the same way as the
     * Callback2 overload.
     */
    public void deleteChatroom(final String groupId, final String chatroomId,
                               final Callbacks.Callback0 callback) {
        getDiskIOExecutor().execute(() -> removeChatroom(groupId, chatroomId, callback));
    }

    private void removeChatroom(String groupId, String chatroomId, Callbacks.Callback0 callback) {
        ChatroomDB.getInstance().delete(groupId, chatroomId);

        runOnMainThread((int errorCode, Object data) -> {
            if(callback == null) {
                return;
            }

            // Callback0 carries no error code or data, so completion is the only signal.
            callback.onDone();
        });
    }

    /**
     * Same delete as the overload above, reporting (0, null) through a Callback2.
     */
    public void deleteChatroom(final String groupId, final String chatroomId,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> removeChatroomRecord(groupId, chatroomId, callback));
    }

    private void removeChatroomRecord(String groupId, String chatroomId,
                                      Callbacks.Callback2 callback) {
        ChatroomDB.getInstance().delete(groupId, chatroomId);

        runOnMainThread((int errorCode, Object data) -> {
            if(callback == null) {
                return;
            }

            callback.onDone(0, null);
        });
    }

    /**
     * reset true clears the room's messages first; withNotiTalk also clears and refills noti-talk
     * data for matching group types.
     */
    public void saveChats(final String groupId, final String chatroomId, final boolean withNotiTalk,
                          final String groupType, final Api.ChatInfos.Data data,
                          boolean reset, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveChatsData(reset, groupId, chatroomId, withNotiTalk, data, groupType, callback));
    }

    private void saveChatsData(boolean reset, String groupId, String chatroomId, boolean withNotiTalk,
                               Api.ChatInfos.Data data, String groupType, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();

            Debug.beginTimeTracking("+++++ chat message adds");
            // On reset, noti-talk rows are removed whenever withNotiTalk is set, even when the
            // group type check below later skips refilling them.
            if (reset) {
                DBManager.getInstance().deleteChatMessageAll(groupId, chatroomId);

                if(withNotiTalk) {
                    NotiTalkDB.getInstance().delete(groupId, chatroomId);
                }
            }

            // Syncs the received messages after any reset, within the same transaction.
            DBManager.getInstance().syncChatMessages(groupId, chatroomId, data);

            // Noti-talk rows are refilled only when withNotiTalk is set and groupType passes
            // isNorOrApt; an empty string is passed where saveNotiTalkData passes groupType.
            if (withNotiTalk && GroupDB.getInstance().isNorOrApt(groupType)) {
                NotiTalkDB.getInstance().adds(groupId, chatroomId, "", data);
            }
            // Timing ends inside the try, so a throw skips this end call.
            Debug.endTimeTracking("+++++ chat message adds");

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Deletes one chat message along with the file attached to it.
     */
    public void deleteChat(final String groupId, final String chatroomId, final String chatId, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> deleteChatData(groupId, chatroomId, chatId, callback));
    }

    private void deleteChatData(final String groupId, final String chatroomId, final String chatId, final Callbacks.Callback2 callback) {

        // 파일 삭제
        final Chat chat = ChatroomDB.getInstance().getChat(groupId, chatroomId, chatId);
        // Each link is null-checked, so a chat with no message or no file goes straight to the row
        // delete.
        if (chat != null && chat.msg != null && chat.msg.file != null) {
            chat.msg.file.delete();
        }
        // The file is removed before the row; once the row is gone the lookup above could no
        // longer find the file.
        ChatroomDB.getInstance().deleteChat(groupId, chatroomId, chatId, -1L);

        runOnMainThread((int errorCode, Object data) -> {
            if(callback == null) {
                return;
            }

            callback.onDone(0, null);
        });
    }

    /**
     * Removes the reported chatroom locally; reference holds the room id.
     */
    public void report(final String groupId, final String reference, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> reportChatroom(reference, groupId, callback));
    }

    private void reportChatroom(String reference, String groupId, Callbacks.Callback2 callback) {
        // An empty reference skips the delete, but the callback still fires with (0, null).
        if(!Utils.isEmpty(reference)) {
            ChatroomDB.getInstance().delete(groupId, reference);
        }

        runOnMainThread((int errorCode, Object data) -> {
            if(callback == null) {
                return;
            }

            callback.onDone(0, null);
        });
    }

    /**
     * Async wrapper around the synchronous saveEmoticons below; the callback receives the emoticon
     * list.
     */
    public void saveEmoticons(final List<String> newEmoticons, final List<Emoticon> emoticons,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveEmoticonsData(newEmoticons, emoticons, callback));
    }

    private void saveEmoticonsData(List<String> newEmoticons, List<Emoticon> emoticons, Callbacks.Callback2 callback) {
        // Calls the public two-argument overload, so this disk-thread path and a direct caller
        // perform the same writes.
        saveEmoticons(newEmoticons, emoticons);
        runOnMainThread((int errorCode, Object data) -> {
            if(callback == null) {
                return;
            }

            callback.onDone(0, emoticons);
        });
    }

    /**
     * Runs on the calling thread with no executor hop; callers on the main thread block on the
     * database write.
     */
    public void saveEmoticons(final List<String> newEmoticons, final List<Emoticon> emoticons) {
        EmoticonDB.getInstance().adds(newEmoticons, emoticons);
        // Updates the emoticon tag data after the database insert, outside any transaction.
        EmoticonTags.addDonwloads(emoticons);
    }

    /**
     * Stores caller info and service areas from one response.
     */
    public void saveOidrivers(final Api.OidriverCallerInfo.Data data,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> insertOidriverCallers(data, callback));
    }

    private void insertOidriverCallers(Api.OidriverCallerInfo.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // Caller row and area list go into the same transaction; data must not be null.
            OidriverDB.getInstance().insertOidriverCaller(data.row, false);
            OidriverDB.getInstance().insertOidriverArea(data.oidriver_area, false);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread(callback);
    }

    /**
     * Batch insert of call logs; a null response or row list writes nothing but still calls back.
     */
    public void saveOidriverCallLogsCaller(final Api.OidriverCallLogsInfo.Data data,
                                           final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> insertOidriverCallLogsBatch(data, callback));
    }

    private void insertOidriverCallLogsBatch(Api.OidriverCallLogsInfo.Data data, Callbacks.Callback2 callback) {
        if(data != null && data.rows != null) {
            OidriverDB.getInstance().insertOidriverCallLogs(data.rows);
        }

        runOnMainThread(callback);
    }

    public void saveOidriverCallLog(final OidriverCallLog callLog,
                                    final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveOidriverCallLogData(callLog, callback));
    }

    /**
     * A null call log is skipped; the callback fires either way with (0, 0).
     */
    private void saveOidriverCallLogData(OidriverCallLog callLog, Callbacks.Callback2 callback) {
        if(callLog != null) {
            OidriverDB.getInstance().insertOidriverCallLog(callLog, true);
        }

        runOnMainThread(callback);
    }

    public void saveExchange(final Exchange exchange,
                                    final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveExchangeData(exchange, callback));
    }

    /**
     * No null check on exchange; whatever insertExchange does with null applies here.
     */
    private void saveExchangeData(Exchange exchange, Callbacks.Callback2 callback) {
        OidriverDB.getInstance().insertExchange(exchange, true);
        runOnMainThread(callback);
    }

    /**
     * Writes call logs for the group in a transaction and returns the log list to the callback.
     */
    public void saveOicallLogs(final String groupId,
                               final Api.OicallLogInfo.Data data,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveOicallLogsData(groupId, data, callback));
    }

    private void saveOicallLogsData(String groupId, Api.OicallLogInfo.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            DBManager.getInstance().insertOicallLogs(groupId, data.oicall_log, false);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        // The callback gets data.oicall_log, or null when data is null.
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data == null ? null : data.oicall_log);
            }
        });
    }

    /**
     * Records usage for one date, but only when the log reports viewing time.
     */
    public void saveUsageDate(final String date,
                              final Api.OicallLogCallerInfo.Data data,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveUsageDateData(data, date, callback));
    }

    private void saveUsageDateData(Api.OicallLogCallerInfo.Data data, String date,
                                   Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // Example: view_time_sec 0 or a null log writes nothing; view_time_sec 30 stores the
            // log under date. The transaction commits in both cases.
            if(data.oicall_log != null && data.oicall_log.view_time_sec > 0) {
                OicallDB.getInstance().insertUsageDate(date, data.oicall_log);
            }
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data == null ? null : data.oicall_log);
            }
        });
    }

    /**
     * accountIds holds every id that was requested; ids missing from accounts are stored as
     * unknown.
     */
    public void saveAccounts(final List<Account> accounts,
                             final HashSet<String> accountIds,
                             final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveAccountsData(accounts, accountIds, callback));
    }

    private void saveAccountsData(List<Account> accounts, HashSet<String> accountIds,
                                  Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // Only the received accounts are written inside the transaction; the unknown ids below
            // are written afterwards, outside it.
            AccountDB.getInstance().adds(accounts);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        // Copied into a list so ids can be removed while the set passed by the caller stays
        // unchanged.
        List<String> unknown = new ArrayList<>(accountIds);

        // ids that came back without an account are stored as unknown
        for(Account account : accounts) {
            // List.remove with a String removes by value, not by index. Example: requested {a, b,
            // c}, returned a and c, so unknown ends as [b].
            if(unknown.contains(account._id)) {
                unknown.remove(account._id);
            }
        }

        // Nothing is written when every requested id came back.
        if(!unknown.isEmpty()) {
            AccountDB.getInstance().addUnknownIds(unknown);
        }

        runOnMainThread(callback);
    }

    /**
     * Same reset and append rules as saveNotices, applied to timelines.
     */
    public void saveTimelines(final String groupId, final String partyId,
                              final boolean append, final boolean reset,
                              final Api.TimelineInfos.Data data,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveTimelinesData(data, reset, groupId, partyId, append, callback));
    }

    private void saveTimelinesData(Api.TimelineInfos.Data data, boolean reset, String groupId,
                                   String partyId, boolean append, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // Either the server's reset_sync or the caller's reset flag clears the stored
            // timelines before insert.
            if(data.reset_sync || reset) {
                DBManager.getInstance().deleteTimelines(groupId, partyId);
            }
            DBManager.getInstance().insertTimelines(groupId, partyId, data.timelines, data.sync_dt, false);
            // Unlike the notices path, the list is replaced from storage even when data.timelines
            // was null, so the callback always sees the stored list after append or reset.
            if(append || reset) {
                if (data.timelines != null) {
                    data.timelines.clear();
                }
                data.timelines = ArticleDB.getInstance().getTimelines(groupId, partyId);
            }
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Stores one parking SMS and returns it to the callback.
     */
    public void saveParkingSMS(final ParkingSMS parkingSMS,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> insertParkingSms(parkingSMS, callback));
    }

    private void insertParkingSms(ParkingSMS parkingSMS, Callbacks.Callback2 callback) {
        ParkingSMSDB.getInstance().add(parkingSMS);
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, parkingSMS);
            }
        });
    }

    /**
     * Saves login credentials to preferences and the account to the database, then sets it as the
     * signed-in account.
     */
    public void saveAuthInfo(final Api.AuthInfo.Data data,
                             final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveAuthInfoData(data, callback));
    }

    private void saveAuthInfoData(Api.AuthInfo.Data data, Callbacks.Callback2 callback) {
        // Runs before the transaction, so preferences are updated even if the database writes
        // fail. A null account is stored with an empty id.
        PreferenceUtil.getInstance().putAuthInfo(data.account != null ? data.account._id : "", data.token, data.client_secret,
                data.fb_access_token, DeviceUtil.getAppVersion(App.getAppContext()), DeviceUtil.getLan(App.getAppContext()));
        try {
            DBManager.getInstance().beginTransaction();
            // The account row is written before MyAccount.set, inside the same transaction.
            AccountDB.getInstance().add(data.account, false);
            MyAccount.getInstance().set(data.account);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * Stores the news feed's notices, schedules and timelines for the group with one sync date.
     */
    public void saveNews(final String groupId, final Api.NewsInfo.Data data,
                         final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveNewsData(groupId, data, callback));
    }

    private void saveNewsData(String groupId, Api.NewsInfo.Data data,
                              Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // All three lists go to NewsDB in one call inside the transaction.
            NewsDB.getInstance().adds(groupId, data.notices, data.schedules, data.timelines, data.sync_dt);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * reset or the server's reset_sync clears stored schedules before the insert.
     */
    public void saveSchedules(final String groupId, final String partyId, boolean reset,
                         final Api.ScheduleInfos.Data data,
                         final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveSchedulesData(reset, data, groupId, partyId, callback));
    }

    private void saveSchedulesData(boolean reset, Api.ScheduleInfos.Data data, String groupId,
                              String partyId, Callbacks.Callback2 callback) {
        // No transaction wraps the delete and insert here; the insert's last argument is true,
        // unlike the transactional inserts elsewhere, which pass false.
        if(reset || data.reset_sync) {
            DBManager.getInstance().deleteSchedules(groupId, partyId);
        }
        DBManager.getInstance().insertSchedules(groupId, partyId, data.schedules, data.sync_dt, true);
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * reset true clears every holiday table row before adding.
     */
    public void saveHolidayTables(final Api.HolidayTables.Data data, final boolean reset,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveHolidayTablesData(reset, data, callback));
    }

    private void saveHolidayTablesData(boolean reset, Api.HolidayTables.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            if(reset) {
                // delete takes no key, so a reset wipes the whole table, not one group's rows.
                HolidayTablesDB.getInstance().delete();
            }
            HolidayTablesDB.getInstance().adds(data.rows, data.sync_dt);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * reset clears the room's noti-talk rows; insert clears the room's badges before adding.
     */
    public void saveNotiTalk(final String groupId, final String chatroomId, final String groupType, final Api.ChatInfos.Data data,
                     final boolean reset, final boolean insert, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveNotiTalkData(reset, groupId, chatroomId, insert, groupType, data, callback));
    }

    private void saveNotiTalkData(boolean reset, String groupId, String chatroomId, boolean insert,
                                  String groupType, Api.ChatInfos.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();

            Debug.beginTimeTracking("+++++ noti talk message adds");
            if (reset) {
                NotiTalkDB.getInstance().delete(groupId, chatroomId);
            }

            // Badge clearing is keyed by room only and runs before the new rows are added.
            if(insert) {
                NotiTalkDB.getInstance().clearBadges(chatroomId);
            }
            // Unlike saveChatsData, the real groupType is passed through.
            NotiTalkDB.getInstance().adds(groupId, chatroomId, groupType, data);
            Debug.endTimeTracking("+++++ noti talk message adds");

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Writes each comment of a schedule reply in one transaction; groupId and partyId are not
     * forwarded, since the reply carries its own ids.
     */
    public void saveScheduleComments(final String groupId, final String partyId, final ScheduleReply data,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveScheduleCommentsData(data, callback));
    }

    private void saveScheduleCommentsData(ScheduleReply data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            if(data.comments != null) {
                for (int i = 0; i < data.comments.size(); i++) {
                    Comment comment = data.comments.get(i);
                    // Empty reply or comment ids are passed as "", so a null id is never handed to
                    // the insert.
                    DBManager.getInstance().insertScheduleComment(comment, data.group_id, data.party_id, data.schedule_id,
                            Utils.isEmpty(data._id) ? "" : data._id, Utils.isEmpty(comment._id) ? "" : comment._id);
                }
            }

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Timeline counterpart of saveScheduleComments, with the same empty-id handling.
     */
    public void saveTimelineComments(final String groupId, final String partyId, final TimelineReply data,
                                  final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveTimelineCommentsData(data, callback));
    }

    private void saveTimelineCommentsData(TimelineReply data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            if(data.comments != null) {
                for (int i = 0; i < data.comments.size(); i++) {
                    Comment comment = data.comments.get(i);
                    // Each comment is linked to the reply id and the timeline id carried in data.
                    DBManager.getInstance().insertTimelineComment(comment, data.group_id, data.party_id, data.timeline_id,
                            Utils.isEmpty(data._id) ? "" : data._id, Utils.isEmpty(comment._id) ? "" : comment._id);
                }
            }

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Stores one schedule reply without a transaction; groupId and partyId are taken from the
     * reply itself.
     */
    public void saveScheduleReplies(final String groupId, final String partyId, final ScheduleReply data,
                                 final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveScheduleReplyData(data, callback));
    }

    private void saveScheduleReplyData(ScheduleReply data, Callbacks.Callback2 callback) {
        DBManager.getInstance().insertScheduleReply(data, false);

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Notice counterpart of saveScheduleComments; a null comment list commits an empty
     * transaction.
     */
    public void saveNoticeComments(final String groupId, final String partyId, final NoticeReply data,
                                    final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveNoticeCommentsData(data, callback));
    }

    private void saveNoticeCommentsData(NoticeReply data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();

            if(data.comments != null) {
                for (int i = 0; i < data.comments.size(); i++) {
                    Comment comment = data.comments.get(i);
                    // Null or empty ids become "" before the insert, the same as the schedule and
                    // timeline paths.
                    DBManager.getInstance().insertNoticeComment(comment, data.group_id, data.party_id, data.notice_id,
                            Utils.isEmpty(data._id) ? "" : data._id, Utils.isEmpty(comment._id) ? "" : comment._id);
                }
            }

            DBManager.getInstance().setTransactionSuccessful();
        } finally {
            DBManager.getInstance().endTransaction();
        }


        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Stores SOS entries for a group and party; the callback gets back the same list.
     */
    public void saveApartmentSOSs(final String groupId, final String partyId, final List<ApartmentSOS> data,
                                  final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveApartmentSOSsData(groupId, partyId, data, callback));
    }

    private void saveApartmentSOSsData(String groupId, String partyId, List<ApartmentSOS> data,
                                       Callbacks.Callback2 callback) {
        ApartmentSOSDB.getInstance().adds(groupId, partyId, data);
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data);
            }
        });
    }

    /**
     * Removes the group's invitation log, and the department set when requested; deletion is keyed
     * by group id.
     */
    public void deleteAptInvitation(final String groupId, final String invitationId,
                                    final boolean deleteDepartmentSet,
                                    final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> deleteAptInvitationData(groupId, deleteDepartmentSet, callback));
    }

    private void deleteAptInvitationData(String groupId, boolean deleteDepartmentSet,
                                         Callbacks.Callback2 callback) {
        GroupDB.getInstance().deleteGroupInvitationLog(groupId);
        // Departments go only when deleteDepartmentSet is true; the invitation log is removed in
        // every case.
        if(deleteDepartmentSet) {
            DepartmentDB.getInstance().deleteDepartment(groupId);
        }

        runOnMainThread((int errorCode, Object data) -> {
            if(callback == null) {
                return;
            }

            callback.onDone(0, null);
        });
    }

    /**
     * newUser true rebuilds the contact tables from scratch; false merges the response into them.
     */
    public void saveAccountContactInfo(final Api.AccountContactInfo.Data data, final Map<String, String> newPhoneMap, boolean newUser,
                                       final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveAccountContactData(newUser, data, newPhoneMap, callback));
    }

    private void saveAccountContactData(boolean newUser, Api.AccountContactInfo.Data data,
                                        Map<String, String> newPhoneMap, Callbacks.Callback2 callback) {
        try {
            Debug.beginTimeTracking("***** save contact info");
            DBManager.getInstance().beginTransaction();

            // Both the account contact and local contact tables are wiped before insert, so a new
            // user keeps no earlier contacts.
            if(newUser) {
                AccountContactDB.getInstance().delete();
                LocalContactDB.getInstance().delete();
            }
            AccountContactDB.getInstance().insert(data.account_contacts, newPhoneMap, data.sync_dt, newUser);
            // Local contacts are the phone book entries found for the numbers in newPhoneMap.
            LocalContactDB.getInstance().insert(PhoneBook.getInstance().find(newPhoneMap));
            // Contacts are reloaded after the inserts, still inside the transaction.
            AccountContacts.init(MyAccount.getInstance().getId(), null);

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }
        // Sits after finally, so a throw skips the end of the timing as well as the callback.
        Debug.endTimeTracking("***** save contact info");

        runOnMainThread(callback);
    }

    /**
     * Stores one page of blocked accounts; loadCount is handed back to the callback in the error
     * code slot.
     */
    public void saveAccountBlocks(int loadCount, final Api.AccountBlocksResult.Data data, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveAccountBlocksData(data, callback, loadCount));
    }

    private void saveAccountBlocksData(Api.AccountBlocksResult.Data data, Callbacks.Callback2 callback, int loadCount) {
        int loaded = 0;
        if(data.rows != null) {
            loaded = data.rows.size();
        }
        if(data.rows != null) {
            AccountBlockDB.getInstance().adds(data.rows);
        }
        // a page shorter than 1000 rows is the last one
        if(data.rows == null || data.rows.size() < 1000) {
            AccountBlockDB.getInstance().setSyncDate(data.sync_dt);
        }

        // Copied into a final local because the lambda below needs an effectively final value.
        final int totalLoaded = loaded;

        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                // Unlike the other callbacks, the first argument is loadCount, not an error code,
                // and the data is a Boolean for the last page. Example: 1000 rows gives false, 250
                // gives true, null rows count as 0 and give true.
                callback.onDone(loadCount, totalLoaded < 1000);
            }
        });
    }

    /**
     * Replaces every stored parking SMS for the group with the received rows.
     */
    public void saveParkingSmsList(final String groupId, final Api.ParkingSmsListResult.Data data,
                                   final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveParkingSmsListData(groupId, data, callback));
    }

    private void saveParkingSmsListData(String groupId, Api.ParkingSmsListResult.Data data, Callbacks.Callback2 callback) {
        // Delete and add are not in a transaction, so a failure between them leaves the group with
        // no stored rows.
        ParkingSMSDB.getInstance().deleteParkingSMSAll(groupId);
        ParkingSMSDB.getInstance().adds(data.rows);
        runOnMainThread((int errorCode, Object returnData) -> {
            if(callback != null) {
                callback.onDone(errorCode, data.rows);
            }
        });
    }

    /**
     * Stores parties and replaces all invitations; groupId is not passed to the worker.
     */
    public void saveParties(final String groupId, final Api.PartyInfos.Data data, final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> savePartiesData(data, callback));
    }

    private void savePartiesData(Api.PartyInfos.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            PartyDB.getInstance().adds(data.partys, false);
            // Invitations are fully replaced, while parties are added over the existing rows.
            InvitationDB.getInstance().delete();
            InvitationDB.getInstance().adds(data.invitations, false);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * Saves the account and refreshes MyAccount; keepData false also clears the stored driver
     * data.
     */
    public void updateOidriver(final Account data, final boolean keepData,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> updateOidriverData(data, keepData, callback));
    }

    private void updateOidriverData(Account data, boolean keepData, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            AccountDB.getInstance().add(data, false);
            // The refresh comes after the account row is written, inside the transaction.
            MyAccount.getInstance().refresh();

            // The first five deletes take no key and clear whole tables; the phone delete is keyed
            // by this account's id.
            if(!keepData) {
                OidriverDB.getInstance().deleteOidriverCaller();
                OidriverDB.getInstance().deleteOidriverArea();
                OidriverDB.getInstance().deleteExchange();
                OidriverDB.getInstance().deleteEmployee();
                OidriverDB.getInstance().deleteDrivers();
                OidriverDB.getInstance().deleteOidriverPhones(data._id);
            }
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * Stores mileage, the latest exchange and mileage logs for the signed-in account.
     */
    public void saveOidriversInfo(final Api.OidriversInfo.Data data,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> insertOidriversInfo(data, callback));
    }

    private void insertOidriversInfo(Api.OidriversInfo.Data data, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();

            // Mileage is keyed by MyAccount's id, not by an id from data.
            OidriverDB.getInstance().updateOidriverMileage(MyAccount.getInstance().getId(), data.mileage);
            OidriverDB.getInstance().insertExchange(data.last_exchange, false);
            OidriverDB.getInstance().insertUsageMileageLogs(data.logs, false);

            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * Stores an opened group, its member record, and a sync date keyed by openKey.
     */
    public void saveOpenGroup(final String openKey, final Api.GroupOpenInfos.Data data,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> insertOpenGroup(data, openKey, callback));
    }

    private void insertOpenGroup(Api.GroupOpenInfos.Data data, String openKey, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            GroupDB.getInstance().insert(data.group, false, false);
            GroupUserDB.getInstance().add(data.group_user);
            // The sync date is saved under openKey, not under the group id.
            SyncDateDB.getInstance().setGroupSyncDate(openKey, data.sync_dt);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * Stores one member record and returns the same object to the callback.
     */
    public void saveGroupUser(final GroupUser groupUser,
                               final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveGroupUserData(groupUser, callback));
    }

    private void saveGroupUserData(GroupUser groupUser, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            GroupUserDB.getInstance().add(groupUser);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread((int errorCode, Object data) -> {
            if(callback != null) {
                callback.onDone(errorCode, groupUser);
            }
        });
    }

    /**
     * Stores a page of group members and the departments shown for the group.
     */
    public void saveGroupUsers(final String groupId, final Api.GroupUsers.Data data,
                              final Callbacks.Callback2 callback) {
        getDiskIOExecutor().execute(() -> saveGroupUsersData(data, groupId, callback));
    }

    private void saveGroupUsersData(Api.GroupUsers.Data data, String groupId, Callbacks.Callback2 callback) {
        try {
            DBManager.getInstance().beginTransaction();
            // A server reset_sync removes the group's stored members before adding.
            if(data.reset_sync) {
                GroupUserDB.getInstance().deleteGroupUsers(groupId);
            }
            // The sync date is read before adds runs; the third argument is true when the group
            // has no stored sync date yet, as on a first load or after a reset that cleared it.
            GroupUserDB.getInstance().adds(groupId, data.group_users, Utils.isEmpty(GroupUserDB.getInstance().getSyncDate(groupId)));
            GroupDB.getInstance().insertGroupShowDepartments(groupId, data.show_department_ids);
            DBManager.getInstance().setTransactionSuccessful();
        }finally {
            DBManager.getInstance().endTransaction();
        }

        runOnMainThread(callback);
    }

    /**
     * Runs on the calling thread, not the disk executor: it drops every table and resets the block
     * store, and leaves the contact cache untouched.
     */
    public void uninit() {
        DBManager.getInstance().dropTableAll();
        AccountBlockDB.getInstance().uninit();
    }
}
