/*
 * Keeps the member list of one chat room at a time in memory, shared through a lazily created
 * singleton. Each contact sits in a bucket keyed by the first letter of its name, or by the Hangul
 * initial consonant for Hangul names. A second map from account id back to that key lets lookups
 * and removals find the bucket directly, and writes go through putContact or removeContactById to
 * keep both maps in step. init clears the set when the room id changes, the add and remove methods
 * edit it, and getMembers flattens the buckets into one list ordered by sort.
 */
package net.brabevel.oitalk.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.AccountContacts;

public class ChatMemberManager {

    private static ChatMemberManager instance = null;
    /**
     * Initial letter mapped to a bucket of contacts keyed by account id.
     */
    private TreeMap<String, HashMap<String, AccountContact>> contactsByInitial;
    /**
     * Reverse index from account id to its bucket key, and the source for member counts and
     * isExist.
     */
    private Map<String, String> initialByAccountId;
    /**
     * Room whose members are held. init compares against it to decide whether to clear the set
     * first.
     */
    private String currentRoomId = "";

    /**
     * Orders by name, with null names first and two nulls equal. Otherwise String.compareTo
     * applies, so for example "Bob" sorts before "alice" because uppercase code units are lower.
     */
    public static class NameAscCompare implements Comparator<AccountContact> {
        @Override
        public int compare(AccountContact o1, AccountContact o2) {
            final String n1 = o1.getName();
            final String n2 = o2.getName();
            if (n1 == null || n2 == null) {
                return n1 == null ? (n2 == null ? 0 : -1) : 1;
            }
            return n1.compareTo(n2);
        }
    }

