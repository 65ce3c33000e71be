/*
 * Loads the user's account contacts, matches them to phone-book entries, groups them by the
 * initial sound of each name, and serves a flat sorted list, a search-filtered list and a
 * selection. init or restoreInstanceState reads the invite ids and the choice mode, resets the
 * single section, and starts a background load. The load fills contactsBySound and initialSounds,
 * sorts them, then on the main thread copies the flattened list into filteredItems and notifies
 * the listener. search posts a delayed message; its handler filters on a background thread and
 * posts the result back to the main thread. setChecked keeps selectedContacts and each contact's
 * checked flag in step, according to the choice mode.
 */
package net.brabevel.oitalk.contact.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.SoundSearcher;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.contact.presenter.ContactExpandableContract;
import net.brabevel.oitalk.database.AccountContactDB;

public class ContactExpandableModel extends BaseModel<ContactExpandableContract.OnContactExpandableListener> {
    private static final int MSG_SEARCH = 10;
    /**
     * Upper limit used by getErrorCode. Selecting 301 contacts makes it return its second error
     * code.
     */
    private static final int MAX_SELECTED_COUNT = 300;

    private String keyword;
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();

    /**
     * Maps each initial sound to the contacts whose names start with it. initialSounds holds the
     * same keys in display order.
     */
    private final Map<String, List<LocalContact>> contactsBySound = new HashMap<>();
    /**
     * The list the screen reads through getContacts. It is replaced in place by setItems after a
     * load and by applySearchResults after a search.
     */
    private final List<LocalContact> filteredItems = new ArrayList<>();
    /**
     * Keeps selections in the order they were made. getSelectedItems relies on that order to
     * return the newest selection first.
     */
    private final Map<String, LocalContact> selectedContacts = new LinkedHashMap<>();

    private List<String> invites = null;

