/*
 * Holds the state behind a profile screen for one person and answers what the screen may show or
 * offer. setIntent runs initData, which reads the launch extras, loads the group, group user,
 * departments and contact or account rows from local databases, and then settles the phone number
 * and favorite flag. Most getters branch on isMainGroup or oiCallContact: in that case they read
 * accountContact or account, and otherwise groupUser. syncData refreshes these records from the
 * server through ApiClient callbacks. The OiCall flow runs sendOiCall, then a background receiver
 * lookup, then requestOiCall, and reports to the listener; usage history is then polled through
 * the Handler, and uninit stops the polling and drops the listener.
 */
package net.brabevel.oitalk.profile.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OiCall;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.profile.presenter.ProfileContract;

public class ProfileModel
{
    /**
     * Threshold in seconds for getOiCallStatus: a remaining balance above zero and at most this
     * value gives the low-balance status.
     */
    private final int waitLimitSec = 300;
    private Context context = null;
    private Account account = null;
    private Group group = null;
    private GroupUser groupUser = null;
    private PartyUser partyUser = null;
    private AccountContact accountContact = null;
    private String accountId = "";
    private String groupId = "";
    private String partyId = "";
    private String groupUserId = "";
    private String groupName = "";
    private String name = "";
    private String phoneNumber = "";
    private String phoneNumberE164 = "";
    private boolean party = false;
    private boolean oiCallContact = false;
    /**
     * Defaults to 100 when the extra is absent; isChatActivated refuses chat when this is 101 and
     * party is false.
     */
    private int accessValue = 100;
    private boolean selfAccount = false;
    private boolean existsInContacts = false;
    private boolean favoriteSelected = false;
    /**
     * Cleared while a favorite write runs, so setFavoriteSelected ignores further calls until
     * updateFavorite's callback sets it back to true.
     */
    private boolean favoriteReady = true;
    /**
     * Set by the first syncData call; while it is true, syncData returns at once without calling
     * its done callback.
     */
    private boolean syncing = false;
    private int shownOrg = 0;
    /**
     * getOiCallStatus subtracts usedSec from this; both onGroupLoaded and a usage-history result
     * overwrite it.
     */
    private int remainingSec = 0;
    private int usedSec = 0;
    /**
     * Set from the call request log and cleared to empty once usage history reports a call result,
     * so isEmtpyTranId turns true again after that.
     */
    private String tranId = "";
    /**
     * Read from a string resource in the constructor, then passed by sendOiCall as the virtual
     * number to register and as the number to requestOiCall.
     */
    private String representativeNumber = "";
    private String virtualNum = "";
    private boolean roaming = false;
    private int oiCallMode = 0;
    private List<Department> departments = null;
    private Intent intent = null;
    private Handler handler = null;
    /**
     * Counts finished poll rounds; it is reset to 0 when polling starts and again after the 20th
     * round.
     */
    private int usageRetryCount = 0;

    /**
     * Gets OiCall and favorite results. Every callback site checks it for null, so replies that
     * arrive after uninit are dropped.
     */
    private ProfileContract.OnOiCallEventListener oiCallListener = null;

    // Polls the usage history once per second, up to 20 times, until a call result arrives
    private Runnable usageHistoryPoller = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy first keeps at most one run of this poller scheduled.
            if (handler != null)
                handler.removeCallbacks(this);