    /**
     * A contact already stored under this id is taken out of its previous bucket first. The
     * index is then overwritten with the new key. Any exception is printed and the contact is
     * skipped.
     */
    private void putContact(final AccountContact contact) {
        try {
            // The bucket key is the first character of the name, for example "Alice" gives "A",
            // and a null or empty name gives "#".
            final String key = this.initialOf(contact.getName());
            if (TextUtils.isEmpty(key)) {
                return;
            }

            this.removeContactById(contact.getAccountId());
            // Buckets are created on demand the first time a key appears.
            if (!contactsByInitial.containsKey(key)) {
                contactsByInitial.put(key, new HashMap<String, AccountContact>());
            }

            contactsByInitial.get(key).put(contact.getAccountId(), contact);
            initialByAccountId.put(contact.getAccountId(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only finds a contact when the index and its bucket agree. An unknown id, or a bucket that
     * lacks the id, gives null.
     */
    private AccountContact findContact(final String accountId) {
        if (initialByAccountId.containsKey(accountId)) {
            final String key = initialByAccountId.get(accountId);
            if (contactsByInitial.containsKey(key)) {
                HashMap<String, AccountContact> bucket = contactsByInitial.get(key);
                if (bucket != null && bucket.containsKey(accountId)) {
                    return bucket.get(accountId);
                }
            }
        }

        return null;
    }

    /**
     * A Hangul first character is replaced by its initial sound from SoundSearcher, and any other
     * first character is used as it is.
     */
    private String initialOf(final String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }

        try {
            char key = name.charAt(0);
            return String.valueOf(SoundSearcher.isHangul(key) ? SoundSearcher.getInitialSound(key) : key);
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
            return "#";
        }
    }

    /**
     * Key used by sort. Group users use the account name. Others use the locally saved contact
     * name when AccountContacts holds their phone number under the current account, and the
     * account name otherwise. A null contact or an empty account id gives "".
     */
    private String sortKeyOf(final AccountContact contact) {
        if (contact == null) {
            return "";
        }

        if (contact.isGroupUser()) {
            return contact.getAccountName();
        }

        if (TextUtils.isEmpty(contact.getAccountId())) {
            return "";
        }

        if (AccountContacts.isExsit(App.getAccountId(), contact.getPhoneNumber())) {
            return AccountContacts.getName(contact.getAccountId());
        } else {
            return contact.getAccountName();
        }
    }

    /**
     * Removing a contact leaves its bucket in place even when the bucket becomes empty, so the
     * bucket's key still appears in getSortedKeys.
     */
    private void removeContactById(final String accountId) {
        if (initialByAccountId.containsKey(accountId)) {
            final String key = initialByAccountId.get(accountId);
            if (contactsByInitial.containsKey(key)) {
                HashMap<String, AccountContact> bucket = contactsByInitial.get(key);
                if (bucket != null && bucket.containsKey(accountId)) {
                    bucket.remove(accountId);
                }
            }
            initialByAccountId.remove(accountId);
        }
    }

    private void sortByName(final List<AccountContact> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            Collections.sort(contacts, new NameAscCompare());
        }
    }

    public static ChatMemberManager getInstance() {
        if (instance == null) {
            instance = new ChatMemberManager();
        }
        return instance;
    }

    private void sortAllBuckets() {
        TreeMap<String, HashMap<String, AccountContact>> map = contactsByInitial;

        for (String key : this.getSortedKeys()) {
            if (!map.containsKey(key)) continue;
            HashMap bucket = map.get(key);

            List<AccountContact> items = new ArrayList<>();
            for (Object o : bucket.values()) {
                items.add((AccountContact) o);
            }

            this.sortByName(items);
        }
    }

    public ChatMemberManager() {
        // Bucket keys are held in ascending String.compareTo order, which getSortedKeys keeps
        // within each group it builds.
        contactsByInitial = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        initialByAccountId = new HashMap<>();
    }

    /**
     * Contacts with an empty account id are skipped, but the contact itself must not be null.
     */
    public void add(AccountContact contact) {
        if (TextUtils.isEmpty(contact.getAccountId())) {
            return;
        }

        this.putContact(contact);
        this.sortAllBuckets();
    }

    /**
     * An account already present only has its Account replaced in place and keeps its current
     * bucket. New accounts are wrapped in an AccountContact for chatroomId and bucketed by name.
     */
    public void addAll(String chatroomId, List<Account> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        for (Account account : accounts) {
            if (TextUtils.isEmpty(account.getAccountId())) continue;

            AccountContact contact = this.findContact(account.getAccountId());
            if (contact != null) {
                contact.account = account;
            } else {
                this.putContact(new AccountContact(chatroomId, account));
            }
        }

        this.sortAllBuckets();
    }

    public void addAll(List<AccountContact> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            for (AccountContact contact : contacts) {
                if (TextUtils.isEmpty(contact.getAccountId())) continue;
                this.putContact(contact);
            }
            this.sortAllBuckets();
        }
    }

    public void clear() {
        this.currentRoomId = "";
        this.removeAll();
    }

    /**
     * Counts ids in the index, less one if the signed-in account is among them. For example, five
     * ids including the user's own give 4.
     */
    public int getExceptOwnerMemberCount() {
        if (this.initialByAccountId != null && !this.initialByAccountId.isEmpty()) {
            int count = this.initialByAccountId.size();
            if (this.initialByAccountId.containsKey(App.getAccountId())) {
                --count;
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Same order as getMembers, with the signed-in account left out.
     */
    public List<String> getExceptOwnerMemberIds() {
        List<AccountContact> members = this.getMembers();
        List<String> memberIds = new ArrayList<>();

        for (AccountContact member : members) {
            if (member.getAccountId().equals(App.getAccountId())) continue;
            memberIds.add(member.getAccountId());
        }

        return memberIds;
    }

    public AccountContact getMember(String accountId) {
        return this.findContact(accountId);
    }

    public int getMemberCount() {
        return this.getMembers().size();
    }

    public List<String> getMemberIds() {
        List<AccountContact> members = this.getMembers();
        List<String> memberIds = new ArrayList<>();

        for (AccountContact member : members) {
            memberIds.add(member.getAccountId());
        }

        return memberIds;
    }

    /**
     * The buckets are gathered in getSortedKeys order, but the returned order comes from sort, not
     * from the buckets.
     */
    public List<AccountContact> getMembers() {
        TreeMap<String, HashMap<String, AccountContact>> map = contactsByInitial;
        List<AccountContact> items = new ArrayList<>();

        for (String key : this.getSortedKeys()) {
            if (!map.containsKey(key)) continue;
            HashMap bucket = map.get(key);

            List<AccountContact> _items = new ArrayList<>();
            for (Object o : bucket.values()) {
                _items.add((AccountContact) o);
            }

            items.addAll(_items);
        }

        this.sort(items);
        return items;
    }

    public String getRoomId() {
        return this.currentRoomId;
    }

    /**
     * Groups the bucket keys by SoundSearcher's test on their first character: initial-sound keys
     * first, then English, Hanja, numeric and all others. Each group keeps the TreeMap's ascending
     * order, and an empty map gives an empty list.
     */
    public List<String> getSortedKeys() {
        TreeMap<String, HashMap<String, AccountContact>> map = contactsByInitial;
        List<String> sortedKeys = new ArrayList<>();

        if (map != null && !map.isEmpty()) {
            List<String> engKeys = new ArrayList<>();
            List<String> hanjaKeys = new ArrayList<>();
            List<String> numKeys = new ArrayList<>();
            List<String> etcKeys = new ArrayList<>();
            Set allKeys = contactsByInitial.keySet();

            Iterator keyIterator = allKeys.iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                char k = key.charAt(0);

                if (SoundSearcher.isInitialSound(k)) {
                    sortedKeys.add(key);
                } else if (SoundSearcher.isEng(k)) {
                    engKeys.add(key);
                } else if (SoundSearcher.isHanja(k)) {
                    hanjaKeys.add(key);
                } else if (SoundSearcher.isNum(k)) {
                    numKeys.add(key);
                } else {
                    etcKeys.add(key);
                }
            }

            // Each later group is appended after the initial-sound keys already in the list.
            if (!engKeys.isEmpty()) {
                sortedKeys.addAll(engKeys);
            }

            if (!hanjaKeys.isEmpty()) {
                sortedKeys.addAll(hanjaKeys);
            }

            if (!numKeys.isEmpty()) {
                sortedKeys.addAll(numKeys);
            }

            if (!etcKeys.isEmpty()) {
                sortedKeys.addAll(etcKeys);
            }
            return sortedKeys;
        } else {
            return sortedKeys;
        }
    }

    /**
     * Members are cleared only when the room id differs. For the same room, the contacts passed in
     * are merged into those already held.
     */
    public void init(String chatroomId, List<AccountContact> contacts) {
        try {
            if (!this.currentRoomId.equals(chatroomId)) {
                this.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.currentRoomId = chatroomId;
        this.addAll(contacts);
    }

    /**
     * A null current room id makes equals throw. This is caught and reported as false.
     */
    public boolean isEqualRoom(String roomId) {
        try {
            return this.currentRoomId.equals(roomId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks only at the id index, so it does not load or build a contact.
     */
    public boolean isExist(String accountId) {
        return this.initialByAccountId != null && this.initialByAccountId.containsKey(accountId);
    }

    public void remove(String accountId) {
        try {
            this.removeContactById(accountId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAll() {
        try {
            contactsByInitial.clear();
            initialByAccountId.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike remove, each removed id is also dropped from the shared AccountContacts store.
     */
    public void removes(List<String> accountIds) {
        HashMap<String, AccountContact> items;
        String initials;
        if (accountIds != null && !accountIds.isEmpty()) {
            Iterator iterator = accountIds.iterator();

            while(true) {
                String itemId;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    itemId = (String) iterator.next();
                    // Ids with no bucket key are not members and are skipped.
                    initials = (String) this.initialByAccountId.get(itemId);
                } while(Utils.isEmpty(initials));

                items = (HashMap) this.contactsByInitial.get(initials);
                if (items == null || items.isEmpty()) {
                    return;
                }

                items.remove(itemId);
                this.initialByAccountId.remove(itemId);
                AccountContacts.removeAccountContactById(itemId);
            }
        }
    }

    public void setRoomId(String roomId) {
        this.currentRoomId = roomId;
    }

    /**
     * Sorts in place by sortKeyOf, so display names, not bucket keys, decide the order.
     */
    public void sort(List<AccountContact> items) {
        Collections.sort(items, new Comparator<AccountContact>() {
            @Override
            public int compare(AccountContact o1, AccountContact o2) {
                return ChatMemberManager.this.sortKeyOf(o1).compareTo(ChatMemberManager.this.sortKeyOf(o2));
            }
        });
    }

    /**
     * Same effect as clear: the room id is reset to "" and both maps are emptied.
     */
    public void uninit() {
        this.clear();
    }
}
