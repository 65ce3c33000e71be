/*
 * Backs a contact list screen for one group. It keeps the account's contacts keyed by mobile phone
 * number, groups their keys by the initial sound of each name, and builds sectioned rows from
 * them, with favorites first, plus a keyword search. A refresh first syncs the phone book. A
 * non-empty sync result is sent to the server, the account-contact cache is cleared and contacts
 * are reloaded on a background thread; otherwise the added and removed key lists are dropped from
 * local state. Loading and searching run on background threads and post their results to the main
 * thread, where favorites and initial groups are swapped in before the listener is told.
 * getSections must run before getItems, because item order follows the section labels it stores.
 */
package net.brabevel.oitalk.oiphone.oicall.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.LocalContactDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.oiphone.oicall.presenter.OitalkContactInfoContract;

/**
 * The listener hears onInitDone, onRefreshDone, onSyncDone and onSearchDone, and every call to it
 * is guarded against a null listener.
 */
public class OitalkContactInfoModel extends BaseModel<OitalkContactInfoContract.OnOitalkContactInfoListener> {
    private Group group;
    private GroupUser groupUser;
    private String groupId;
    private String keyword;
    /**
     * Shared by getSearchSection and getFavoriteLabel. Each one resets the length before building,
     * so a label string must be taken before the next call reuses the builder.
     */
    private StringBuilder labelBuilder = new StringBuilder();
    /**
     * Keyed by mobi_phone. It is a concurrent map because loadContacts and findMatches iterate it
     * on background threads while other methods add or remove entries.
     */
    private Map<String, AccountContact> contacts = new ConcurrentHashMap<>();
    /**
     * Maps an initial sound, as a one-character string, to the keys of contacts whose names start
     * with it. loadContacts replaces the whole map on the main thread rather than editing it.
     */
    private Map<String, List<String>> initialGroups = new ConcurrentHashMap<>();
    /**
     * Holds favorite contact keys in the order OicallDB returns them. getFavoriteContacts decides
     * the display order.
     */
    private List<String> favorites = new ArrayList<>();
    /**
     * getSections and getSearchSection rebuild this list in place, and getSectionKeys reads its
     * labels back, so callers receive the same list instance each time.
     */
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();

    public OitalkContactInfoModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // The id chosen here selects the group loaded below and is the only value written by
        // saveInstanceState.
        groupId = getIntentStr(intent, "group_id");

        // Loads the group and, only when it is found, its group user; a missing group leaves both
        // null.
        loadFromDB();

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        OicallDB.getInstance().insertLastDisplay(groupId, "oitalkcontactinfo"); // Record the last display info
        group = null;
        groupUser = null;

        // The collections are cleared in place rather than nulled, so the same instances are
        // reused if the model is initialised again.
        if (contacts != null)
            contacts.clear();
        if (initialGroups != null)
            initialGroups.clear();
        if (favorites != null)
            favorites.clear();

