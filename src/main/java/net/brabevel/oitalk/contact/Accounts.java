/*
 * Caches `Account` objects by account id, filling the cache from `DBManager` on a miss, and builds
 * display names that prefer the phone book's name for the account's number.
 * `AccountContacts.cleanUp` clears this cache as well.
 */
package net.brabevel.oitalk.contact;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.database.DBManager;

public class Accounts {
  private static ConcurrentHashMap<String, Account> accountCache = new ConcurrentHashMap<>();

  /**
   * An exception, such as a null account or id, is printed instead of thrown.
   */
  public static void addAccount(Account account) {
    try {
      accountCache.put(account._id, account);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * One bad element stops the loop; the accounts before it stay cached.
   */
  public static void addAccounts(List<Account> accounts) {
    if (accounts == null)
      return;

    try {
      for (Account account : accounts) {
        accountCache.put(account._id, account);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void clear() {
    if (accountCache != null)
      accountCache.clear();
  }

  /**
   * Read-through lookup: on a miss, only a non-null database result is cached, so unknown ids hit
   * the database on every call.
   */
  public static Account getAccount(String accountId) {
    if (accountCache.containsKey(accountId))
      return accountCache.get(accountId);
    else {
      Account account = DBManager.getInstance().getAccount(accountId);
      if (account != null)
        accountCache.put(account._id, account);
      return account;
    }
  }

  /**
   * Strips dashes from the number, so "12-34" is looked up as "1234". It tries the phone book
   * name, then the stored local contact name, then the account's own name, and returns an empty
   * string for an unknown account.
   */
  public static String getName(String uuid) {
    Account account = getAccount(uuid);
    String accName = "";
    if (account != null){
      String phone = TextUtils.isEmpty(account.getPhoneNumber()) ? "" : account.getPhoneNumber().replaceAll("-","");
      if(!TextUtils.isEmpty(account.getPhoneNumber())){
        accName = PhoneBook.getContactName(phone);
        if(TextUtils.isEmpty(accName)){
          accName = DBManager.getInstance().getLocalContactName(phone);
        }
      }
      if(TextUtils.isEmpty(accName))
        accName = account.getName();
    }
    return accName;
  }

  /**
   * Returns a two-element array of name and thumbnail URL, chosen the same way as `getName`; both
   * elements are empty strings for an unknown account.
   */
  public static String[] getNameAndThumbUrl(String uuid) {
    Account account = getAccount(uuid);
    String[] values = new String[]{"",""};
    if (account != null){
      String phone = TextUtils.isEmpty(account.getPhoneNumber()) ? "" : account.getPhoneNumber().replaceAll("-","");
      String accName = "";
      if(!TextUtils.isEmpty(account.getPhoneNumber())){
        accName = PhoneBook.getContactName(phone);
        if(TextUtils.isEmpty(accName)){
          accName = DBManager.getInstance().getLocalContactName(phone);
        }
      }
      values[0] = TextUtils.isEmpty(accName)?account.getName():accName;
      values[1] = account.getThumbUrl();
    }
    return values;
  }

  /**
   * Checks only the in-memory cache and never consults the database.
   */
  public static boolean isExsitAccount(String account_id) {
    return accountCache.containsKey(account_id);
  }

  public static void removeAccount(String accountId) {
    if (accountCache.containsKey(accountId))
      accountCache.remove(accountId);
  }

  public static void updateAccount(Account account) {
    accountCache.put(account._id, account);
  }
}
