/*
 * Process-wide holder of the signed-in account, loaded from AccountDB by the account id kept in
 * preferences. get() reloads the account whenever the cache is empty. The field getters, however,
 * read the cache directly and return defaults ("", 0 or null) while it is null. set replaces the
 * cache and evicts the previous account from AccountDB's cache; refresh and uninit both go through
 * it.
 */
package net.brabevel.oitalk.account;

import androidx.annotation.NonNull;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.database.AccountDB;

public class MyAccount {
    /**
     * Loaded when the singleton is first created; it stays null if AccountDB returns nothing for
     * the stored id.
     */
    private Account cachedAccount = AccountDB.getInstance().get(PreferenceUtil.getInstance().getAccountId());

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this nested
     * class.
     */
    private static class InstanceHolder {
        private static final MyAccount INSTANCE = new MyAccount();
    }

    public static MyAccount getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Touching the singleton forces the account to be read from AccountDB now rather than at first
     * use.
     */
    public static void init() {
        MyAccount.getInstance();
    }

    /**
     * Clears the cached account; any exception is printed and swallowed.
     */
    public static void uninit() {
        try {
            MyAccount.getInstance().set(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False whenever no account is cached, even for the user's own id.
     */
    public boolean equal(String accountId) {
        return (null != cachedAccount && cachedAccount._id.equals(accountId));
    }

    public boolean equal(Account account) {
        return (null != cachedAccount && null != account && cachedAccount._id.equals(account._id));
    }

    public Account get() {
        if (this.cachedAccount == null)
            this.cachedAccount = AccountDB.getInstance().get(PreferenceUtil.getInstance().getAccountId());
        return cachedAccount;
    }

    public String getEmail() {
        return null != cachedAccount ? cachedAccount.email : "";
    }

    /**
     * Falls back to the preference id, so an id is available even before the account is loaded.
     */
    public String getId() {
        return null != cachedAccount ? cachedAccount._id : PreferenceUtil.getInstance().getAccountId();
    }

    public String getIntroduce() {
        return null != cachedAccount ? cachedAccount.getIntroduce() : "";
    }

    public String getMobiE164() {
        return null != cachedAccount ? cachedAccount.mobi_e164 : "";
    }

    public String getMobiPhone() {
        return null != cachedAccount ? cachedAccount.mobi_phone : "";
    }

    public String getName() {
        return null != cachedAccount ? cachedAccount.name : "";
    }

    public Photo getPhoto() {
        return null != cachedAccount ? cachedAccount.photo : null;
    }

    public int getPoint() {
        return null != cachedAccount ? cachedAccount.point : 0;
    }

    public String getRealName() {
        return null != cachedAccount ? cachedAccount.real_name : "";
    }

    public String getThumbUrl() {
        if (null != cachedAccount && null != cachedAccount.photo)
            return cachedAccount.photo.getThumbUrl();
        return "";
    }

    public String getUrl() {
        if (null != cachedAccount && null != cachedAccount.photo)
            return cachedAccount.photo.getUrl();
        return "";
    }

    public boolean isDriverEnabled() {
        Oidriver oidriver = null != cachedAccount ? cachedAccount.oidriver : null;
        return (null != oidriver && oidriver.enabled);
    }

    public boolean isEmpty() {
        return null == get();
    }

    public boolean isSelf(@NonNull String accountId) {
        return equal(accountId);
    }

    /**
     * Clearing first forces get() to reload from AccountDB instead of returning the old object.
     */
    public void refresh() {
        set(null);
        get();
    }

    /**
     * The old account's entry is evicted from AccountDB's cache before the replacement is stored;
     * passing null just clears it.
     */
    synchronized public void set(Account account) {
        if (cachedAccount != null) {
            AccountDB.getInstance().removeCached(cachedAccount._id);
            cachedAccount = null;
        }

        cachedAccount = account;
    }

    /**
     * Updates the in-memory account and writes the new point to AccountDB under the same id. Does
     * nothing when no account can be loaded.
     */
    public void updatePoint(final int point) {
        Account account = get();
        if (account == null)
            return;

        account.point = point;

        AccountDB.getInstance().updatePoint(getId(), account.point);
    }
}