        super.uninit();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        // Only the group id is saved. restoreInstanceState reloads the group from it, while
        // contacts, groups and favorites are not taken from the bundle.
        outState.putString("group_id", groupId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // Falls back to an empty id when the bundle lacks the key.
        groupId = savedInstanceState.getString("group_id", "");
        loadFromDB();
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    public void refresh() {
        // Only one refresh runs at a time. The flag set by beginSyncing is cleared by endSyncing,
        // either in the else branch of onPhoneBookSynced or in finishRefresh.
        if (isSyncing())
            return;
        beginSyncing();
        // The result arrives in onPhoneBookSynced as a synced map and lists of added and removed
        // keys.
        PhoneBook.getInstance().sync(getAppContext(), false, this::onPhoneBookSynced);
    }

    public void refreshFavorite() {
        // A change is detected by size alone, so swapping one favorite for another at the same
        // count returns here without updating.
        if (OicallDB.getInstance().getContactFavorites().size() == getFavoriteCount()) {
            // nothing changed
            return;
        }
        setFavorites(OicallDB.getInstance().getContactFavorites());

        // While a keyword is active, the favorites are stored but the listener is not notified.
        if (!isEmpty(keyword))
            return;

        if (getListener() != null) {
            getListener().onRefreshDone();
        }
    }

    /**
     * res is not read. synced is treated as a map to upload, and added and removed are treated as
     * lists of contact keys.
     */
    private void onPhoneBookSynced(int res, Object synced, Object added, Object removed) {
        Map contacts = null;

        if (synced != null) {
            contacts = (Map) synced;
        }

        // A non-empty sync goes to the server with the last stored sync date. Syncing stays on
        // until finishRefresh runs after the reload.
        if (contacts != null && !contacts.isEmpty()) {
            String syncDate = AccountContactDB.getInstance().getSyncDate();
            ApiClient.getInstance().syncContacts(MyAccount.getInstance().getId(), contacts,
                    syncDate, false, this::onContactsSynced);
        } else {
            // With nothing to upload, both key lists go to removeContacts, which also prunes
            // emptied initial groups; favorites are left as they are.
            if (added != null)
                removeContacts((List<String>) added);

            if (removed != null)
                removeContacts((List<String>) removed);
            endSyncing();

            if (isEmpty(keyword)) {
                if (getListener() != null) {
                    getListener().onRefreshDone();
                }

            } else {
                // Running the current keyword again makes the search results drop the removed
                // contacts.
                setKeyword(keyword);
            }
        }
    }

    private void onContactsSynced(int res, Object data) {
        // res and data are ignored. The account-contact cache is cleared before loadContacts reads
        // it again.
        AccountContactDB.getInstance().clearCached();
        syncContactInfo(this::finishRefresh);
    }

    private void finishRefresh() {
        endSyncing();

        if (isEmpty(keyword)) {
            if (getListener() != null) {
                getListener().onRefreshDone();
            }

        } else {
            setKeyword(keyword);
        }
    }

    private void loadFromDB() {
        group = GroupDB.getInstance().get(groupId);
        if (group != null) {
            groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
        }
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Rows follow the offsets from getSections: sorted favorites first, then each initial group's
     * contacts, sorted. The group order comes from the labels that getSections stored, so it must
     * have run first.
     */
    public List<AccountContact> getItems() {
        List<AccountContact> items = new ArrayList<>();
        List<String> sectionKeys = getSectionKeys();

        if (hasFavorites()) {
            items.addAll(getFavoriteContacts(favorites));
        }

        for (String sectionKey : sectionKeys) {
            // getInitialGroup stores an empty group for a label it does not know, so a stale label
            // yields no rows instead of a null.
            List<String> group = getInitialGroup(sectionKey);
            items.addAll(toContacts(group));
        }

        return items;
    }

    public List<String> getSectionKeys() {
        List<String> keys = new ArrayList<>();
        // Whenever favorites exist, index 0 is taken to be the favorites section and is skipped.
        int pos = hasFavorites() ? 1 : 0;
        int size = sections.size();
        for (int i = pos; i < size; i++) {
            SectionedRecyclerViewAdapter.Section section = sections.get(i);
            keys.add(section.getLabel());
        }
        return keys;
    }

    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        if (sections != null)
            sections.clear();
        // Initial keys come back bucketed and sorted by groupKeysByInitial, and that order sets
        // both the section order and the row order in getItems.
        List<String> sectionKeys = groupKeysByInitial(initialGroups.keySet().iterator());
        int idx = 0;

        if (isEmpty(keyword) && hasFavorites()) {
            // Item offsets must follow getItems order: loaded favorite contacts fill the first
            // rows, then each initial group in turn. With 3 favorites, a "ㄱ" group of 5 and a "ㄴ"
            // group of 2, the sections start at 0, 3 and 8.
            sections.add(0, new SectionedRecyclerViewAdapter.Section(getFavoriteLabel(), 0, 0, true, false, true));
            idx += getFavoriteContacts(favorites).size();

        }

        for (String sectionKey : sectionKeys) {
            sections.add(new SectionedRecyclerViewAdapter.Section(sectionKey, idx, 0, true, false, true));
            idx += getGroupSize(sectionKey);
        }
        return sections;
    }

    /**
     * Builds one section covering all search results, labelled with the contact label and the
     * count; for example, a size of 4 gives the label followed by "(4)".
     */
    public List<SectionedRecyclerViewAdapter.Section> getSearchSection(int size) {
        if (sections != null)
            sections.clear();
        labelBuilder.setLength(0);
        labelBuilder.append(getString(R.string.label_contact)).append("(").append(size).append(")");
        sections.add(new SectionedRecyclerViewAdapter.Section(labelBuilder.toString(), 0, 0, true, false, true));
        return sections;
    }


    public void setKeyword(@NonNull String keyword) {
        // After trimming, a whitespace-only keyword counts as empty.
        this.keyword = keyword.trim();
        executeBackgroundThread(this::runSearch);
    }

    private void runSearch() {
        // Null means no keyword is set, while an empty list means the keyword matched nothing.
        List<AccountContact> matches = isEmpty(keyword) ? null : findMatches(keyword);
        executeMainThread(() -> notifySearchDone(matches));
    }

    private void notifySearchDone(List<AccountContact> matches) {
        if (getListener() != null) {
            getListener().onSearchDone(matches);
        }
    }


    /**
     * With a null callback the listener receives onSyncDone. Otherwise only the callback runs,
     * which is how a refresh reaches finishRefresh.
     */
    public void syncContactInfo(final Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> loadContacts(callback));
    }

