/*
 * Builds the contact picker data behind an invite screen and keeps the user's selection. The
 * listener's init hook runs from init, which then calls load. load hands loadContacts to
 * executeBackgroundThread; it reads the phone book, drops the user's own numbers (and, outside apt
 * mode, numbers from AccountContactDB), and groups contacts by the initial sound of their names.
 * The group keys are kept in a display order that getItems, filterContacts and findContact all
 * walk. setChecked, remove and unCheckedAll keep each contact's checked flag in step with
 * selectedContacts, from which getTargets, getPhoneNumbers and getSendPhoneNumbers build their
 * output, and aptInvite sends getTargets.
 */
package net.brabevel.oitalk.invitation.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.contact.model.LocalContact;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.invitation.presenter.InviteMembersContract;

public class InviteMembersModel extends BaseModel<InviteMembersContract.OnInviteMembersListener> {
    /**
     * Upper limit on selections, enforced by setChecked only when apt is true.
     */
    private static final int maxSelectCount = 5;
    /**
     * Initial sound to a map of contact id to contact; a contact sits in exactly one group, keyed
     * by PhoneBook.getInitialSound of its name.
     */
    private final Map<String, Map<Long, LocalContact>> contactsByInitial = new HashMap<>();
    /**
     * Group keys of contactsByInitial in display order; sortInitialSounds rewrites this order
     * after each load.
     */
    private final LinkedHashSet<String> initialSounds = new LinkedHashSet<>();
    /**
     * Selected contacts keyed by id in the order they were checked; each value is the same
     * instance held in contactsByInitial.
     */
    private final LinkedHashMap<Long, LocalContact> selectedContacts = new LinkedHashMap<>();
    /**
     * Plain String.compareTo, so ordering is by UTF-16 code unit: "B" sorts before "a".
     */
    private final Comparator<String> stringComparator = String::compareTo;
    private String groupId;
    private int seqNo = 0;
    private String callbackName = "";
    private boolean apt = false;
    private String aptGroupId;

    public InviteMembersModel(Context context) {
        super(context);
    }

    /**
     * Also drops the selection, so a reload through loadContacts starts with nothing selected.
     */
    private void clears() {
        contactsByInitial.clear();
        initialSounds.clear();
        selectedContacts.clear();
    }

    /**
     * Files the contact under its initial sound, creating the group on first use; a second contact
     * with the same id in the same group replaces the first.
     */
    private void addContact(LocalContact contact) {
        if (contact == null) {
            return;
        }
        String sInitial = PhoneBook.getInitialSound(contact.getName());
        Map<Long, LocalContact> map;
        if (contactsByInitial.containsKey(sInitial)) {
            map = contactsByInitial.get(sInitial);
        } else {
            map = new HashMap<>();
            contactsByInitial.put(sInitial, map);
        }
        initialSounds.add(sInitial);
        if (map == null) {
            return;
        }
        map.put(contact.contact_id, contact);
    }