    private List<String> initialSounds = new ArrayList<>();
    private ChoiceMode choiceMode = ChoiceMode.MODE_MULTIPLE;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the model. Messages
     * that are not MSG_SEARCH, or that carry a non-String object, are dropped.
     */
    private Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what != MSG_SEARCH) {
                return;
            }
            if (!(msg.obj instanceof String)) {
                return;
            }
            startSearch((String) msg.obj);
        }
    };

    public ContactExpandableModel(Context context) {
        super(context);
    }

    private void clears() {
        if (contactsBySound != null) {
            contactsBySound.clear();
        }
        if (filteredItems != null) {
            filteredItems.clear();
        }
        if (initialSounds != null) {
            initialSounds.clear();
        }
    }

    private void startSearch(String keyword) {
        executeBackgroundThread(() -> filterContacts(keyword));
    }

    /**
     * Scans every group and returns the first non-null contact for which item.equals(id) is true.
     * Returns null for an empty id or when nothing has been loaded.
     */
    private LocalContact findContactById(String id) {
        if (isEmpty(id)) {
            return null;
        }
        if (contactsBySound == null || contactsBySound.isEmpty() == true ) {
            return null;
        }
        for (String key : contactsBySound.keySet()) {
            List<LocalContact> group = contactsBySound.get(key);
            if (group == null || group.isEmpty() == true) {
                continue;
            }
            for (LocalContact item : group) {
                if (item == null) {
                    continue;
                }
                if (!item.equals(id)) {
                    continue;
                }
                return item;
            }
        }
        return null;
    }

    private void resetSections() {
        if (sections == null) {
            return;
        }
        sections.clear();
        // Only this first section is exposed by getSections, so this call must run before
        // getSections.
        sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_installed_user), 0, -1, true, true, false));
    }

    private void applySearchResults(List<LocalContact> result) {
        if (getListener() == null) {
            return;
        }
        if (filteredItems != null) {
            filteredItems.clear();
            filteredItems.addAll(result);
        }
        getListener().onSearchDone();
    }

    /**
     * An empty keyword keeps every contact. Otherwise, when the first character counts as English,
     * the whole keyword is tried in lower and upper case, so "Kim" is matched as "kim" and as
     * "KIM". Any other keyword is matched unchanged. Results go back to the main thread before
     * filteredItems is touched.
     */
    private void filterContacts(String keyword) {
        List<LocalContact> contacts = getItems();
        List<LocalContact> filteredList = new ArrayList<>();

        if (isEmpty(keyword) == false) {
            String keywordLower = keyword.toLowerCase();
            String keywordUpper = keyword.toUpperCase();
            char firstChar = keyword.charAt(0);
            for (LocalContact contact : contacts) {
                boolean isMatch;
                if (SoundSearcher.isEng(firstChar)) {
                    isMatch = SoundSearcher.matchString(contact.name, keywordLower)
                            || SoundSearcher.matchString(contact.name, keywordUpper);
                } else {
                    isMatch = SoundSearcher.matchString(contact.name, keyword);
                }
                // fall back to the phone number when the name does not match
                if (!isMatch) {
                    isMatch = SoundSearcher.matchString(contact.phone_num, keyword);
                }
                if (isMatch) {
                    filteredList.add(contact);
                }
            }
        } else {
            filteredList.addAll(contacts);
        }
        executeMainThread(() -> applySearchResults(filteredList));
    }

    private void notifyInitEmpty() {
        // An empty account list still ends loading and reports onInitDone. filteredItems stays
        // empty because startLoad cleared it.
        endLoading();
        if (getListener() == null) {
            return;
        }
        getListener().onInitDone();
    }

    private void notifyInitDone() {
        endLoading();
        if (getListener() == null) {
            return;
        }
        getListener().onInitDone();
    }

    /**
     * Background work: rebuilds the groups. startLoad clears any previous load first so a restart
     * does not duplicate rows.
     */
    private void loadContacts(List<String> invites) {

        // Phone-book entries are keyed by phone number and looked up with each account's
        // mobi_phone.
        Map<String, LocalContact> localAll = PhoneBook.getInstance().load(getAppContext(), false);
        List<AccountContact> accoutAll = AccountContactDB.getInstance().gets(MyAccount.getInstance().getId());

        Runnable notifyAction = null;
        if (accoutAll.isEmpty()) {
            notifyAction = () -> notifyInitEmpty();
        } else {
            for (AccountContact accountItem: accoutAll) {
                // Accounts whose id is in the invite list are left out of the result.
                if (invites != null && invites.isEmpty() == false && invites.contains(accountItem.getAccountId())) {
                    continue;
                }
                LocalContact localContact = null;
                // When the phone book has entries, an account with no matching number is skipped.
                // Only when the phone book is empty is a LocalContact built from the account's own
                // name and number.
                if (!localAll.isEmpty()) {
                    localContact = localAll.get(accountItem.mobi_phone);
                } else {
                    localContact = new LocalContact();
                    localContact.name = accountItem.getName();
                    localContact.phone_num = accountItem.getPhoneNumber();
                }
                if (localContact == null) {
                    continue;
                }
                localContact.setAccountId(accountItem.getAccountId());
                localContact.setThumbUrl(accountItem.getThumbUrl());
                localContact.setChoiceMode(choiceMode);

                String sound = PhoneBook.getInitialSound(localContact.getName());

                // The first contact with a new sound creates its group and appends the sound to
                // initialSounds. Later contacts with the same sound join that group.
                if (!contactsBySound.containsKey(sound)) {
                    initialSounds.add(sound);
                    List<LocalContact> list = new ArrayList<>();
                    contactsBySound.put(sound, list);
                }

                List<LocalContact> items = contactsBySound.get(sound);
                if (items == null) {
                    continue;
                }
                items.add(localContact);
            }
            sortGroups();
            // The list is flattened on the background thread, but it is handed to setItems only
            // inside the main-thread action.
            List<LocalContact> loaded = getItems();
            notifyAction = () -> {
                setItems(loaded);
                notifyInitDone();
            };
        }
        executeMainThread(notifyAction);
    }

    /**
     * Plain String.compareTo order, which compares UTF-16 code units, so "B" sorts before "a".
     */
    private static int compareSound(String a, String b) {
        return a.compareTo(b);
    }

    private void startLoad(List<String> invites) {
        // A load already in progress makes a repeated call a no-op. The new call's invites are
        // then not used for that load.
        if (isLoading() == true) {
            return;
        }
        beginLoading();
        clears();
        executeBackgroundThread(() -> loadContacts(invites));
    }

    private void setItems(List<LocalContact> items) {
        if (filteredItems == null) {
            return;
        }
        filteredItems.clear();
        filteredItems.addAll(items);
    }

    private final Comparator<String> soundComparator = (a, b) -> compareSound(a, b);

    /**
     * Orders the sounds first, then sorts each group of two or more contacts by LocalContact's
     * natural ordering.
     */
    private void sortGroups() {
        sortInitialSounds();
        for (String initialSound : initialSounds) {
            List<LocalContact> items = contactsBySound.get(initialSound);
            if (items == null) {
                continue;
            }
            if (items.size() < 2) {
                continue;
            }
            sortList(items);
        }
    }

    /**
     * Puts each sound into one of five buckets by its first character: Hangul, English, Hanja,
     * number, other. Each bucket is sorted, and the buckets are joined in that order. For example,
     * sounds "b", "1", "a", classed as English, number and English, end up as "a", "b", "1".
     */
    private void sortInitialSounds() {
        List<String> korInitialSounds = new ArrayList<>();
        List<String> engInitialSounds = new ArrayList<>();
        List<String> hanzaInitialSounds = new ArrayList<>();
        List<String> numInitialSounds = new ArrayList<>();
        List<String> etcInitialSounds = new ArrayList<>();
        for (String initialSound : initialSounds) {
            char sound = initialSound.charAt(0);
            if (SoundSearcher.isHangul(sound)) {
                korInitialSounds.add(initialSound);
                continue;
            }
            if (SoundSearcher.isEng(sound)) {
                engInitialSounds.add(initialSound);
                continue;
            }
            if (SoundSearcher.isHanja(sound)) {
                hanzaInitialSounds.add(initialSound);
                continue;
            }
            if (SoundSearcher.isNum(sound)) {
                numInitialSounds.add(initialSound);
                continue;
            }
            etcInitialSounds.add(initialSound);
        }

        if (korInitialSounds.size() > 1) {
            Collections.sort(korInitialSounds, soundComparator);
        }

        if (engInitialSounds.size() > 1) {
            Collections.sort(engInitialSounds, soundComparator);
        }

        if (hanzaInitialSounds.size() > 1) {
            Collections.sort(hanzaInitialSounds, soundComparator);
        }

        if (numInitialSounds.size() > 1) {
            Collections.sort(numInitialSounds, soundComparator);
        }

        if (etcInitialSounds.size() > 1) {
            Collections.sort(etcInitialSounds, soundComparator);
        }

        initialSounds.clear();

        initialSounds.addAll(korInitialSounds);
        initialSounds.addAll(engInitialSounds);
        initialSounds.addAll(hanzaInitialSounds);
        initialSounds.addAll(numInitialSounds);
        initialSounds.addAll(etcInitialSounds);
    }

    private void sortList(List<LocalContact> items) {
        Collections.sort(items);
    }

    private void unCheckedAll() {
        if (contactsBySound == null || contactsBySound.isEmpty() == true) {
            return;
        }

        for (String key : contactsBySound.keySet()) {
            List<LocalContact> items = contactsBySound.get(key);
            if (items == null || items.isEmpty() == true) {
                continue;
            }
            for (LocalContact item : items) {
                if (item == null) {
                    continue;
                }
                item.setChecked(false);
            }
        }
    }

    public List<LocalContact> getContacts() {
        return filteredItems;
    }

    /**
     * Returns 0 for 1 to 300 selections. It returns one negative code when nothing is selected and
     * another when more than MAX_SELECTED_COUNT are selected.
     */
    public int getErrorCode() {
        int selectedCount = 0;
        if (selectedContacts != null) {
            selectedCount = selectedContacts.size();
        }
        if (selectedCount == 0) {
            return -100051;
        }
        if (selectedCount > MAX_SELECTED_COUNT) {
            return -100096;
        }
        return 0;
    }

    /**
     * Flattens the groups in initialSounds order, so the result matches the display order from
     * sortGroups.
     */
    public List<LocalContact> getItems() {
        List<LocalContact> result = new ArrayList<>();

        if (contactsBySound == null || contactsBySound.isEmpty() == true) {
            return result;
        }
        for (String initialSound : initialSounds) {
            List<LocalContact> items = contactsBySound.get(initialSound);
            if (items == null || items.isEmpty() == true) {
                continue;
            }
            result.addAll(items);
        }
        return result;
    }

    /**
     * Returns a new list holding only the first section. It needs resetSections to have run first.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> result = new ArrayList<>();
        if (sections != null) {
            result.add(sections.get(0));
        }
        return result;
    }

    public int getSelectedCount() {
        if (selectedContacts != null) {
            return selectedContacts.size();
        }
        return 0;
    }

    /**
     * Returns null, not an empty list, when nothing is selected.
     */
    public List<String> getSelectedIds() {
        if (selectedContacts == null || selectedContacts.isEmpty() == true) {
            return null;
        }
        return new ArrayList<String>(selectedContacts.keySet());
    }

    /**
     * Always empty in single-choice mode. Otherwise, inserting each entry at index 0 reverses the
     * selection order: selecting A, then B, gives [B, A].
     */
    public List<LocalContact> getSelectedItems() {
        List<LocalContact> result = new ArrayList<>();
        if (selectedContacts == null || selectedContacts.isEmpty() == true) {
            return result;
        }
        if (isSingleChoiceMode()) {
            return result;
        }
        for (String accountId: selectedContacts.keySet()) {
            LocalContact item = selectedContacts.get(accountId);
            result.add(0, item);
        }
        return result;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        invites = intent.getStringArrayListExtra("invites");

        Object mode = intent.getSerializableExtra("choice_mode");
        // A missing extra, or one of another type, leaves the default MODE_MULTIPLE in place.
        if (mode instanceof ChoiceMode) {
            choiceMode = (ChoiceMode) mode;
        }

        resetSections();
        startLoad(invites);
    }

    public boolean isSingleChoiceMode() {
        return choiceMode == ChoiceMode.SINGLE ? true : false;
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        invites = savedInstanceState.getStringArrayList("invites");
        Object mode = savedInstanceState.getSerializable("choice_mode");
        if (mode instanceof ChoiceMode) {
            choiceMode = (ChoiceMode) mode;
        }
        resetSections();
        startLoad(invites);
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        if (invites != null && invites.isEmpty() == false) {
            // The cast holds because invites came from getStringArrayListExtra or
            // getStringArrayList.
            outState.putStringArrayList("invites", (ArrayList<String>) invites);
        }
        if (choiceMode != null) {
            outState.putSerializable("choice_mode", choiceMode);
        }
    }

    /**
     * Each call queues its own search 300 ms later. Earlier queued searches are not removed, so
     * every keyword typed is still searched.
     */
    public void search(String keyword) {
        if (searchHandler == null) {
            return;
        }
        setKeyword(keyword);
        Message msg = searchHandler.obtainMessage();
        msg.what = MSG_SEARCH;
        msg.obj = keyword;
        searchHandler.sendMessageDelayed(msg, 300);
    }

    public void setChecked(String id) {
        LocalContact item = findContactById(id);
        if (isSingleChoiceMode()) {
            // Single mode leaves at most one entry, keyed by the contact's account id.
            unCheckedAll();
            if (selectedContacts != null) {
                selectedContacts.clear();
                if (item != null) {
                    selectedContacts.put(item.getAccountId(), item);
                }
            }
            if (item != null) {
                item.setChecked(true);
            }
            return;
        }

        if (selectedContacts == null) {
            return;
        }

        // In multiple mode, a second call with the same id deselects it. The map key here is the
        // id passed in, not the account id.
        if (selectedContacts.containsKey(id)) {
            selectedContacts.remove(id);
            if (item != null) {
                item.setChecked(false);
            }
            return;
        }

        if (item == null) {
            return;
        }

        item.setChecked(true);
        selectedContacts.put(id, item);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void uninit() {
        if (searchHandler != null) {
            // Drops any queued search so that no delayed filter runs after teardown.
            searchHandler.removeCallbacksAndMessages(null);
        }
        super.uninit();
    }
}