    private void loadContacts(final Callbacks.Callback0 callback) {
        // When the cached list is empty, this account's contacts are read from the database and
        // added to that returned list.
        List<AccountContact> accountContacts = AccountContactDB.getInstance().getCached();
        if (accountContacts.isEmpty()) {
            accountContacts.addAll(AccountContactDB.getInstance().gets(MyAccount.getInstance().getId()));
        }
        // Entries are added or replaced by mobi_phone but never removed here; keys leave the map
        // only through removeContacts or a clear.
        putContacts(accountContacts);

        List<String> contactKeys = getContactKeys();
        // Entries returned for the current keys are merged in with putAll, so each one replaces
        // any account entry with the same key.
        Map<String, AccountContact> uninsts = LocalContactDB.getInstance().getUninsts(contactKeys);
        putAllContacts(uninsts);

        // This local shadows the field; setFavorites copies it into the field on the main thread.
        List<String> favorites = OicallDB.getInstance().getContactFavorites();

        // Builds fresh initial groups, swapped in on the main thread. Each group holds
        // contact keys (mobi_phone), not contacts.
        Map<String, List<String>> groups = new ConcurrentHashMap<>();
        for (String key : this.contacts.keySet()) {
            AccountContact accountContact = contacts.get(key);
            String name = accountContact.getName();
            // Each name must be non-empty, because charAt(0) would throw and abort the load.
            char soundInitial = name.charAt(0);
            // The initial sound of the first character becomes the group key, which is why
            // groupKeysByInitial classifies keys with isInitialSound.
            String initialSound = String.valueOf(SoundSearcher.getInitialSound(soundInitial));
            List<String> group = groups.get(initialSound);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(initialSound, group);
            }
            group.add(accountContact.mobi_phone);
        }