            // Group and transaction ids are read again on each run, so a tranId set after polling
            // started is used by the next request.
            requestOiCallUsageHistory(getGroupId(), getTranId(), new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    // This callback only runs when the reply had code 0 but no call result yet; a
                    // found result returns early and a non-zero code skips it, so either one ends
                    // the chain. A null handler, set by uninit, also stops rescheduling. With no
                    // result ever, requests run about 0.1 s after start and then once a second,
                    // and after the 20th callback the counter returns to 0 without a new post.
                    if (handler != null) {
                        usageRetryCount++;
                        if (usageRetryCount < 20) {
                            handler.postDelayed(usageHistoryPoller, 1000);
                        }
                        else
                            usageRetryCount = 0;
                    }
                }
            });
        }
    };

    /**
     * The handler may be null; then requestOiCallUsageHistory() returns at once and polling never
     * starts.
     */
    public ProfileModel(Context context, Handler handler, ProfileContract.OnOiCallEventListener listener)
    {
        this.context = context;
        this.handler = handler;
        this.oiCallListener = listener;
        representativeNumber = context.getString(R.string.label_oitalk_representative_number);
    }

    public int getRemainingSec()
    {
        return remainingSec;
    }

    public void setRemainingSec(int remainingSec)
    {
        this.remainingSec = remainingSec;
    }

    public int getUsedSec()
    {
        return usedSec;
    }

    public void setUsedSec(int usedSec)
    {
        this.usedSec = usedSec;
    }

    public String getTranId()
    {
        return tranId;
    }

    public void setTranId(String tranId)
    {
        this.tranId = tranId;
    }

    /**
     * A missing extra leaves tranId as an empty string rather than null.
     */
    public void setTranId(Intent intent)
    {
        setTranId(getIntentString(intent, "oicall_tran_id"));
    }

    public String getVirtualNum()
    {
        return virtualNum;
    }

    public void setVirtualNum(String virtualNum)
    {
        this.virtualNum = virtualNum;
    }

    public boolean isRoaming()
    {
        return roaming;
    }

    public String getMyAccountId()
    {
        return MyAccount.getInstance().getId();
    }

    public Intent getIntent()
    {
        return this.intent;
    }

    /**
     * Storing a new intent also rebuilds the derived state through initData, so the intent must
     * not be null.
     */
    public void setIntent(Intent intent)
    {
        this.intent = intent;
        initData(intent);
    }

    public boolean isOicallActive()
    {
        // getPhoneNumber returns empty on one's own profile and when the group hides mobile
        // numbers, so either case makes OiCall inactive even if both enabled flags are set.
        if (isGroupOiCallEnabled() && isGroupUserOiCallEnabled() && (!TextUtils.isEmpty(getPhoneNumber())))
            return true;

        return false;
    }

    private boolean isGroupOiCallEnabled()
    {
        if (group != null) {
            OiCall oiCall = group.oicall;
            if (oiCall != null) {
                if (oiCall.enabled)
                    return true;
            }
        }

        return false;
    }

    private boolean isGroupUserOiCallEnabled()
    {
        // Reads the group's embedded group_user entry, not the groupUser field loaded by
        // loadGroupUser.
        GroupUser groupUser = (group != null) ? group.group_user : null;

        if (groupUser != null) {
            OiCall oiCall = groupUser.oicall;
            if (oiCall != null) {
                if (oiCall.enabled)
                    return true;
            }
        }

        return false;
    }

    private String getIntentString(Intent intent, String key)
    {
        // Missing or empty extras become "", so the string fields set by initData are never null.
        String value = intent.getStringExtra(key);

        return (!TextUtils.isEmpty(value)) ? value : "";
    }

    public void uninit()
    {
        // Nulling the handler also stops a poll already in flight from posting again, because the
        // poller checks the handler before rescheduling.
        if (this.handler != null) {
            handler.removeCallbacks(this.usageHistoryPoller);
            this.handler = null;
        }
        if (departments != null) {
            departments.clear();
            departments = null;
        }

        this.oiCallListener = null;
    }

    private GroupUser loadGroupUser(String group_id, String account_id, String group_user_id)
    {
        // Looks up by group user id when no account id is known, and otherwise by account id
        // within the group.
        if (TextUtils.isEmpty(account_id))
            return GroupUserDB.getInstance().get(group_id, group_user_id);
        else
            return GroupUserDB.getInstance().findByAccId(group_id, account_id);
    }

    public void reloadGroupUser()
    {
        // Re-reads the row from GroupUserDB; onGroupUserLoaded calls this after a successful
        // group-user request instead of using the response object.
        this.groupUser = this.loadGroupUser(this.groupId, this.accountId, this.groupUserId);
    }

    private Account loadAccount(String accountId)
    {
        return AccountDB.getInstance().get(accountId);
    }

    private AccountContact loadAccountContact(String accountId)
    {
        return AccountContactDB.getInstance().get(accountId);
    }

    // Picks the phone number source: contact or account in the main group, group user otherwise
    private void applyContactPhone()
    {
        // Tracks whether a source was chosen; if none was, the group user's numbers are used at
        // the end.
        boolean applied = false;

        if (!selfAccount) {
            // For someone else in the main group or an OiCall contact, a saved contact wins. With
            // no contact but a party id, the numbers from the intent are kept. Otherwise the
            // account row is tried.
            if (this.isMainGroup() || oiCallContact) {
                accountContact = loadAccountContact(accountId);
                if (accountContact != null) {
                    phoneNumber = accountContact.getPhoneNumber();
                    phoneNumberE164 = accountContact.getPhoneNumberE164();
                    applied = true;
                }
                else if (!TextUtils.isEmpty(partyId)) {
                    // A party profile without a saved contact keeps the phone_num and
                    // phone_num_e164 extras as they are.
                    applied = true;
                }
                else {
                    applyAccountPhone(accountId);
                    applied = true;
                }
            }
        }
        else if (isMainGroup() && !oiCallContact)
            applied = true;

        // Reached for another member of a non-main group, and for one's own entry in a non-main
        // group or as an OiCall contact. A null groupUser leaves the intent numbers unchanged.
        if (!applied)
            applyGroupUserPhone(groupUser);
    }

    private String getRawName()
    {
        return name;
    }

    private void applyAccountPhone(String accountId)
    {
        // Also caches the Account, which getName, getThumbUrl, getUrl and the chat checks read. A
        // missing row keeps whatever numbers were already set.
        account = loadAccount(accountId);

        if (account == null)
            return;

        this.phoneNumber = account.getPhoneNumber();
        this.phoneNumberE164 = account.getPhoneNumberE164();
    }

    /**
     * A null group user leaves the current numbers unchanged, which are the intent's extras during
     * initData.
     */
    private void applyGroupUserPhone(GroupUser groupUser)
    {
        if (groupUser == null)
            return;

        this.phoneNumber = groupUser.getPhoneNumber();
        this.phoneNumberE164 = groupUser.getPhoneNumberE164();
    }

    public void initData(Intent intent)
    {
        // Every string extra falls back to "". The booleans default to false, and access_value
        // defaults to 100.
        this.groupId = getIntentString(intent, "group_id");
        this.groupUserId = getIntentString(intent, "group_user_id");
        this.partyId = getIntentString(intent, "party_id");
        this.accountId = getIntentString(intent, "account_id");
        this.name = getIntentString(intent, "name");
        this.phoneNumber = getIntentString(intent, "phone_num");
        this.phoneNumberE164 = getIntentString(intent, "phone_num_e164");
        this.party = intent.getBooleanExtra("party", false);
        this.accessValue = intent.getIntExtra("access_value", 100);
        this.groupName = getIntentString(intent, "group_name");
        this.oiCallContact = intent.getBooleanExtra("oicall_contact", false);
        this.roaming = intent.getBooleanExtra("is_roaming", false);

        // Must be set before applyContactPhone and getPhoneNumber below, because both branch on
        // it.
        selfAccount = getMyAccountId().equals(accountId);
        // The group, group user, departments and shownOrg are loaded only outside the main group.
        if (!isMainGroup()) {
            this.group = getGroup(groupId);
            this.groupUser = loadGroupUser(groupId, accountId, groupUserId);
            // When the intent carried only an account id, the found row's _id fills groupUserId so
            // that loadDepartments can query by it.
            if (groupUser != null && TextUtils.isEmpty(groupUserId))
                this.groupUserId = groupUser._id;

            // Departments and shownOrg are read only when the group row exists locally.
            if (this.group != null) {
                this.departments = loadDepartments(groupId, groupUserId);
                this.shownOrg = DBManager.getInstance().getShownOrg(groupId);
            }
        }
        this.applyContactPhone();
        // Uses the formatted number, the same form getPhoneNumber builds, to search the phone
        // book; isInPhoneBook then strips the dashes.
        String phone = PhoneNumberUtils.getFormatPhoneNumber(context, phoneNumber, phoneNumberE164);
        this.existsInContacts = isInPhoneBook(phone);

        // Favorite lookup uses the raw phoneNumber field, not the formatted one, and
        // setFavoriteSelected writes under the same raw value.
        initFavoriteSelected();

        // Read once here, so getOicallMode returns the mode as of the last initData.
        this.oiCallMode = DBManager.getInstance().getOicallMode();
    }

    private boolean isInPhoneBook(String phoneNumber)
    {
        // Only dashes are removed; for example "12-34-56" is searched as "123456", while spaces or
        // other separators stay.
        phoneNumber = phoneNumber.replaceAll("-", "");

        return PhoneBook.isExistContact(phoneNumber);
    }

    /**
     * Returns empty on one's own profile. In the main group or for an OiCall contact it returns
     * the formatted number. In other groups it returns empty when the group UI sets
     * hide_mobi_phone. Several activation checks test this for emptiness, so hiding the number
     * also disables calling and OiCall.
     */
    public String getPhoneNumber()
    {
        if (this.isSelfAccount())
            return "";

        String number = PhoneNumberUtils.getFormatPhoneNumber(context, phoneNumber, phoneNumberE164);

        if (this.isMainGroup() || oiCallContact)
            return number;

        return (!this.isHideMobiPhone()) ? number : "";
    }

    /**
     * Derived from the displayed number and the SIM region, so it is empty whenever getPhoneNumber
     * hides the number.
     */
    public String getPhoneNumberE164()
    {
        return DeviceUtil.getPhoneNumberE164(getPhoneNumber(), DeviceUtil.getSimRegionCode(context));
    }

    /**
     * Only checked for another user in the main group who has an account id and is not
     * uninstalled; every other case reports false without touching AccountBlockDB.
     */
    public boolean isBlocked()
    {
        if (isMainGroup() && !selfAccount && !isEmptyAccountId() && !isUninstall())
            return AccountBlockDB.getInstance().isExist(accountId);

        return false;
    }

    /**
     * True when blocking should be offered: the same conditions as isBlocked, not already blocked,
     * and no saved contact. As a side effect it reloads accountContact, which getName and the
     * other getters then read.
     */
    public boolean isBlock()
    {
        if (isMainGroup() && !selfAccount && !isEmptyAccountId() && !isUninstall() && !isBlocked())
            return (accountContact = loadAccountContact(accountId)) == null;

        return false;
    }

    public boolean isUninstall()
    {
        // In the main group or for an OiCall contact, a profile counts as uninstalled when it has
        // no account id or AccountDB lists the id as unknown. Elsewhere it counts as uninstalled
        // when the group user is missing or has no account_id.
        if (this.isMainGroup() || oiCallContact)
            return (TextUtils.isEmpty(accountId) || AccountDB.getInstance().isExistUnknownId(accountId));
        else
            return (groupUser == null || TextUtils.isEmpty(groupUser.account_id));
    }

    public String getId()
    {
        // B2C groups never expose an id; otherwise the account id is returned only when no group
        // user row was found.
        if (Group.isB2C(this.getGroupId()))
            return "";

        return (groupUser == null) ? this.getAccountId() : "";
    }

    public String getAccountId()
    {
        return accountId;
    }

    public String getGroupUserId()
    {
        // Prefers the loaded row's _id over the value taken from the intent.
        return (groupUser != null) ? groupUser._id : groupUserId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public boolean isPlus()
    {
        return (this.group != null) ? this.group.isPlus() : false;
    }

    /**
     * Uses the group's stored name, falling back to the intent's group_name when the group is
     * missing or its name is empty.
     */
    public String getGroupName()
    {
        String name = (this.group != null) ? this.group.name : "";

        return TextUtils.isEmpty(name) ? groupName : name;
    }

    public boolean isSelfAccount()
    {
        return selfAccount;
    }

    public String getName()
    {
        String name = "";

        // Source order here: one's own name from App's account, returned directly; then the
        // contact's stored name from AccountContactDB; then the account's name.
        if (this.isMainGroup() || this.isOiCallContact()) {
            if (selfAccount)
                return App.getAccount().getName();
            else if (accountContact != null)
                name = AccountContactDB.getInstance().getName(accountId);
            else if (account != null) {
                name = account.getName();
            }
        }
        else {
                name = (groupUser != null) ? groupUser.getName() : name;
            }

            // Any empty result, including a missing group user, falls back to the intent's name
            // extra.
            return TextUtils.isEmpty(name) ? getRawName() : name;
    }

    /**
     * Same source order as getName, but a contact's thumb is returned even when empty, and there
     * is no fallback to the intent.
     */
    public String getThumbUrl()
    {
        String thumb = "";

        if (this.isMainGroup() || oiCallContact) {
            if (selfAccount)
                return App.getAccount().getThumbUrl();
            else if (accountContact != null)
                return accountContact.getThumbUrl();
            else if (account != null )
                thumb = account.getThumbUrl();
        }
        else
            thumb = (groupUser != null) ? groupUser.getThumbUrl() : thumb;

        return thumb;
    }

    /**
     * Same source order as getThumbUrl; a contact's url is returned as is, and a missing record
     * gives "".
     */
    public String getUrl()
    {
        String url = "";

        if (this.isMainGroup()|| oiCallContact) {
            if (selfAccount)
                return App.getAccount().getUrl();
            else if (accountContact != null)
                return accountContact.getUrl();
            else if (account != null)
                url = account.getUrl();
        }
        else
            url = (groupUser != null) ? groupUser.getUrl() : url;

        return url;
    }

    public String getDepartmentName()
    {
        if (this.isMainGroup() || oiCallContact)
            return "";

        String name = "";
        // Only the first department is named; isDeptMoreActivated tells the screen whether there
        // are others.
        if (departments != null && !departments.isEmpty()) {
            Department department = departments.get(0);
            if (department != null)
                name = department.name;
        }

        return name;
    }

    /**
     * May be null when the profile is in the main group, the group row is missing, or the group
     * user has no department codes.
     */
    public List<Department> getDepartments() {
        return departments;
    }

    public void syncData(final Callbacks.Callback0 done)
    {
        if (syncing)
            return;

        syncing = true;

        // In a non-main group it fetches the group, then the group user when an account id is
        // known. In the main group it fetches the account for another user and then refreshes the
        // contact, or only the account on one's own profile. done runs after the last step.
        if (!isMainGroup()) {
            syncGroup(groupId, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    if (TextUtils.isEmpty(accountId)) {
                        if (done != null)
                            done.onDone();
                    }
                    else
                        ProfileModel.this.getGroupUserInfo(groupId, accountId, done);
                }
            });
        }
        else {
            // Another user with no account id has nothing to fetch, so done runs at once.
            if (!ProfileModel.this.isSelfAccount()) {
                if (TextUtils.isEmpty(accountId)) {
                    if (done != null)
                        done.onDone();

                    return;
                }

                ProfileModel.this.getAccountInfo(accountId, new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        ProfileModel.this.refreshAccountContact(done);
                    }
                });
            }
            else {
                ProfileModel.this.getAccountInfo(accountId, done);
            }
        }
    }

    public void getGroupUserInfo(String groupId, String accountId, final Callbacks.Callback0 done)
    {
        // The API takes a list of ids; only this one account is requested.
        List<String> idList = new ArrayList<String>();
        idList.add(accountId);

        ApiClient.getInstance().getGroupUsers(groupId, idList,
                (code, r) -> ProfileModel.this.onGroupUserLoaded(done, code, r));
    }

    public void getAccountInfo(String accountId, final Callbacks.Callback0 done)
    {
        ApiClient.getInstance().getAccount(accountId,
                (code, r) -> ProfileModel.this.onAccountLoaded(done, code, r));
    }

    public void syncGroup(String groupId, final Callbacks.Callback0 done)
    {
        // With no group id, done runs at once and no request is made.
        if (TextUtils.isEmpty(groupId)) {
            if (done != null)
                done.onDone();

            return;
        }

        ApiClient.getInstance().getGroup(groupId, true, true,
                (code, r) -> ProfileModel.this.onGroupLoaded(groupId, done, code, r));
    }

    private void refreshAccountContact(final Callbacks.Callback0 done)
    {
        // Only an already loaded contact is refreshed: the cached entry is cleared before
        // reloading it, and the result is pushed to AccountContacts under one's own account id.
        if (this.accountContact != null) {
            this.accountContact = null;
            AccountContactDB.getInstance().removeCache(this.accountId);
            this.accountContact = loadAccountContact(this.accountId);
            AccountContacts.updateAccountContact(MyAccount.getInstance().getId(), this.accountContact);
        }
        if (done != null)
            done.onDone();
    }

    private void onGroupUserLoaded(final Callbacks.Callback0 done, int code, Object r)
    {
        // The response object is not used directly; on success the row is re-read from the
        // database. done runs whether or not the request succeeded.
        if (code == 0 && r != null) {
            reloadGroupUser();
        }
        if (done != null)
            done.onDone();
    }

    private void onAccountLoaded(final Callbacks.Callback0 done, int code, Object r)
    {
        // On success r is the Account; on failure r, when present, is an int error code.
        if (code == 0 && r != null) {
            this.account = (Account) r;
        }
        else {
            int errorCode = (r != null) ? (int)r : 0;
            // For error -3, the phone numbers are recomputed first; applyContactPhone may reload
            // account from AccountDB, and the field is then cleared, so the name and url getters
            // stop using it.
            if (errorCode == -3) {
                applyContactPhone();
                this.account = null;
            }
        }
        if (done != null)
            done.onDone();
    }

    private void onGroupLoaded(String groupId, final Callbacks.Callback0 done, int code, Object r)
    {
        // Remaining seconds come from the response's own group_user oicall block; the Group itself
        // is then re-read from GroupDB rather than taken from the response.
        if (code == 0 && r != null) {
            Api.GroupInfo.Data data = (Api.GroupInfo.Data) r;
            GroupUser mine = data.group_user;
            if (mine != null) {
                OiCall oiCall = mine.oicall;
                if (oiCall != null)
                    this.remainingSec = oiCall.remaining_sec;
            }
            this.group = getGroup(groupId);
        }
        if (done != null)
            done.onDone();
    }

    public Group getGroup(String groupId)
    {
        return GroupDB.getInstance().get(groupId);
    }

    private List<Department> loadDepartments(final String groupId, final String groupUserId)
    {
        final List<String> codeList = DBManager.getInstance().getGroupUserDepartment(groupId, groupUserId);

        // Returns null when the group user has no department codes; otherwise it loads the
        // matching departments in one call.
        return ((codeList != null) && !codeList.isEmpty()) ? DBManager.getInstance().getDepartments(groupId, codeList.toArray(new String[codeList.size()])): null;
    }

    /**
     * Copies getEmail's value, which is empty on anyone else's profile.
     */
    public void copyEmail()
    {
        CommonUtil.setClipBoard(context, getEmail());
    }

    public String getEmail()
    {
        String email = "";

        if (isSelfAccount())
            email = App.getAccount().getEmail();

        return email;
    }

    public String getIntroduce()
    {
        if (this.isMainGroup() || oiCallContact) {
            if (selfAccount)
                return App.getAccount().getIntroduce();
            // A contact's introduction comes from the Account embedded in it; a contact without
            // one gives "" without checking the account field.
            if (accountContact != null) {
                Account account = accountContact.account;

                return (account != null) ? account.getIntroduce() : "";
            }
            return (account != null) ? account.getIntroduce() : "";
        }
        else
            return (groupUser != null) ? groupUser.getIntroduce() : "";

    }

    public int getOiCallStatus()
    {
        int status = 0;

        // For example, remaining 400 and used 150 give 250, which is within 1 to 300, so the
        // status is -100001. Remaining 100 and used 100 give 0, so it is -100002. Remaining 400
        // and used 50 give 350, so it stays 0.
        int remain = remainingSec - usedSec;

        if (remain > 0 && remain <= waitLimitSec)
            status = -100001;
        else if (remain <= 0)
            status = -100002;

        return status;
    }

    /**
     * Every condition must hold: not one's own profile, not a plus group, OiCall active, number
     * found in the phone book, and an OiCall contact.
     */
    public boolean isFavoriteActivated()
    {
        return !selfAccount && !isPlus() && isOiCallActivated() && existsInContacts && oiCallContact;
    }

    public boolean isOiCallActivated()
    {
        return this.isOicallActive();
    }

    public boolean isFavoriteSelected()
    {
        return favoriteSelected;
    }

    /**
     * Reads the retry_call flag from the given intent, not from the stored one.
     */
    public boolean isOiCallRetry(Intent intent)
    {
        return intent.getBooleanExtra("retry_call", false);
    }

    public boolean isEditActivated()
    {
        return this.selfAccount;
    }

    /**
     * Offered only when OiCall is not active, so the plain call and OiCall options are never both
     * offered.
     */
    public boolean isCallActivated()
    {
        return (!selfAccount) && (!isPlus()) && (!isOiCallActivated()) && (!TextUtils.isEmpty(getPhoneNumber()));
    }

    public boolean isMyChatroomActivated()
    {
        return (this.isMainGroup()) ? selfAccount : false;
    }

    /**
     * done always receives 0, whatever code the server returned.
     */
    private static void notifyBlockDone(Callbacks.Callback1 done, int code, Object resp)
    {
        if (done != null)
            done.onDone(0);
    }

    private static void onUnblockDone(Callbacks.Callback1 done, int code, Object resp)
    {
        if (done != null)
            done.onDone(0);
    }

    private static void notifyDone(Callbacks.Callback1 done)
    {
        if (done != null)
            done.onDone(0);
    }

    /**
     * Posts to the main-thread executor so done runs on the main thread even when called from
     * another executor.
     */
    private static void notifyDoneOnMain(Callbacks.Callback1 done)
    {
        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> notifyDone(done));
    }

    /**
     * Sends getName() as the display name for the block entry.
     */
    public void block(Callbacks.Callback1 done)
    {
        ApiClient.getInstance().accountBlock(accountId, getName(), true,
                (code, resp) -> notifyBlockDone(done, code, resp));
    }

    public void unblock(Callbacks.Callback1 done)
    {
        AccountBlock accountBlock = AccountBlockDB.getInstance().get(accountId);
        // Without a local block row nothing is sent and done is never called.
        if (accountBlock == null)
            return;

        ApiClient.getInstance().deleteAccountBlock(accountBlock._id, accountBlock.account_id, true,
                (code, resp) -> onUnblockDone(done, code, resp));
    }

    public void report(Callbacks.Callback1 done)
    {
        // done receives 0 on the main thread after a pass through the disk I/O executor.
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> notifyDoneOnMain(done));
    }

    /**
     * False when the group or its UI settings are missing.
     */
    public boolean isDisableLiveChat()
    {
        Ui groupUi = group != null ? group.ui : null;

        return groupUi != null && groupUi.disable_live_chat;
    }

    public boolean isHideMobiPhone()
    {
        Ui ui = group != null ? group.ui : null;

        return ui != null && ui.hide_mobi_phone;
    }

    public boolean isEmtpyTranId()
    {
        return TextUtils.isEmpty(tranId);
    }

    public boolean isEmptyPhoneNumber()
    {
        return TextUtils.isEmpty(this.getPhoneNumber());
    }

    public boolean isEmptyAccountId()
    {
        return TextUtils.isEmpty(accountId);
    }

    public boolean isLiveChatActivated()
    {
        if (this.selfAccount || isPlus() || isOiCallContact() || isEmptyAccountId()) {
            return false;
        }

        boolean state = false;

        // In the main group only a loaded contact or account is needed; elsewhere the group user
        // must have agreed, not be deleted, and the group must not disable live chat.
        if (isMainGroup()) {
            if (party)
                state = (accountContact != null || account != null);
            else
                state = (accountContact != null || account != null);
        }
        else
            state = isGroupUserAgree() && !isGroupUserDeleted() && !isDisableLiveChat();

        return state;
    }

    public boolean isChatActivated()
    {
        // Like isLiveChatActivated but also refused for access_value 101 without party, and it
        // ignores the group's live-chat switch.
        if (this.selfAccount || isPlus() || isOiCallContact() || isEmptyAccountId() || (accessValue == 101 && !party))
            return false;

        boolean state = false;

        if (isMainGroup())
            if (party)
                state = (accountContact != null || account != null);
            else
                state = (accountContact != null || account != null);
        else
            state = isGroupUserAgree() && !isGroupUserDeleted();

        return state;
    }

    public boolean isDeptMoreActivated()
    {
        return (departments != null && departments.size() > 1);
    }

    /**
     * A missing group user row counts as deleted.
     */
    public boolean isGroupUserDeleted()
    {
        return (groupUser == null || groupUser.deleted);
    }

    /**
     * A missing group user counts as not agreed.
     */
    public boolean isGroupUserAgree()
    {
        return (groupUser != null) ? groupUser.isAgree() : false;
    }

    public boolean isOiCallDoNotDisplay()
    {
        return PreferenceUtil.getInstance(context).getOiPhoneWationgDoNotDisplay();
    }

    public boolean isInboundOiCallDoNotDisplay()
    {
        return PreferenceUtil.getInstance(context).getInboundOiPhoneWationgDoNotDisplay();
    }

    public boolean isMainGroup()
    {
        // An empty group id and one fixed id both count as the main group; this choice drives most
        // of the branching in this class.
        return TextUtils.isEmpty(groupId) || groupId.equals("000000010000010001000000");
    }

    public boolean isOiCallContact()
    {
        return oiCallContact;
    }

    /**
     * True only when at least two sender numbers are stored for the group.
     */
    public boolean isRegSenders(String groupId)
    {
        return DBManager.getInstance().getOiphoneSenders(groupId).size() >= 2;
    }

    public void initFavoriteSelected()
    {
        favoriteSelected = isFavoriteInDb(phoneNumber);
    }

    private boolean isFavoriteInDb(String number)
    {
        return DBManager.getInstance().isExistOiphoneContactFavorite(number, false);
    }

    /**
     * favoriteSelected changes right away, before the database write, and calls made while a write
     * is running are dropped. The listener is invoked from inside the task handed to
     * ThreadUtil.runOnBackgroundThread, not posted to the main thread here.
     */
    public void setFavoriteSelected(final boolean selected)
    {
        if (!favoriteReady)
            return;

        favoriteReady = false;
        favoriteSelected = selected;
        updateFavorite(phoneNumber, selected, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                favoriteReady = true;
                if (oiCallListener != null)
                    oiCallListener.oiCallFavoriteDone();
            }
        });
    }

    /**
     * Inserts or deletes the favorite row for the raw number off the caller's thread, then runs
     * done in that same task.
     */
    private void updateFavorite(final String number, final boolean add, final Callbacks.Callback0 done)
    {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (add)
                    DBManager.getInstance().insertOiphoneContactFavorite(number, false);
                else
                    DBManager.getInstance().deleteOiphoneContactFavorite(number);

                if (done != null)
                    done.onDone();
            }
        });
    }

    private void fetchOiCallReceiver(final String groupId, final String phone_e164, final String name, final String virtualNumber, final Callbacks.Callback3 done)
    {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Receiver receiver = new Receiver();
                receiver.phone_e164 = phone_e164;
                receiver.name = name;
                List<String> senders = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
                String receiverNum = "";
                int sendersSize = 0;

                // With more than one registered number, the second is the target and the size
                // stays 0. For example, ["A","B"] gives target "B" and size 0.
                if (senders != null && senders.size() > 1)
                    receiverNum = senders.get(1);
                else {
                    // Otherwise the group's oicall data is used: its first entry is registered
                    // with the virtual number and becomes the target, and the size is the list
                    // length; ["C","D"] gives "C" and 2. An empty list leaves the target empty,
                    // and sendOiCall then stops.
                    senders = DBManager.getInstance().getGroupOicallData(groupId);
                    sendersSize = senders.size();
                    if (sendersSize >= 1) {
                        DBManager.getInstance().insertRegPhoneNumber(ProfileModel.this.groupId, senders.get(0), virtualNumber, false);
                        receiverNum = senders.get(0);
                    }
                }
                // The callback gets that size, the target number and the receiver.
                if (done != null)
                    done.onDone(sendersSize, receiverNum, receiver);
            }
        });
    }

    public List<String> getRegPhoneNumber(String groupId) {
        return DBManager.getInstance().getOicallRegPhoneNumber(groupId);
    }

    public void requestOiCall(final String groupId, final int size, final String raw_number, final String targetPhnNum, final Receiver receiver, final String number, final boolean vNumberMode)
    {
        // On failure r is expected to hold an int error code, and -1 is used when it is null.
        ApiClient.getInstance().groupOiCallRequest(groupId, targetPhnNum, receiver, new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object r, Object e) {
                if (code == 0) {
                    OicallLog log = (OicallLog) r;

                    if (log != null) {
                        // In virtual-number mode, a roaming device reads virtual_e164 and others
                        // read req_result.virtual_num, each with a fixed fallback. It calls
                        // oiWaitDisplayDone instead of oiCallDone and does not touch tranId.
                        if (vNumberMode) {
                            String virtualNumber = (isRoaming()) ? log.virtual_e164 : log.req_result.virtual_num;
                            if (isRoaming()) {
                                if (virtualNumber == null || virtualNumber.isEmpty())
                                    virtualNumber = "+82212345678";
                            }
                            else {
                                if (virtualNumber == null || virtualNumber.isEmpty())
                                    virtualNumber = "0212345678";
                            }
                            setVirtualNum(virtualNumber);
                            if (oiCallListener != null)
                                oiCallListener.oiWaitDisplayDone();

                            return;
                        } else {
                            // The stored transaction id is what the usage-history poller sends
                            // with each request.
                            setTranId(log.tran_id);
                        }
                    }
                    // Also reached with a null log, in which case oiCallDone receives null.
                    if (oiCallListener != null) {
                        oiCallListener.oiCallDone(receiver, log);
                    }
                } else {
                    int errorCode = 0;
                    if (r != null)
                        errorCode = (int) r;
                    else
                        errorCode = -1;

                    // Only -4400 is handled: the target is registered when the lookup reported
                    // more than one entry, and oiCallError is raised. Other error codes reach no
                    // callback.
                    if (errorCode == -4400) {
                        if (size > 1)
                            DBManager.getInstance().insertRegPhoneNumber(groupId, targetPhnNum, number, false);

                        if (oiCallListener != null)
                            oiCallListener.oiCallError(raw_number, targetPhnNum, errorCode);
                    }
                }
            }
        });
    }

    public void sendOiCall(final boolean vNumberMode)
    {
        // Returns with no callback when the number is empty, as on one's own profile or when the
        // group hides it.
        if (isEmptyPhoneNumber())
            return;

        // The values are captured before the background lookup, so changes to the model afterward
        // do not affect this call.
        final String groupId = getGroupId();
        final String raw_number = getPhoneNumber();
        final String raw_e164 = getPhoneNumberE164();
        final String name = getName();
        final String number = representativeNumber;

        fetchOiCallReceiver(groupId, raw_e164, name, number, new Callbacks.Callback3() {
            @Override
            public void onDone(int size, Object targetObject, Object receiverObject) {
                String targetNumber = "";
                if (targetObject != null)
                    targetNumber = (String) targetObject;
                Receiver receiver = null;
                if (receiverObject != null)
                    receiver = (Receiver) receiverObject;

                // The request is sent only when a target number was found and a receiver was
                // built.
                if (!TextUtils.isEmpty(targetNumber) && receiver != null)
                    requestOiCall(groupId, size, raw_number, targetNumber, receiver, number, vNumberMode);
            }
        });
    }

    /**
     * Does nothing without a handler, that is, after uninit or when the model was built with none.
     */
    public void requestOiCallUsageHistory()
    {
        if (handler == null)
            return;

        // Restarts polling with the first request after 100 ms; usageRetryCount is reset here.
        handler.removeCallbacks(usageHistoryPoller);
        usageRetryCount = 0;
        handler.postDelayed(usageHistoryPoller, 100);
    }

    public void requestOiCallUsageHistory(String group_id, String tran_id, Callbacks.Callback0 done)
    {
        ApiClient.getInstance().requestOiCallUsageHistory(group_id, tran_id, new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object r, Object o) {
                // A non-zero code calls neither the listener nor done, which ends the poll chain.
                if (code == 0) {
                    if (r != null) {
                        Api.oiCallLogSub.Data data = (Api.oiCallLogSub.Data) r;
                        OicallLog log = data.oicall_log;

                        // A log with a call_result means the call finished. The used and remaining
                        // seconds are copied, tranId is cleared, and the listener is told. done is
                        // skipped, so the poller stops rescheduling.
                        if (log != null && log.call_result != null) {
                            setUsedSec(log.view_time_sec);
                            setRemainingSec(data.oicall_remaining_sec);
                            setTranId("");

                            if (oiCallListener != null)
                                oiCallListener.oiCallUsageHistoryDone();

                            return;
                        }
                    }

                    // No result yet: done lets the poller schedule the next round.
                    if (done != null)
                        done.onDone();
                }
            }
        });
    }

    /**
     * Holds the mode read from DBManager during the last initData, or 0 if initData has not run.
     */
    public int getOicallMode()
    {
        return this.oiCallMode;
    }
}
