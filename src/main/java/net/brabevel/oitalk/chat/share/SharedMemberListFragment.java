/*
 * Shows the account's contacts in a searchable list and lets the user check contacts, kept in
 * checkedContacts keyed by phone number and mirrored in a horizontal strip adapter and in the main
 * list adapter. onStart loads contacts on a background thread from DBManager, grouped by keys that
 * PhoneBook sorts, then sorted by name and flattened into allContacts. Each search-text change
 * filters that list on a background thread, and the result is applied on the UI thread. Refreshes
 * of the main list go through handler posts of notifyRunnable. Views and adapters exist only after
 * loadView, so most helpers check for null adapters first.
 */
package net.brabevel.oitalk.chat.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.organization.groupuser.HorizontalListView;

public class SharedMemberListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    private ListView sharedListView = null;
    private TextView labelView = null;
    private TextView commentView = null;
    private EditText searchEdit = null;
    private FrameLayout searchDeleteLayout = null;
    private AddUserAdapter addUserAdapter = null;
    private SharedMemberAdapter sharedMemberAdapter = null;
    private BaseActivityV2 hostActivity = null;

    private HashMap<String, List<AccountContact>> contactsByInitial = new HashMap();
    /**
     * Volatile because loadContacts replaces it from a background thread while the UI and search
     * threads read it; the list is swapped as a whole, not edited in place.
     */
    private volatile List<AccountContact> allContacts = new ArrayList();
    /**
     * Keyed by mobi_phone; LinkedHashMap keeps the order in which contacts were checked, and this
     * same instance is handed to SharedMemberAdapter as its checked set.
     */
    private LinkedHashMap<String, AccountContact> checkedContacts = new LinkedHashMap();
    private List<String> sortedKeys = null;
    /**
     * Bound to the looper of the thread that builds the fragment; it is nulled in onDestroy, so
     * later posts are skipped.
     */
    private Handler handler = new Handler();
    /**
     * Returns a copy of the group for the key, or an empty list when the key is absent, so callers
     * can change the result freely.
     */
    private List<AccountContact> getContactsByInitial(String initial) {
        List<AccountContact> list = new ArrayList();
        if (this.contactsByInitial.containsKey(initial)) {
            List<AccountContact> find = (List) this.contactsByInitial.get(initial);
            list.addAll(find);
        }

        return list;
    }

    private List<AccountContact> getAllContacts() {
        return this.allContacts;
    }

    /**
     * Null or empty input yields an empty string; otherwise PhoneBook computes the initial sound.
     */
    private String getInitialSound(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        } else {
            String korInitialSound = PhoneBook.getInitialSound(keyword);
            return korInitialSound;
        }
    }

    private SharedMemberAdapter getSharedMemberAdapter() {
        return this.sharedMemberAdapter;
    }

    /**
     * Checked state is tracked by phone number, so two contacts with the same number count as one.
     */
    private boolean isChecked(String phone) {
        return this.checkedContacts.containsKey(phone);
    }

    /**
     * Linear scan using equals on getPhoneNumber; an empty list gives false.
     */
    private boolean containsPhoneNumber(List<AccountContact> contacts, String phone) {
        Iterator<AccountContact> iterator = contacts.iterator();

        while(iterator.hasNext()) {
            AccountContact contact = iterator.next();
            if (contact.getPhoneNumber().equals(phone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With no account id the DB is skipped and the callback runs at once on the caller's thread;
     * otherwise it runs on the background thread after allContacts is set, which is why onStart
     * hops back to the UI thread.
     */
    private void loadContacts(final Callbacks.Callback0 callback) {
        if (App.getAccountId() != null && !TextUtils.isEmpty(App.getAccountId())) {
            ThreadUtil.runOnBackgroundThread(new Runnable() {
                public void run() {
                    Map<String, List<AccountContact>> accountContactMap = DBManager.getInstance().getAccountContactsAll(App.getAccountId());
                    // Built in a new list so a second onStart rebuilds the list instead of
                    // appending a duplicate copy, and readers of the old list are not disturbed.
                    final List<AccountContact> loaded = new ArrayList();

                    // A null or empty map publishes an empty list.
                    if (accountContactMap != null && !accountContactMap.isEmpty()) {
                        sortedKeys = PhoneBook.getSortedKeys(new ArrayList(accountContactMap.keySet()));
                        Iterator keyIterator = sortedKeys.iterator();

                        // The inner do-while skips sorted keys missing from the map; when keys run
                        // out, the built list is published and the method returns. Example: keys B
                        // and A sort to A, B, so A's contacts come first, each group ordered by
                        // name.
                        while(true) {
                            String key;
                            do {
                                if (!keyIterator.hasNext()) {
                                    // Assigned only once the list is complete, so readers never
                                    // see a partly built list.
                                    allContacts = loaded;
                                    if (callback != null) {
                                        callback.onDone();
                                    }

                                    return;
                                }

                                key = (String)keyIterator.next();
                            } while(!accountContactMap.containsKey(key));

                            List<AccountContact> contactList = (List)accountContactMap.get(key);
                            // Sorts the list returned by the DB in place before copying it.
                            sort(contactList);
                            loaded.addAll(contactList);
                        }
                    } else {
                        allContacts = loaded;
                        if (callback != null) {
                            callback.onDone();
                        }

                    }
                }
            });
        } else if (callback != null) {
            callback.onDone();
        }

    }

    private void refreshAddUserAdapter() {
        if (this.getAddUserAdapter() != null) {
            this.getAddUserAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Posting defers notifyDataSetChanged to the handler's looper instead of running it inside the
     * current callback.
     */
    private void postNotifySharedAdapter() {
        if (this.handler != null) {
            this.handler.post(this.notifyRunnable);
        }

    }

    /**
     * Removes by phone from the map and from the strip adapter; a null contact does nothing.
     */
    private void uncheckContact(AccountContact contact) {
        if (contact != null) {
            if (this.checkedContacts.containsKey(contact.mobi_phone)) {
                this.checkedContacts.remove(contact.mobi_phone);
            }

            if (this.getAddUserAdapter() != null) {
                this.getAddUserAdapter().removeItem(contact);
            }

            this.refreshAddUserAdapter();
        }
    }

    private void setAddUserItems(List<AccountContact> items) {
        if (this.getAddUserAdapter() != null) {
            this.getAddUserAdapter().setItems(items);
        }

    }

    private void setCommentVisible(boolean show) {
        if (this.commentView != null) {
            this.commentView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    private void setSearchText(String text) {
        if (this.searchEdit != null) {
            this.searchEdit.setText(text);
        }

    }

    /**
     * Null or empty names compare as "", so they sort first; String.compareTo is case-sensitive,
     * so "Bob" sorts before "alice" because 'B' < 'a'.
     */
    public static void sort(List<AccountContact> list) {
        Collections.sort(list, new Comparator<AccountContact>() {
            public int compare(AccountContact c1, AccountContact c2) {
                String name1 = "";
                if (!TextUtils.isEmpty(c1.getName())) {
                    name1 = c1.getName();
                }

                String name2 = "";
                if (!TextUtils.isEmpty(c2.getName())) {
                    name2 = c2.getName();
                }

                return name1.compareTo(name2);
            }
        });
    }

    /**
     * put replaces any entry with the same phone, but addItem is still called on the strip
     * adapter.
     */
    private void checkContact(AccountContact contact) {
        if (contact != null) {
            this.checkedContacts.put(contact.mobi_phone, contact);
            if (this.getAddUserAdapter() != null) {
                this.getAddUserAdapter().addItem(contact);
            }

            this.refreshAddUserAdapter();
        }
    }

    /**
     * A null, empty or all-space keyword returns every contact. Otherwise spaces are removed from
     * both the keyword and the names before matching, and the callback gets type 0 with the list.
     */
    private void searchContacts(final String keyword, final Callbacks.Callback2 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                List<AccountContact> contacts = new ArrayList();
                if (TextUtils.isEmpty(keyword) || keyword.replace(" ", "").isEmpty()) {
                    contacts.addAll(getAllContacts());
                } else {
                    String changeDo = keyword.replace(" ", "");
                    // getSearchableContacts ignores its argument and returns the whole contact
                    // list.
                    String initialSound = getInitialSound(changeDo);
                    // Phones already added, used so a contact that passes several tests appears
                    // once; of two contacts sharing a phone, only the first match is kept.
                    Map<String, String> phones = new HashMap();
                    List<AccountContact> searchableList = getSearchableContacts(initialSound);
                    String lowKeyword = changeDo.toLowerCase();
                    String U = changeDo.toUpperCase();

                    for(int i = 0; i < searchableList.size(); ++i) {
                        AccountContact contact = (AccountContact)searchableList.get(i);
                        // The first character of the stripped keyword picks the path: an English
                        // letter tries both the lowercased and the uppercased keyword, anything
                        // else matches the keyword as typed.
                        char ch = changeDo.charAt(0);
                        String name = contact.name != null ? contact.name.replace(" ", "") : "";
                        if (SoundSearcher.isEng(ch)) {
                            if (SoundSearcher.matchString(name, lowKeyword) && !phones.containsKey(contact.mobi_phone)) {
                                phones.put(contact.mobi_phone, contact.getAccountId());
                                contacts.add(contact);
                            }

                            if (SoundSearcher.matchString(name, U) && !phones.containsKey(contact.mobi_phone)) {
                                phones.put(contact.mobi_phone, contact.getAccountId());
                                contacts.add(contact);
                            }
                        } else if (SoundSearcher.matchString(name, changeDo) && !phones.containsKey(contact.mobi_phone)) {
                            phones.put(contact.mobi_phone, contact.getAccountId());
                            contacts.add(contact);
                        }

                        // Phone matching applies on every path. Example: "01 2" becomes "012",
                        // takes the non-English path, and is tested against both the name and
                        // mobi_phone.
                        if (SoundSearcher.matchString(contact.mobi_phone, changeDo) && !phones.containsKey(contact.mobi_phone)) {
                            phones.put(contact.mobi_phone, contact.getAccountId());
                            contacts.add(contact);
                        }
                    }
                }

                if (callback != null) {
                    callback.onDone(0, contacts);
                }

            }
        });
    }

    private List<AccountContact> getSearchableContacts(String keyword) {
        return this.getAllContacts();
    }

    private AddUserAdapter getAddUserAdapter() {
        return this.addUserAdapter;
    }

    /**
     * Copies non-null checked contacts in the order they were checked.
     */
    private List<AccountContact> getCheckedContacts() {
        List<AccountContact> result = new ArrayList();
        Iterator keyIterator = this.checkedContacts.keySet().iterator();

        while (true) {
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();

                try {
                    if (this.checkedContacts.containsKey(key)) {
                        AccountContact contact = this.checkedContacts.get(key);
                        if (contact == null) {
                            continue;
                        }

                        result.add(contact);
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    /**
     * Maps each checked phone to an account id for the current account; phones with no id are
     * dropped, so the result can be shorter than the number checked. A
     * ConcurrentModificationException from next() is printed and iteration goes on.
     */
    public List<String> getCheckedIds() {
        List<String> result = new ArrayList();
        Iterator keyIterator = this.checkedContacts.keySet().iterator();

        while(true) {
            while(keyIterator.hasNext()) {
                try {
                    String key = (String)keyIterator.next();
                    String accountId = AccountContacts.getAccountId(App.getAccountId(), key);
                    if (!TextUtils.isEmpty(accountId)) {
                        result.add(accountId);
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }


    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SharedListActivity; any other context throws ClassCastException.
        this.hostActivity = (SharedListActivity) context;
    }

    /**
     * Returns false, so the back press is not consumed here.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_search_delete) {
            this.setSearchText("");
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Pending posts, notifyRunnable included, are removed first; the collections are then cleared
     * and nulled, so none of these members may be used after this call.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object)null);
        }

        this.handler = null;
        if (this.contactsByInitial != null) {
            this.contactsByInitial.clear();
        }

        this.contactsByInitial = null;
        if (this.allContacts != null) {
            this.allContacts.clear();
        }

        this.allContacts = null;
        if (this.checkedContacts != null) {
            this.checkedContacts.clear();
        }

        this.checkedContacts = null;
    }

    /**
     * Toggles the tapped row. The comment view shows only while nothing is checked, and the shared
     * map is passed back to the adapter before a refresh is posted.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.getSharedMemberAdapter() != null) {
            AccountContact item = (AccountContact)this.getSharedMemberAdapter().getItem(position);
            if (item != null) {
                if (this.isChecked(item.mobi_phone)) {
                    this.uncheckContact(item);
                } else {
                    this.checkContact(item);
                }

                this.setCommentVisible(this.checkedContacts.isEmpty());
            }

            this.getSharedMemberAdapter().setCheckedItems(this.checkedContacts);
            this.postNotifySharedAdapter();
        }

    }

    public void onReceiver(Intent intent) {
    }

    public void onResume() {
        super.onResume();
        this.postNotifySharedAdapter();
    }

    /**
     * Runs on every start, and setItems with the full list replaces any filtered search result on
     * screen. Nothing is applied when the activity is gone or finishing.
     */
    public void onStart() {
        super.onStart();
        this.loadContacts(new Callbacks.Callback0() {
            public void onDone() {
                if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getSharedMemberAdapter() != null) {
                                getSharedMemberAdapter().setItems(getAllContacts());
                                postNotifySharedAdapter();
                            }

                        }
                    });
                }

            }
        });
    }

    public int getLayoutResId() {
        return R.layout.fragment_memberlist;
    }

    /**
     * The strip and commentView are set up only when v_add_user is in the layout; without it
     * commentView stays null and setCommentVisible does nothing.
     */
    @Override
    public View loadView(View rootView) {
        View addUserLayout = rootView.findViewById(R.id.v_add_user);
        if (addUserLayout != null) {
            HorizontalListView addUserListView = (HorizontalListView)addUserLayout.findViewById(R.id.lv_list);
            // Seeded with the contacts already checked, so a rebuilt view shows the current
            // selection.
            this.addUserAdapter = new AddUserAdapter(getLifecycleActivity(), 0, this.getCheckedContacts());
            addUserListView.setAdapter(this.addUserAdapter);
            // Items in the strip are normally checked, so a tap usually unchecks the contact and
            // updates the main list to match.
            addUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AccountContact item = (AccountContact)getAddUserAdapter().getItem(position);
                    if (item != null) {
                        if (isChecked(item.mobi_phone)) {
                            uncheckContact(item);
                        } else {
                            checkContact(item);
                        }

                        setCommentVisible(checkedContacts.isEmpty());
                    }

                    if (getSharedMemberAdapter() != null) {
                        getSharedMemberAdapter().setCheckedItems(checkedContacts);
                        postNotifySharedAdapter();
                    }

                }
            });
            // Any scroll state change on the strip turns off view pager scrolling so a sideways
            // drag on the strip doesn't change pages; onTouch turns it back on.
            addUserListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
                public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                    if (hostActivity != null) {
                        ((SharedListActivity)hostActivity).setViewPagerScroll(false);
                    }

                }
            });
            this.commentView = (TextView)rootView.findViewById(R.id.tv_check_layout_comment);
        }

        this.labelView = (TextView)rootView.findViewById(R.id.tv_label);
        this.sharedListView = (ListView)rootView.findViewById(R.id.lv_share_list);
        // Starts with no items until loading or search supplies them; it shares the
        // checkedContacts map.
        this.sharedMemberAdapter = new SharedMemberAdapter(this.getLifecycleActivity(), 0, (List)null, this.checkedContacts);
        this.sharedListView.setAdapter(this.sharedMemberAdapter);
        this.sharedListView.setOnItemClickListener(this);
        this.sharedListView.setOnTouchListener(this);
        View searchLayout = rootView.findViewById(R.id.ll_search_layout);
        if (searchLayout != null) {
            this.searchEdit = (EditText)searchLayout.findViewById(R.id.et_search);
            this.searchDeleteLayout = (FrameLayout)searchLayout.findViewById(R.id.btn_search_delete);
            // The search layout is expected to contain btn_search_delete, since the listener is
            // set without a null check.
            this.searchDeleteLayout.setOnClickListener(this);
            this.searchEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (searchDeleteLayout != null) {
                        // INVISIBLE keeps the button's space in the layout.
                        searchDeleteLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    }

                    // Each change starts its own background search; results are applied in the
                    // order the searches finish.
                    searchContacts(s.toString(), new Callbacks.Callback2() {
                        public void onDone(int resultType, final Object u) {
                            if (u != null) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (getSharedMemberAdapter() != null) {
                                            getSharedMemberAdapter().setItems((List)u);
                                            postNotifySharedAdapter();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            // setText fires the watcher, which hides the delete button and runs an unfiltered
            // search.
            this.setSearchText("");
        }

        rootView.setOnTouchListener(this);
        return rootView;
    }

    /**
     * Returns false so the touch still reaches normal list and view handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (this.hostActivity != null) {
            ((SharedListActivity)this.hostActivity).setViewPagerScroll(true);
        }

        return false;
    }

    public void setActivity(Activity activity) {
        this.hostActivity = (SharedListActivity)activity;
    }

    private Runnable notifyRunnable = new Runnable() {
        public void run() {
            if (getSharedMemberAdapter() != null) {
                getSharedMemberAdapter().notifyDataSetChanged();
            }

        }
    };

    /**
     * Clears the strip, the checked map and the main adapter's checked state; the map is cleared
     * only when the main adapter exists, and the comment view is not updated.
     */
    public void unCheckeds() {
        if (this.getAddUserAdapter() != null) {
            this.getAddUserAdapter().clear();
        }

        this.refreshAddUserAdapter();
        if (this.getSharedMemberAdapter() != null) {
            this.checkedContacts.clear();
            this.getSharedMemberAdapter().setCheckedItems(this.checkedContacts);
            this.postNotifySharedAdapter();
        }

    }

}