        // Favorites and groups are swapped together on the main thread, so list builders there
        // always see both from the same load.
        executeMainThread(() -> {
            setFavorites(favorites);
            initialGroups = groups;
            notifySyncDone(callback);
        });
    }

    private void notifySyncDone(Callbacks.Callback0 callback) {
        if (callback != null) {
            callback.onDone();
        } else {
            if (getListener() != null) {
                getListener().onSyncDone();
            }
        }
    }

    /**
     * Snapshots the current keys into a list for the LocalContactDB query.
     */
    private List<String> getContactKeys() {
        List<String> keys = new ArrayList<>();
        if (this.contacts == null)
            return keys;

        for (String key : contacts.keySet()) {
            keys.add(key);
        }
        return keys;
    }

    private void putAllContacts(Map<String, AccountContact> inner_contacts) {
        if (contacts == null)
            return;
        contacts.putAll(inner_contacts);
    }

    private void putContacts(List<AccountContact> accountContacts) {
        if (contacts == null)
            return;
        for (AccountContact accountContact : accountContacts) {
            contacts.put(accountContact.mobi_phone, accountContact);
        }
    }

    private void clearFavorites() {
        if (favorites != null)
            favorites.clear();
    }

    /**
     * The entries are copied into the field's own list, so the caller's list is not kept; an empty
     * input leaves favorites cleared.
     */
    private void setFavorites(List<String> favorites) {
        clearFavorites();
        if (this.favorites == null || favorites.isEmpty())
            return;
        this.favorites.addAll(favorites);
    }

    private void addFavorite(String showAs) {
        if (favorites != null)
            favorites.add(showAs);
    }

    private void clearInitialGroups() {
        if (initialGroups != null)
            initialGroups.clear();
    }

    private void clearContacts() {
        if (contacts != null)
            contacts.clear();
    }

    private boolean hasFavorites() {
        return favorites != null && !favorites.isEmpty();
    }

    /**
     * Keys with no loaded contact are skipped, so the result can be shorter than keys. Contacts go
     * into buckets in the order of the isHangul, isEng, isHanja and isNum tests, with all other
     * names last. Each bucket is sorted by AccountContact's natural order before the buckets are
     * joined.
     */
    private List<AccountContact> getFavoriteContacts(List<String> keys) {
        List<AccountContact> list = new ArrayList<>();

        List<AccountContact> korContacts = new ArrayList<>();
        List<AccountContact> engContacts = new ArrayList<>();
        List<AccountContact> chiContacts = new ArrayList<>();
        List<AccountContact> numContacts = new ArrayList<>();
        List<AccountContact> spcContacts = new ArrayList<>();

        AccountContact accountContact;
        for (String key : keys) {
            accountContact = getContact(key);
            if (accountContact == null)
                continue;

            String name = accountContact.getName();

            char c0 = name.charAt(0);
            if (SoundSearcher.isHangul(c0)) {
                korContacts.add(accountContact);
            } else if (SoundSearcher.isEng(c0)) {
                engContacts.add(accountContact);
            } else if (SoundSearcher.isHanja(c0)) {
                chiContacts.add(accountContact);
            } else if (SoundSearcher.isNum(c0)) {
                numContacts.add(accountContact);
            } else {
                spcContacts.add(accountContact);
            }
        }

        if (!korContacts.isEmpty()) {
            sortContacts(korContacts);
            list.addAll(korContacts);
        }

        if (!engContacts.isEmpty()) {
            sortContacts(engContacts);
            list.addAll(engContacts);
        }

        if (!chiContacts.isEmpty()) {
            sortContacts(chiContacts);
            list.addAll(chiContacts);
        }

        if (!numContacts.isEmpty()) {
            sortContacts(numContacts);
            list.addAll(numContacts);
        }

        if (!spcContacts.isEmpty()) {
            sortContacts(spcContacts);
            list.addAll(spcContacts);
        }
        return list;
    }

    private AccountContact getContact(String key) {
        if (contacts != null) {
            return contacts.get(key);
        }
        return null;
    }

    /**
     * Callers must pass a non-empty keyword. Name and keyword are both lowercased only when the
     * keyword starts with an English letter.
     */
    private boolean matchesKeyword(AccountContact contact, String keyword) {
        String name = contact.getName();
        String phone = contact.mobi_phone;

        // The first keyword character alone decides whether both name and keyword are lowercased.
        char c = keyword.charAt(0);
        if (SoundSearcher.isEng(c)) {
            name = name.toLowerCase();
            keyword = keyword.toLowerCase();
        }
        // A contact matches when either its name or its mobi_phone matches, so a numeric keyword
        // can find contacts by phone.
        return SoundSearcher.matchString(name, keyword) || SoundSearcher.matchString(phone, keyword);
    }

    /**
     * Scans every loaded contact on the background thread that runSearch runs on. The bucket order
     * and sorting match getFavoriteContacts, so results appear in the same script order as the
     * main list.
     */
    private List<AccountContact> findMatches(String keyword) {
        List<AccountContact> list = new ArrayList<>();
        List<AccountContact> korContacts = new ArrayList<>();
        List<AccountContact> engContacts = new ArrayList<>();
        List<AccountContact> chiContacts = new ArrayList<>();
        List<AccountContact> numContacts = new ArrayList<>();
        List<AccountContact> spcContacts = new ArrayList<>();

        for (String key : contacts.keySet()) {
            AccountContact contact = contacts.get(key);
            if (matchesKeyword(contact, keyword)) {
                String name = contact.getName();

                char c = name.charAt(0);
                if (SoundSearcher.isHangul(c)) {
                    korContacts.add(contact);
                } else if (SoundSearcher.isEng(c)) {
                    engContacts.add(contact);
                } else if (SoundSearcher.isHanja(c)) {
                    chiContacts.add(contact);
                } else if (SoundSearcher.isNum(c)) {
                    numContacts.add(contact);
                } else {
                    spcContacts.add(contact);
                }
            }
        }

        if (!korContacts.isEmpty()) {
            sortContacts(korContacts);
            list.addAll(korContacts);
        }

        if (!engContacts.isEmpty()) {
            sortContacts(engContacts);
            list.addAll(engContacts);
        }

        if (!chiContacts.isEmpty()) {
            sortContacts(chiContacts);
            list.addAll(chiContacts);
        }

        if (!numContacts.isEmpty()) {
            sortContacts(numContacts);
            list.addAll(numContacts);
        }

        if (!spcContacts.isEmpty()) {
            sortContacts(spcContacts);
            list.addAll(spcContacts);
        }
        return list;
    }

    /**
     * Resolves each key through contacts, then sorts the group by AccountContact's natural order,
     * because groups store keys in load order.
     */
    private List<AccountContact> toContacts(List<String> keys) {
        List<AccountContact> list = new ArrayList<>();
        for (String key : keys) {
            list.add(getContact(key));
        }
        sortContacts(list);
        return list;
    }

    private void removeContacts(List<String> inner_contacts) {
        for (String contactKey : inner_contacts) {
            contacts.remove(contactKey);
        }
        // Groups left empty by the removal are dropped, so getSections creates no header with zero
        // rows.
        Iterator<List<String>> it = initialGroups.values().iterator();
        while (it.hasNext()) {
            List<String> group = it.next();
            group.removeAll(inner_contacts);
            if (group.isEmpty())
                it.remove();
        }
    }

    private void removeFavorite(String key) {
        if (favorites != null)
            favorites.remove(key);
    }

    /**
     * Creates and stores an empty group for an unknown label, so the result is never null.
     */
    private List<String> getInitialGroup(String showAs) {
        if (!initialGroups.containsKey(showAs)) {
            initialGroups.put(showAs, new ArrayList<>());
        }
        return initialGroups.get(showAs);
    }

    /**
     * Keys are one-character initial sounds, so the first test is isInitialSound rather than
     * isHangul. Buckets follow the isInitialSound, isEng, isHanja and isNum tests, with all other
     * keys last; each is sorted in String order before they are joined.
     */
    private List<String> groupKeysByInitial(Iterator<String> initialKeys) {
        List<String> list = new ArrayList<>();

        List<String> korInitialKeys = new ArrayList<>();
        List<String> engInitialKeys = new ArrayList<>();
        List<String> chiInitialKeys = new ArrayList<>();
        List<String> numInitialKeys = new ArrayList<>();
        List<String> spcInitialKeys = new ArrayList<>();

        while (initialKeys.hasNext()) {
            String key = initialKeys.next();
            char c0 = key.charAt(0);
            if (SoundSearcher.isInitialSound(c0)) {
                korInitialKeys.add(key);
            } else if (SoundSearcher.isEng(c0)) {
                engInitialKeys.add(key);
            } else if (SoundSearcher.isHanja(c0)) {
                chiInitialKeys.add(key);
            } else if (SoundSearcher.isNum(c0)) {
                numInitialKeys.add(key);
            } else {
                spcInitialKeys.add(key);
            }
        }

        // Sorting is skipped for buckets with zero or one key, since it would change nothing.
        if (korInitialKeys.size() > 1) {
            Collections.sort(korInitialKeys);
        }

        if (engInitialKeys.size() > 1) {
            Collections.sort(engInitialKeys);
        }

        if (chiInitialKeys.size() > 1) {
            Collections.sort(chiInitialKeys);
        }

        if (numInitialKeys.size() > 1) {
            Collections.sort(numInitialKeys);
        }

        if (spcInitialKeys.size() > 1) {
            Collections.sort(spcInitialKeys);
        }

        list.addAll(korInitialKeys);
        list.addAll(engInitialKeys);
        list.addAll(chiInitialKeys);
        list.addAll(numInitialKeys);
        list.addAll(spcInitialKeys);
        return list;
    }

    private void sortContacts(List<AccountContact> list) {
        // Lists of zero or one element are already in order, and a null list is ignored.
        if (list == null || list.size() <= 1)
            return;
        Collections.sort(list);
    }

    private int getFavoriteCount() {
        return favorites != null ? favorites.size() : 0;
    }

    /**
     * Returns 0 for a label with no group, so the next section's offset does not advance.
     */
    private int getGroupSize(String key) {
        List<String> strings = initialGroups.get(key);
        return strings != null ? strings.size() : 0;
    }

    private String getFavoriteLabel() {
        labelBuilder.setLength(0);
        // Builds the favorites label followed by the oicall label in parentheses.
        labelBuilder.append(getString(R.string.label_favorites)).append("(").append(getString(R.string.label_oicall)).append(")");
        return labelBuilder.toString();
    }
}