    /**
     * Scans the groups in display order and returns the first stored instance for the id, or null
     * when contacts are not loaded or the id is absent.
     */
    private LocalContact findContact(long contactId) {
        Map<Long, LocalContact> contactMap;
        for (String item : initialSounds) {
            contactMap = contactsByInitial.get(item);
            if (contactMap != null && !contactMap.isEmpty()) {
                if (contactMap.containsKey(contactId)) {
                    final LocalContact contact = contactMap.get(contactId);
                    if (contact != null) {
                        return contact;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findContact, but yields the phone number, or "" when the id is not found.
     */
    private String getPhoneById(Long contactId) {
        Map<Long, LocalContact> contactMap;
        for (String item : initialSounds) {
            contactMap = contactsByInitial.get(item);
            if (contactMap != null && !contactMap.isEmpty()) {
                if (contactMap.containsKey(contactId)) {
                    final LocalContact contact = contactMap.get(contactId);
                    if (contact != null) {
                        return contact.phone_num;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Joins the numbers for the given ids with commas, skipping ids that resolve to an empty
     * number; ids [A, B] with numbers "x" and "y" give "x,y".
     */
    private String joinPhoneNumbers(List<Long> contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return "";
        }
        List<String> phoneNumbers = new ArrayList<>();
        String phone;
        for (final Long contactId : contactIds) {
            phone = getPhoneById(contactId);
            if (isEmpty(phone)) {
                continue;
            }
            phoneNumbers.add(phone);
        }
        if (phoneNumbers.isEmpty()) {
            return "";
        }
        return TextUtils.join(",", phoneNumbers);
    }

    /**
     * Strips hyphens from the E.164 form so it can be compared with the exclusion set and the
     * photo map keys.
     */
    private String formatNumber(final String phone) {
        return PhoneNumberUtils.formattedNumberE164(getAppContext(), phone).replace("-", "");
    }

    /**
     * In apt mode the result is empty, so only the user's own numbers are excluded later in
     * loadContacts.
     */
    private HashSet<String> getAccountPhoneNumbers() {
        return (!isApt() ? AccountContactDB.getInstance().getPhoneNumbers(null) : new HashSet<>());
    }

    /**
     * Requires a non-empty query because of charAt(0). When the query starts with an English
     * letter the name is lowercased, but the query is not, so an uppercase query letter only
     * matches an uppercase name letter. Either the name or the phone number may match.
     */
    private boolean matchesQuery(LocalContact contact, String query) {
        String contactName = contact.getName();
        char firstChar = query.charAt(0);
        if (SoundSearcher.isEng(firstChar)) {
            contactName = contactName.toLowerCase();
        }
        return (
                SoundSearcher.matchString(contactName, query)
                        ||
                        SoundSearcher.matchString(contact.phone_num, query)
        );
    }

    private void notifyLoadDone() {
        if (getListener() == null) {
            return;
        }
        getListener().onLoadDone();
    }

    /**
     * Rebuilds the grouped contact list, sorts the group order, then calls notifyLoadDone through
     * executeMainThread.
     */
    private void loadContacts() {
        clears();

        HashSet<String> phones = getAccountPhoneNumbers();
        // The user's own number is added in both raw and E.164 form so either spelling in the
        // phone book is excluded.
        phones.add(MyAccount.getInstance().getMobiPhone());
        phones.add(MyAccount.getInstance().getMobiE164());

        HashMap<String, Photo> photoMap;
        // Photos are looked up only in apt mode; otherwise contacts are built without one.
        if (isApt()) {
            photoMap = AccountContactDB.getInstance().getPhotos(null);
        } else {
            photoMap = new HashMap<>();
        }

        String phone;
        LocalContact contact;
        Photo profile;
        Map<Long, List<String>> phonesById = PhoneBook.getInstance().loadPhones(getAppContext());
        Map<Long, String> namesById = PhoneBook.getInstance().loadNames(getAppContext());
        for (final Long ID : phonesById.keySet()) {
            final List<String> list = phonesById.get(ID);
            if (list == null || list.isEmpty()) {
                continue;
            }
            // Only the first number of each contact is used; contacts with no numbers are skipped.
            phone = list.get(0);
            // Checks both the stored spelling and its formatted form, since the exclusion set may
            // hold either.
            if (phones.contains(phone) || phones.contains(formatNumber(phone))) {
                continue;
            }
            if (!isApt()) {
                contact = new LocalContact(ID, namesById.get(ID), phone);
            } else {
                // Tries the raw number first, then the formatted one; the profile stays null if
                // neither is a key.
                if (photoMap.containsKey(phone)) {
                    profile = photoMap.get(phone);
                } else {
                    profile = photoMap.get(formatNumber(phone));
                }
                contact = new LocalContact(ID, namesById.get(ID), phone, profile);
            }
            addContact(contact);
        }

        sortContacts();
        executeMainThread(this::notifyLoadDone);
    }

    /**
     * An empty query posts the full list from getItems; otherwise matches are collected group by
     * group, so results follow the display order.
     */
    private void filterContacts(final String query) {
        if (isEmpty(query)) {
            postSearchResults(getItems());
            return;
        }

        List<LocalContact> list = new ArrayList<>();
        Map<Long, LocalContact> contactMap;
        LocalContact contact;

        for (final String sInitial : initialSounds) {
            contactMap = contactsByInitial.get(sInitial);
            if (contactMap == null || contactMap.isEmpty()) {
                continue;
            }
            for (final Long ID : contactMap.keySet()) {
                contact = contactMap.get(ID);
                if (contact == null) {
                    continue;
                }
                if (matchesQuery(contact, query)) {
                    list.add(contact);
                }
            }
        }

        postSearchResults(list);
    }

    private void notifySearchDone(List<LocalContact> list) {
        if (getListener() == null) {
            return;
        }
        getListener().onSearchDone(list);
    }

    /**
     * Results reach notifySearchDone through executeMainThread, and nothing is delivered if the
     * listener is gone by then.
     */
    private void postSearchResults(List<LocalContact> list) {
        executeMainThread(() -> notifySearchDone(list));
    }

    /**
     * Reorders the group keys first; groups with fewer than two contacts are passed over in the
     * loop.
     */
    private void sortContacts() {
        Map<Long, LocalContact> contactMap;
        sortInitialSounds();
        for (final String sInitial : initialSounds) {
            contactMap = contactsByInitial.get(sInitial);
            if (contactMap == null || contactMap.size() < 2) {
                continue;
            }
            sortContactList(new ArrayList<>(contactMap.values()));
        }
    }

    /**
     * Puts each group key in one of five buckets by the class of its first character, as judged by
     * SoundSearcher: Hangul, English, Hanja, number, then everything else. Each bucket is sorted
     * with stringComparator and the buckets are joined in that order, so "b", "a", "1" become "a",
     * "b", "1" when SoundSearcher classes the letters as English and "1" as a number.
     */
    private void sortInitialSounds() {
        List<String> korList = new ArrayList<>();
        List<String> engList = new ArrayList<>();
        List<String> chrList = new ArrayList<>();
        List<String> sznList = new ArrayList<>();
        List<String> rstList = new ArrayList<>();

        for (final String sInitial : initialSounds) {
            final char chSound = sInitial.charAt(0);

            if (SoundSearcher.isHangulEx(chSound)) {
                korList.add(sInitial);
            } else if (SoundSearcher.isEng(chSound)) {
                engList.add(sInitial);
            } else if (SoundSearcher.isHanja(chSound)) {
                chrList.add(sInitial);
            } else if (SoundSearcher.isNum(chSound)) {
                sznList.add(sInitial);
            } else {
                rstList.add(sInitial);
            }
        }

        if (korList.size() > 1) Collections.sort(korList, stringComparator);
        if (engList.size() > 1) Collections.sort(engList, stringComparator);
        if (chrList.size() > 1) Collections.sort(chrList, stringComparator);
        if (sznList.size() > 1) Collections.sort(sznList, stringComparator);
        if (rstList.size() > 1) Collections.sort(rstList, stringComparator);

        // Clearing before re-adding makes the LinkedHashSet's iteration order match the new bucket
        // order.
        initialSounds.clear();
        initialSounds.addAll(korList);

        if (!engList.isEmpty()) {
            initialSounds.addAll(engList);
        }

        if (!chrList.isEmpty()) {
            initialSounds.addAll(chrList);
        }

        if (!sznList.isEmpty()) {
            initialSounds.addAll(sznList);
        }

        if (!rstList.isEmpty()) {
            initialSounds.addAll(rstList);
        }
    }

    private void sortContactList(List<LocalContact> list) {
        Collections.sort(list);
    }

    /**
     * Sends the current targets under aptGroupId, which init and restoreInstanceState set only
     * when apt is true.
     */
    public void aptInvite() {
        ApiClient.getInstance().aptInvite(
                aptGroupId,
                "",
                getTargets(),
                (code, data) -> onInviteResult(code, data)
        );
    }

    /**
     * Any non-zero code is reported as the fixed error -100111. On success the result is unboxed
     * as an int count, and null is reported as zero invitations.
     */
    private void onInviteResult(int errorCode, Object result) {
        if (getListener() == null) {
            return;
        }
        if (errorCode != 0) {
            getListener().onError(-100111);
            return;
        }
        int inviteCount = 0;
        if (result != null) {
            inviteCount = (int) result;
        }
        getListener().onInviteDone(inviteCount);
    }

    public String getCallbackName() {
        return callbackName;
    }

    /**
     * Flattens all groups in display order into a new list; empty when nothing is loaded.
     */
    public List<LocalContact> getItems() {
        List<LocalContact> list = new ArrayList<>();
        if (contactsByInitial.isEmpty()) {
            return list;
        }
        Map<Long, LocalContact> contactMap;
        for (final String sInitial : initialSounds) {
            contactMap = contactsByInitial.get(sInitial);
            if (contactMap == null || contactMap.isEmpty()) {
                continue;
            }
            list.addAll(contactMap.values());
        }
        return list;
    }

    public String getName() {
        return MyAccount.getInstance().getName();
    }

    /**
     * Raw stored numbers of the selected contacts in selection order, skipping contacts without a
     * number.
     */
    public List<String> getPhoneNumbers() {
        if (selectedContacts.isEmpty()) {
            return new ArrayList<>();
        }

        LocalContact contact;
        List<String> numbers = new ArrayList<>();
        for (final Long ID : selectedContacts.keySet()) {
            contact = selectedContacts.get(ID);
            if (contact == null || isEmpty(contact.phone_num)) {
                continue;
            }
            numbers.add(contact.phone_num);
        }

        return numbers;
    }

    /**
     * Inserting at index 0 reverses selection order: checking A then B yields [B, A]. Unchecking
     * and re-checking a contact moves it to the front.
     */
    public List<LocalContact> getSelecteds() {
        List<LocalContact> list = new ArrayList<>();
        if (selectedContacts.isEmpty()) {
            return list;
        }
        for (final Long ID : selectedContacts.keySet()) {
            list.add(0, selectedContacts.get(ID));
        }
        return list;
    }

    /**
     * Same numbers as getPhoneNumbers joined with commas, e.g. "x,y", or "" when none remain.
     */
    public String getSendPhoneNumbers() {
        if (selectedContacts.isEmpty()) {
            return "";
        }

        LocalContact contact;
        List<String> numbers = new ArrayList<>();
        for (final Long ID : selectedContacts.keySet()) {
            contact = selectedContacts.get(ID);
            if (contact == null || isEmpty(contact.phone_num)) {
                continue;
            }
            numbers.add(contact.phone_num);
        }

        if (numbers.isEmpty()) {
            return "";
        }

        return TextUtils.join(",", numbers);
    }

    public int getSeqNo() {
        return seqNo;
    }

    /**
     * Each target pairs the name with the E.164 form of the number; unlike formatNumber, hyphens
     * are not stripped here.
     */
    public List<Target> getTargets() {
        if (selectedContacts.isEmpty()) {
            return new ArrayList<>();
        }

        LocalContact contact;
        List<Target> targets = new ArrayList<>();
        for (final Long ID : selectedContacts.keySet()) {
            contact = selectedContacts.get(ID);
            if (contact == null || isEmpty(contact.phone_num)) {
                continue;
            }
            targets.add(
                    new Target(
                            contact.name,
                            PhoneNumberUtils.formattedNumberE164(getAppContext(), contact.phone_num)
                    )
            );
        }

        return targets;
    }

    /**
     * B2C groups always get the default URL from resources; other groups use their stored dn_url
     * when GroupDB has the group and the field is non-empty.
     */
    public String getUrl() {
        String url = getString(R.string.label_oitalk_dn_url);
        if (isB2C()) {
            return url;
        }
        final Group group = GroupDB.getInstance().get(groupId);
        if (group == null || isEmpty(group.dn_url)) {
            return url;
        }
        return group.dn_url;
    }

    @Override
    public void init(Intent intent) {
        // The listener's onInitDone fires before load starts, so the screen is told init is done
        // before any contacts exist.
        super.init(intent);
        groupId = getIntentStr(intent, "group_id");
        seqNo = getIntentInt(intent, "seq_no");
        callbackName = getIntentStr(intent, "callback_name", "");
        apt = getIntentBoolean(intent, "is_apt", false);
        if (apt) {
            aptGroupId = getIntentStr(intent, "apt_group_id");
        }
        if (getListener() != null) {
            getListener().onInitDone();
        }
        load();
    }

    public boolean isApt() {
        return apt;
    }

    public boolean isB2C() {
        return Group.isB2C(groupId);
    }

    public void load() {
        executeBackgroundThread(this::loadContacts);
    }

    public void remove(final long CONTACT_ID) {
        final LocalContact contact = selectedContacts.remove(CONTACT_ID);
        if (contact == null) {
            return;
        }
        contact.setChecked(false);
    }

    @Override
    public void restoreInstanceState(final Bundle INSTANCE_STATE) {
        super.restoreInstanceState(INSTANCE_STATE);
        groupId = INSTANCE_STATE.getString("group_id", "");
        seqNo = INSTANCE_STATE.getInt("seq_no", 0);
        callbackName = INSTANCE_STATE.getString("callback_name", callbackName);
        apt = INSTANCE_STATE.getBoolean("is_apt", false);
        if (apt) {
            aptGroupId = INSTANCE_STATE.getString("apt_group_id", "");
        }
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void saveInstanceState(final Bundle OUT_STATE) {
        super.saveInstanceState(OUT_STATE);
        if (!isEmpty(groupId)) {
            OUT_STATE.putString("group_id", groupId);
        }
        if (seqNo > 0) {
            OUT_STATE.putInt("seq_no", seqNo);
        }
        if (!isEmpty(callbackName)) {
            OUT_STATE.putString("callback_name", callbackName);
        }
        OUT_STATE.putBoolean("is_apt", apt);
        if (!isEmpty(aptGroupId)) {
            OUT_STATE.putString("apt_group_id", aptGroupId);
        }
    }

    public void search(final String QUERY) {
        executeBackgroundThread(() -> filterContacts(QUERY));
    }

    /**
     * Returns -1 when the id is not among the loaded contacts, 0 when apt mode already holds five
     * selections and this contact is not one of them, and 1 after toggling. With five selected in
     * apt mode, a sixth contact returns 0, but unchecking one of the five still returns 1.
     */
    public int setChecked(final long CONTACT_ID) {
        final LocalContact contact = findContact(CONTACT_ID);
        if (contact == null) {
            return -1;
        }
        int selectedCount = selectedContacts.size();
        if (apt && selectedCount >= maxSelectCount && !selectedContacts.containsKey(CONTACT_ID)) {
            return 0;
        }
        boolean checked = !contact.isChecked();
        contact.setChecked(checked);
        if (checked) {
            selectedContacts.put(CONTACT_ID, contact);
        } else {
            selectedContacts.remove(CONTACT_ID);
        }
        return 1;
    }

    /**
     * Looks each id up in the loaded groups to uncheck that instance, then empties the selection;
     * ids no longer loaded are only removed from the map.
     */
    public void unCheckedAll() {
        LocalContact contact;
        for (final Long ID : selectedContacts.keySet()) {
            contact = findContact(ID);
            if (contact == null) {
                continue;
            }
            contact.setChecked(false);
        }
        selectedContacts.clear();
    }

    @Override
    public void uninit() {
        clears();
        super.uninit();
    }
}
