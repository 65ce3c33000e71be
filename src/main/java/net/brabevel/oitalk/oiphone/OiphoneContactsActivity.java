/*
 * Shows the device phone book as an expandable list with one section per initial-sound key, led by
 * a favorites section, and lets the user search it, mark favorites and call a contact through the
 * group's call service. onResume drives loading: the cached phone book, or one read on the disk
 * executor, is split into contactsByKey and sectionKeys by buildSections, merged with favorites by
 * buildAllContacts, and pushed to the adapter on the UI thread by showContacts. A text change runs
 * searchContacts on a background thread, which replaces the sections with a single result section.
 * In mode 0 a call returns the chosen number to the calling screen through setResult, either
 * directly or after the waiting screen. In mode 1 the call is requested through the API, and
 * pollRunnable then polls the usage history until a call result appears and opens the end screen;
 * phone-state callbacks and screen results restart that polling.
 */
package net.brabevel.oitalk.oiphone;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OiCall;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.contact.model.Contact;
import net.brabevel.oitalk.contact.model.LocalContact;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.BaseDialogBuilder;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;
import net.brabevel.oitalk.organization.OrganizationInfoSlideActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

/**
 * Receives phone-state callbacks from TelephonyManagerHelper, registered in onCreate and released
 * in onDestroy. It handles clicks on the call menu and search delete buttons and passes any other
 * view id to the base activity's onClick.
 */
public class OiphoneContactsActivity extends BasePermissionActivityV2 implements TelephonyManagerHelper.OnPhoneStateListener, View.OnClickListener {
    public final static int MENUITEM_ID_SETTING = 0;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; request code
     * 900 is passed straight to the base activity instead.
     */
    private final static int REQUEST_CODE_WAITING = 1000;
    private final static int REQUEST_CODE_PROFILE = 1001;
    private static final int REQUEST_CODE_OICALL_END = 1002;

    /**
     * Always this activity. Anonymous listeners use it as their context, and showContacts checks
     * isFinishing on it before posting list updates.
     */
    private Activity hostActivity = this;

    /**
     * Section key and header text for favorites, loaded from resources in onCreate before initView
     * builds the first map. Because it is static, the value from the most recent onCreate is
     * shared by every instance.
     */
    private static String favoritesLabel = "";

    private ExpandableListView contactListView;
    private EditText searchEditText = null;
    private FrameLayout searchDeleteButton = null;
    private FrameLayout callMenuButton;

    /**
     * Touch slop in pixels from ViewConfiguration. A drag that ends at least this far from the
     * ACTION_DOWN point counts as scrolling.
     */
    private float touchSlop5;
    /**
     * Down position of the current gesture and whether it has already passed the slop. Each
     * ACTION_DOWN and each ACTION_UP resets the flag.
     */
    private float touchDownX;
    private float touchDownY;
    private boolean isScrolling;
    private Contact pendingContact = null;

    /**
     * Key order from the last PhoneBook.getSortedKeys call, refreshed on every buildSections.
     */
    private List<String> sortedKeys = null;
    /**
     * Sorted contacts per section key. loadContactsFromPhoneBook rebuilds it, and the background
     * search thread reads it, so a concurrent map is used. Under the favorites key it also holds
     * the merged, sorted favorites list stored by fillFavoriteMap.
     */
    private ConcurrentHashMap<String, List<Contact>> contactsByKey = new ConcurrentHashMap<>();
    /**
     * Ordered headers for normal browsing: the favorites label first when favorites exist, then
     * each phone book key that has contacts.
     */
    private List<String> sectionKeys = new ArrayList<>();
    /**
     * Headers used while searchKeyword is non-empty. searchContacts replaces it with one label
     * that carries the match count.
     */
    private List<String> searchSectionKeys = new ArrayList<>();

    private OiPhoneContactAdapter contactAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout;

    private String groupId = "";
    private String groupName = "";
    /**
     * Seconds of call time left for this user in the group, taken from the launching intent and
     * later from onGroupLoaded. It decides which dialog onCallButtonClicked shows.
     */
    private int remainingSeconds = 0;
    /**
     * Raw number of the contact whose call button was pressed last. In mode 0 it is handed back to
     * the caller when the waiting screen returns.
     */
    private String selectedPhoneNumber = "";
    private boolean enterMain = false;
    private List<LocalContact> favoriteContacts = new ArrayList<>();
    /**
     * Favorites grouped by initial-sound key, filled by fillFavoriteMap. buildAllContacts
     * concatenates these lists, in phone book key order, into the favorites section.
     */
    private ConcurrentHashMap<String, List<Contact>> favoriteContactsByKey = new ConcurrentHashMap<>();

    /**
     * Last text passed to searchContacts. A non-empty value makes the adapter use
     * searchSectionKeys and stops onResume from reloading over the search results.
     */
    private String searchKeyword = "";
    /**
     * Call mode read from DBManager. In mode 0 the number goes back to the calling screen; in mode
     * 1 the call goes through requestOicall and its result is polled. Any other value makes the
     * call button do nothing after the time checks.
     */
    private int oicallMode = 0;
    /**
     * Set on off-hook in mode 1 so that the next idle state starts polling the usage history.
     */
    private boolean waitingForCallEnd = false;
    /**
     * Transaction id of the call being tracked. It is cleared when polling finds a result, when
     * polling gives up, or when the request fails.
     */
    private String oicallTranId = "";
    private List<String> registeredPhoneNumbers = new ArrayList<>();
    private Receiver receiver = new Receiver();
    /**
     * Second registered phone number for the group, set in onCreate only when at least two numbers
     * are registered. It is passed to requestOicall.
     */
    private String virtualNumber = "";
    private String receiverPhoneE164 = "";
    private Group group = null;
    /**
     * Count of polls that came back without a call result for the current transaction; polling
     * stops when it reaches 20.
     */
    private int pollCount = 0;
    /**
     * Main-thread handler that runs pollRunnable. onDestroy sets it to null so that pending
     * callbacks stop rescheduling.
     */
    private Handler handler = new Handler();

    /**
     * Returns a new list holding the contacts of the given section, so the caller can change it
     * without touching contactsByKey. An unknown key gives an empty list.
     */
    private List<Contact> copyContactsForKey(String groupKey, boolean favorites) {
        List<Contact> copy = new ArrayList<>();
        if (contactsByKey.containsKey(groupKey)) {
            copy.addAll(contactsByKey.get(groupKey));
        }
        return copy;
    }

    /**
     * Passes the number and the SIM region code to DeviceUtil.getPhoneNumberE164. The result is
     * what receiver.phone_e164 and the waiting screens receive.
     */
    private String toE164(String phoneNum) {
        String simReginoCode = DeviceUtil.getSimRegionCode(this);
        String phoneE164 = DeviceUtil.getPhoneNumberE164(phoneNum, simReginoCode);

        return phoneE164;
    }

    /**
     * Unlike copyContactsForKey, returns the live list and inserts an empty one for an unknown
     * key, so calling it also adds entries to contactsByKey.
     */
    private List<Contact> getContactsForKey(String groupKey) {
        if (!contactsByKey.containsKey(groupKey)) {
            contactsByKey.put(groupKey, new ArrayList<Contact>());
        }
        return contactsByKey.get(groupKey);
    }

    /**
     * Empty input gives an empty key without calling PhoneBook.
     */
    private String getInitialOf(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        return PhoneBook.getInitialSound(keyword);
    }

    /**
     * Returns the header at the given position. When sectionKeys is null or the position is out of
     * range it returns an empty string; createEmptyMap relies on this to probe past the end.
     */
    private String getSectionKey(int position) {
        String s = "";
        try {
            if (sectionKeys != null) {
                s = sectionKeys.get(position);
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return s;
    }

    private List<String> getSectionKeys() {
        return sectionKeys;
    }


    private void reloadContacts(Callbacks.Callback0 callback) {
        loadContactsFromPhoneBook(callback);
    }

    // 즐겨찾기가 있는지 checking
    private boolean hasFavorites() {
        // Also reloads favoriteContacts from the database as a side effect.
        favoriteContacts = DBManager.getInstance().getOiphoneContactFavorite();
        return (favoriteContacts.size() > 0);
    }

    /**
     * Runs on the main thread after a background phone book load. A pid of -1 skips hideProgress.
     */
    private void finishLoading(int pid, Callbacks.Callback0 callback) {
        if (pid != -1) {
            hideProgress(pid);
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Runs on the disk executor. It loads the phone book and builds sections off the main thread,
     * then posts finishLoading so that the progress dialog is closed and the callback runs on the
     * main thread.
     */
    private void loadPhoneBookInBackground(final int pid, final Callbacks.Callback0 callback) {
        PhoneBook.loadPhoneBook(this, null);
        ConcurrentHashMap<String, ConcurrentHashMap<String, Contact>> phonbook = PhoneBook.getPhonBook();
        buildSections(phonbook);

        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> finishLoading(pid, callback));
    }

    /**
     * Builds a map with an empty list for each section header, so later code can call
     * cmap.get(key).addAll directly. Positions run from 0 through contactsByKey.size(), and
     * getSectionKey returns an empty string past the end of sectionKeys, which is skipped.
     * Example: sectionKeys [Favorites, A, B] with contactsByKey size 3 probes positions 0 to 3,
     * and position 3 gives an empty key.
     */
    private ConcurrentHashMap<String, List<Contact>> createEmptyMap() {
        ConcurrentHashMap<String, List<Contact>> cmap = new ConcurrentHashMap<>();
        // initialize map
        for (int pos = 0; pos <= contactsByKey.size(); pos++) {
            try {
                String key = getSectionKey(pos);
                if (!Utils.isEmpty(key)) {
                    cmap.put(key, new ArrayList<Contact>());
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return cmap;
    }

    /**
     * Produces the map shown when not searching. The favorites section receives the per-key
     * favorites lists in phone book key order, and every other key receives its own contacts.
     * Favorites are added only if createEmptyMap created the favorites key, that is, only when
     * buildSections saw favorites. Any exception is printed and the partly filled map is returned.
     */
    private ConcurrentHashMap<String, List<Contact>> buildAllContacts() {
        ConcurrentHashMap<String, List<Contact>> cmap = createEmptyMap();
        try {
            List<String> keys = PhoneBook.getSortedKeys();
            if (keys == null || keys.isEmpty()) {
                return cmap;
            }
            for (String key : keys) {
                List<Contact> list = getFavoriteContacts(key);
                if (!list.isEmpty() && cmap.containsKey(favoritesLabel)) {
                    cmap.get(favoritesLabel).addAll(list);
                }
            }

            for (String key : keys) {
                List<Contact> list = getContactsForKey(key);
                if (!list.isEmpty()) {
                    cmap.get(key).addAll(list);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cmap;
    }

    private void refreshList() {
        showContacts(buildAllContacts());
    }

    private void closeActivity(int which) {
        finish();
    }

    /**
     * Handles the group fetch started in onResume. On success, if the call feature is disabled for
     * this user, an alert naming the group is shown and the activity finishes when it is
     * dismissed; otherwise remainingSeconds takes the server value. A failure or a null result
     * leaves the state unchanged.
     */
    private void onGroupLoaded(int resultCode, Object obj) {
        if (resultCode == 0) {
            if (obj == null) {
                return;
            }
            Api.GroupInfo.Data data = ((Api.GroupInfo.Data) obj);
            OiCall oicall = data.group_user.oicall;
            if (!oicall.enabled) {
                Group group = data.group;
                String tip = getString(R.string.label_alert);
                String msg = String.format(getString(R.string.label_oicall_user_disable), group.name);
                ((MessageBox.Builder) MessageBox.with(this).setTitle(tip).setMessage(msg)
                        .setOnDismissListener(which -> closeActivity(which))).show();
            } else {
                remainingSeconds = oicall.remaining_sec;
            }
        }
    }

    /**
     * Dismiss handler of the call-time dialog. Only the positive button (-1) of the modal dialog
     * continues the call, using the same mode rules as onCallButtonClicked.
     */
    private void onConnectDialogResult(boolean isModal, Contact item, int which) {
        // -1: positive button
        if (which != -1 || !isModal) {
            return;
        }

        if (oicallMode == 0) {
            if (!PreferenceUtil.getInstance(this).getOiPhoneWationgDoNotDisplay()) {
                startWaitingActivity(item);
            } else {
                startOicallFor(item);
            }
        } else if (oicallMode == 1) {
            startOicallFor(item);
        }
    }

    /**
     * Handles the option list built by showContactOptionList. Position 0 adds or removes the
     * number as a favorite, toggling against the state read when the list was built, and shows a
     * toast. Positions 1 and 2 only resync, and any other position returns without reloading.
     */
    private void onContactOptionSelected(boolean isFavoritesContact, String diType, int p, Object o) {
        int msgId = R.string.toast_label_reg_oiphone_contact_favorite;
        switch (p) {
            case 0:
                if (!isFavoritesContact) {
                    // 등록
                    DBManager.getInstance().insertOiphoneContactFavorite(diType, false);
                } else {
                    // 삭제
                    DBManager.getInstance().deleteOiphoneContactFavorite(diType);
                    msgId = R.string.toast_label_unreg_oiphone_contact_favorite;
                }
                Toast.makeText(this, getString(msgId), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                return;
        }
        // Clears the search and reloads everything, so the favorites section reflects the change.
        syncAndReload();
    }

    /**
     * Reads favorites on a background thread and calls back from that thread, not from the main
     * thread.
     */
    private void loadFavoritesAsync(Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                favoriteContacts = DBManager.getInstance().getOiphoneContactFavorite();
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Must run before buildSections, because fillFavoriteMap sets favoriteContacts, and that list
     * decides whether the favorites header is added.
     */
    private void reloadFavoriteMap() {
        if (favoriteContactsByKey != null) {
            favoriteContactsByKey.clear();
        }
        List<LocalContact> alist = DBManager.getInstance().getOiphoneContactFavorite();
        fillFavoriteMap(favoriteContactsByKey, alist);
    }

    /**
     * Clears sections and contacts, rebuilds favorites, then fills sections from the cached phone
     * book. If the cache is empty, the load runs on the disk executor behind a progress dialog and
     * the callback later runs on the main thread. Otherwise all the work, including the callback,
     * runs before this method returns.
     */
    private void loadContactsFromPhoneBook(Callbacks.Callback0 callback) {
        sectionKeys.clear();
        contactsByKey.clear();
        reloadFavoriteMap();

        ConcurrentHashMap<String, ConcurrentHashMap<String, Contact>> phonbook = PhoneBook.getPhonBook();
        if (phonbook.isEmpty()) {
            final int pid = showProgress();
            AppExecutors.getInstance().getDiskIOExecutor().execute(() ->
                    loadPhoneBookInBackground(pid, callback));
        } else {
            buildSections(phonbook);
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    private void loadContactsForRefresh(Callbacks.Callback0 callback) {
        loadContactsFromPhoneBook(callback);
    }

    /**
     * Clearing the search text first fires afterTextChanged, which resets the search state. The
     * chain then reloads the phone book, syncs contacts with the server, rebuilds the local maps
     * and shows them, and each step starts only from the previous step's callback.
     */
    private void syncAndReload() {
        setSearchText("");
        loadPhoneBookAndSync(App.getAccountId(), new Callbacks.Callback0() {
            @Override
            public void onDone() {
                loadContactsWithCallback(new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        showContacts(buildAllContacts());
                    }
                });
            }
        });
    }

    private void loadContactsWithCallback(Callbacks.Callback0 callback) {
        loadContactsForRefresh(callback);
    }

    /**
     * 수신자에게 전화걸기 진행
     */
    private void startOicallFor(Contact item) {
        // In mode 1, sends the call request with the E.164 number and keeps the returned tran_id
        // for polling, showing a toast if the request fails. In any other mode, puts the raw
        // number, a direct-connect flag and the name on this activity's own intent, returns it as
        // RESULT_OK and ends the screen.
        receiver.name = item.name;
        receiverPhoneE164 = toE164(item.phone_num);
        receiver.phone_e164 = receiverPhoneE164;
        if (oicallMode == 1) {
            requestOicall(this, oicallMode, groupId, virtualNumber, receiver, false, new Callbacks.Callback2() {
                @Override
                public void onDone(int resultCode, Object item) {
                    if (resultCode == 0) {
                        OicallLog oicallLog = (OicallLog) item;
                        oicallTranId = oicallLog.tran_id;
                    } else {
                        showToast("fail");
                    }
                }
            });
        } else {
            getIntent().putExtra("oicall_receiver_phone_number", item.phone_num);
            getIntent().putExtra("oicall_direct_connect", true);
            getIntent().putExtra("receiver_name", item.name);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    private void setSearchDeleteVisible(boolean visible) {
        if (searchDeleteButton != null) {
            searchDeleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Groups favorites by the initial sound of their names and sorts each group. It also stores
     * all favorites combined and sorted again in contactsByKey under the favorites label. An empty
     * list adds nothing but still replaces favoriteContacts, so buildSections then adds no
     * favorites header.
     */
    private void fillFavoriteMap(ConcurrentHashMap<String, List<Contact>> favs, List<LocalContact> alist) {
        favoriteContacts = alist;
        if (favoriteContacts != null && !favoriteContacts.isEmpty()) {
            // fill favorites
            for (LocalContact item : favoriteContacts) {
                List<Contact> cList = findContacts(favs, PhoneBook.getInitialSound(item.name));
                cList.add(new Contact(item));
            }
            if (favs.isEmpty()) {
                return;
            }
            List<Contact> allFavorites = new ArrayList<>();
            for (String key : favs.keySet()) {
                if (!favs.containsKey(key)) {
                    continue;
                }
                List<Contact> cs = favs.get(key);
                if (cs != null && !cs.isEmpty()) {
                    PhoneBook.sort(cs);
                    allFavorites.addAll(cs);
                }
            }
            PhoneBook.sort(allFavorites);
            contactsByKey.put(favoritesLabel, allFavorites);
        }
    }

    /**
     * Replaces the action bar with a custom view holding a title and a back area. The second
     * setOnClickListener replaces the first, so a tap on back calls finish directly rather than
     * going through onClick.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View viewActionBar = inflater.inflate(R.layout.oicall_actionbar_custom, null);
        actionBar.setCustomView(viewActionBar);
        TextView text1 = (TextView) viewActionBar.findViewById(R.id.text1);
        LinearLayout action_back = (LinearLayout) viewActionBar.findViewById(R.id.action_back);

        action_back.setOnClickListener(this);
        text1.setText(getResources().getString(R.string.label_shared_contacts));

        // The view is set again with MATCH_PARENT params so that it spans the bar's width.
        actionBar.setCustomView(viewActionBar,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT)
        );

        action_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateAdapterItems(ConcurrentHashMap<String, List<Contact>> items) {
        if (getAdapter() != null) {
            getAdapter().setItems(items);
        }
    }

    /**
     * The touch handler only tracks scrolling so it can hide the keyboard. It returns false on
     * every path, so the list still scrolls and receives clicks. Example: with a slop of 8 px, a
     * move of 6 px right and 6 px down measures about 8.49 px and counts as scrolling.
     */
    private void setupListListeners(ExpandableListView list) {
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean stopLongClick = false;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        isScrolling = stopLongClick;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        {
                            float moveX = event.getX();
                            float moveY = event.getY();

                            float dx = moveX - touchDownX;
                            float dy = moveY - touchDownY;

                            if (!isScrolling) {
                                isScrolling = Math.sqrt(dx * dx + dy * dy) >= touchSlop5;
                            }

                            if (isScrolling) {
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.hideKeypad(hostActivity, view);
                                    }
                                });
                                stopLongClick = false;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        {
                            stopLongClick = false;
                            if (isScrolling) {
                                isScrolling = false;
                                stopLongClick = false;
                            }
                            view.performClick();
                            break;
                        }
                }
                return stopLongClick;
            }
        });

        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes header taps, so users cannot collapse or expand sections
                // themselves; expandMatchingGroups controls expansion.
                return true;
            }
        });

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Pull-to-refresh is enabled only when the first row is visible and its top edge is
            // not above the list, so an upward swipe inside the list scrolls instead of
            // refreshing. An empty list keeps itemTop at 0 and leaves refresh enabled.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int itemTop = 0;
                if (contactListView != null && contactListView.getChildCount() != 0) {
                    itemTop = contactListView.getChildAt(0).getTop();
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && itemTop >= 0);
                }
            }
        });
    }

    private void setSearchText(String value) {
        if (searchEditText != null) {
            searchEditText.setText(value);
        }
    }

    private void updateAdapterSections(List<String> items) {
        if (getAdapter() != null) {
            getAdapter().setSection(items);
        }
    }

    /**
     * The non-modal dialog has only a message and no dismiss handler, so no call follows it. The
     * modal dialog has OK and Cancel and passes the pressed button to onConnectDialogResult.
     */
    private void showCallTimeDialog(Contact item, String title, String msg, boolean isModal) {
        BaseDialogBuilder bb;
        if (!isModal) {
            bb = ((MessageBox.Builder) MessageBox.with(this).setTitle(title))
                    .setMessage(msg);
        } else {
            bb = ((MessageBox.Builder) MessageBox.with(this).setTitle(title).setMessage(msg)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)).setOnDismissListener(which -> onConnectDialogResult(isModal, item, which));
        }
        ((MessageBox.Builder) bb).show();
    }

    /**
     * Shows a single entry: the register string when the number is not yet a favorite, or the
     * unregister string when it is, taken from the first two items of the option array.
     */
    private void showContactOptionList(String diType, String diName) {
        String[] strItemKey = getResources().getStringArray(R.array.label_oiphone_contact_option);

        List<LBItem> items = new ArrayList<LBItem>();

        boolean isFavoriteContact = DBManager.getInstance().isExistOiphoneContactFavorite(diType, false);

        if (isFavoriteContact == false) {
            items.add(new LBItem(strItemKey[0]));
        } else {
            items.add(new LBItem(strItemKey[1]));
        }

        ((ListBox.Builder) ListBox.with(this, items).setTitle(diName)
                .setOnItemClickListener((p, o) -> onContactOptionSelected(isFavoriteContact, diType, p, o))).show();
    }

    /**
     * Works like startWaitingActivity but opens the inbound waiting screen and also passes the
     * virtual number.
     */
    private void startWaitingInboundActivity(Contact item, String virtualNumber) {
        // start waiting
        Intent i = new Intent(this, OicallWatingForConnectionInboundActivity.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", groupName);
        i.putExtra("recevier_phone_number", toE164(item.phone_num));
        i.putExtra("recevier_name", item.name);
        i.putExtra("available_time", formatCallTime(remainingSeconds));
        i.putExtra("enter_main", enterMain);
        i.putExtra("virtual_num", virtualNumber);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, REQUEST_CODE_WAITING);
    }

    /**
     * Checks the time left before calling. Example: 240 seconds (within 1 to 300) shows the
     * OK/Cancel dialog with formatCallTime(240), which gives minutes '4'. A value of 0 or below,
     * including the -1 default from onCreate, shows the no-time notice and stops. A value of 301
     * or more goes straight to the mode rules. An empty phone number does nothing.
     */
    private void onCallButtonClicked(Contact item) {
        if (item.phone_num.isEmpty()) {
            return;
        }

        int time = remainingSeconds;

        if (time > 0 && time <= 300) {
            String title = getString(R.string.label_oicall_call_time_title);
            String msg = String.format(getString(R.string.label_oicall_call_time_comment), formatCallTime(remainingSeconds));
            showCallTimeDialog(item, title, msg, true);
            return;
        } else if (time <= 0) {
            String title = getString(R.string.label_oicall_call_time_lack_title);
            String msg = getString(R.string.label_oicall_call_time_lack_comment);
            showCallTimeDialog(item, title, msg, false);
            return;
        }

        if (oicallMode == 0) {
            if (!PreferenceUtil.getInstance(this).getOiPhoneWationgDoNotDisplay()) {
                startWaitingActivity(item);
            } else {
                startOicallFor(item);
            }
        } else if (oicallMode == 1) {
            startOicallFor(item);
        }
    }

    /**
     * Same lazy creation as getContactsForKey, but for any map passed in.
     */
    public static List<Contact> findContacts(ConcurrentHashMap<String, List<Contact>> cmap, String key) {
        if (!cmap.containsKey(key)) {
            cmap.put(key, new ArrayList<>());
        }
        return cmap.get(key);
    }

    /**
     * Builds the end screen's intent from the group and the two summary strings. The receiver
     * number comes from receiverPhoneE164, which pollRunnable sets from the call log just before
     * calling this method.
     */
    private void startOicallEndActivity(String totalTime, String oicallTime, String receiverName, Group group) {
        Intent i = new Intent(this, OicallEndActivity.class);
        i.putExtra("group_id", group._id);
        i.putExtra("group_name", group.getName());
        i.putExtra("group_user_id", group.group_user_id);
        i.putExtra("recevier_phone_number", toE164(receiverPhoneE164));
        i.putExtra("recevier_name", receiverName);
        i.putExtra("available_time", totalTime);
        i.putExtra("total_call_time", oicallTime);
        i.putExtra("enter_path", "main");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, REQUEST_CODE_OICALL_END);
    }

    /**
     * Passes the E.164 number and the formatted remaining time to the waiting screen. Its result
     * comes back to onActivityResult under REQUEST_CODE_WAITING.
     */
    private void startWaitingActivity(Contact item) {
        Intent i = new Intent(this, OicallWatingForConnectionActivity.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", groupName);
        i.putExtra("recevier_phone_number", toE164(item.phone_num));
        i.putExtra("recevier_name", item.name);
        i.putExtra("available_time", formatCallTime(remainingSeconds));
        i.putExtra("enter_main", enterMain);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, REQUEST_CODE_WAITING);
    }

    private void startSettingsActivity(String groupId, String group_name) {
        Intent i = new Intent(this, OiPhoneSettingsActivity.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", group_name);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    /**
     * Wires the views, and swipe-to-refresh runs syncAndReload. buildAllContacts gives the adapter
     * its first map here, which holds no contacts yet because sectionKeys is still empty; onResume
     * fills it later.
     */
    private void initView() {
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (hostActivity != null) {
                    syncAndReload();
                } else {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        View searchLayout = findViewById(R.id.ll_search_layout);
        if (searchLayout != null) {
            searchEditText = (EditText) searchLayout.findViewById(R.id.et_search);
            searchDeleteButton = (FrameLayout) searchLayout.findViewById(R.id.btn_search_delete);
            searchDeleteButton.setOnClickListener(this);
            setSearchText("");

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field also clears the search headers.
                    setSearchDeleteVisible(s.length() > 0);
                    if(s.length() <= 0) {
                        searchSectionKeys.clear();
                    }
                    // Runs on every change, including the clear done by syncAndReload, and starts
                    // a new background search each time.
                    searchContacts(s.toString(), new Callbacks.Callback2() {
                        @Override
                        public void onDone(int resultCode, Object item) {
                            if (item != null) {
                                try {
                                    showContacts((ConcurrentHashMap<String, List<Contact>>) item);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }

        callMenuButton = (FrameLayout) findViewById(R.id.btn_call_menu);
        callMenuButton.setOnClickListener(this);

        contactListView = (ExpandableListView) findViewById(R.id.lv_contact_list);
        // Adapter callbacks: the call button records the number and runs onCallButtonClicked, a
        // row tap opens the profile, and the option button shows the favorite toggle.
        contactAdapter = new OiPhoneContactAdapter(hostActivity, null, buildAllContacts(), new OiPhoneContactAdapter.OnItemClickListener() {
            @Override
            public void oiCallConnect(Contact contact) {
                selectedPhoneNumber = contact.phone_num;
                onCallButtonClicked(contact);
            }

            @Override
            public void onSelectUser(Contact contact) {
                openProfile(contact.name, contact.phone_num);
            }

            @Override
            public void showContactOptionListPopup(Contact contact) {
                showContactOptionList(contact.phone_num, contact.name);
            }
        });
        contactListView.setAdapter(contactAdapter);

        setupListListeners(contactListView);
    }

    /**
     * Opens the phone screen with the group's id, user id, remaining seconds and shown_org policy,
     * then finishes this screen.
     */
    private void startPhoneActivity(Group group) {
        Intent i = new Intent(this, OitalkPhoneActivity.class);
        i.putExtra("group_id", group._id);
        i.putExtra("group_name", group.getName());
        i.putExtra("group_user_id", group.group_user._id);
        i.putExtra("group_user_remaining_sec", group.group_user.oicall.remaining_sec);
        i.putExtra("enter_main", true);
        i.putExtra("shown_org", String.valueOf(group.group_user.policy.shown_org));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Opens a profile only when the number is linked to an account that has an id; any other
     * number gets a toast instead.
     */
    private void openProfile(String name, String phone_num) {
        AccountContact contact;
        String accountId;

        contact = AccountContacts.getAccountContact(App.getAccountId(), phone_num);
        if (contact == null || TextUtils.isEmpty(contact.getAccountId())) {
            Toast.makeText(
                    this,
                    getString(R.string.label_not_exist_member_profile_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        accountId = contact.getAccountId();
        String phone_num_e164 = contact.getPhoneNumberE164();
        Intent intent = new Intent(hostActivity, ProfileActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", name);
        intent.putExtra("phone_num", phone_num);
        intent.putExtra("phone_num_e164", phone_num_e164);
        intent.putExtra("group_name", groupName);
        intent.putExtra("oicall_extra", true);
        intent.putExtra("oicall_contact", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_PROFILE);
    }

    /**
     * Splits the seconds into hours, minutes and seconds and picks a format by which parts are
     * non-zero. Examples: 3725 gives 1, 2, 5 with label_call_time_4; 3605 also uses label 4, with
     * minutes '0'; 3660 uses label 5; 7200 uses label 6 with '2'; 90 uses label 3 with 1 and 30;
     * 120 uses label 2; 45 uses label 1. Zero and negative input fall through to label 1 with '0'.
     */
    private String formatCallTime(int remainingSeconds) {
        String result = "";
        String strSimpleMin = "";
        String strSimpleSec = "";
        String strHours = "";
        String strMin = "";
        String strSec = "";

        int hours = (int) remainingSeconds / 3600;
        int remainder = (int) remainingSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;

        if( hours > 0 && seconds > 0 ) {
            strHours = Integer.toString( hours );
            strMin = Integer.toString( minutes );
            strSec = Integer.toString( seconds );
            result = String.format(getResources().getString(R.string.label_call_time_4), strHours, strMin, strSec);
        } else if( hours > 0 && minutes > 0 && seconds == 0 ) {
            strHours = Integer.toString( hours );
            strMin = Integer.toString( minutes );
            result = String.format(getResources().getString(R.string.label_call_time_5), strHours, strMin);
        } else if( hours > 0 && minutes == 0 && seconds == 0 ) {
            strHours = Integer.toString( hours );
            result = String.format(getResources().getString(R.string.label_call_time_6), strHours);
        } else if( hours == 0 && minutes > 0 && seconds > 0 ) {
            strMin = Integer.toString( minutes );
            strSec = Integer.toString( seconds );
            result = String.format(getResources().getString(R.string.label_call_time_3), strMin, strSec);
        } else if( hours == 0 && minutes == 0 && seconds > 0 ) {
            strSimpleSec = Integer.toString( seconds );
            result = String.format(getResources().getString(R.string.label_call_time_1), strSimpleSec);
        } else if( hours == 0 && minutes > 0 && seconds == 0 ) {
            strSimpleMin = Integer.toString( minutes );
            result = String.format(getResources().getString(R.string.label_call_time_2), strSimpleMin);
        } else {
            strSimpleSec = Integer.toString( 0 );
            result = String.format(getResources().getString(R.string.label_call_time_1), strSimpleSec);
        }

        return result;
    }

    /**
     * refresh view with contacts
     */
    private void showContacts(final ConcurrentHashMap<String, List<Contact>> items) {
        // Posts the update to the UI thread because search results arrive from a background
        // thread. Sections and items are set before expandMatchingGroups, which reads child counts
        // from the adapter, and the refresh spinner is stopped last. A finishing activity gets no
        // update.
        try {
            if (hostActivity != null && !hostActivity.isFinishing()) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapterSections(TextUtils.isEmpty(searchKeyword) ? getSectionKeys() : searchSectionKeys);
                        updateAdapterItems(items);
                        expandMatchingGroups();
                        notifyAdapter();
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends to sectionKeys and contactsByKey without clearing them, so callers clear both first,
     * as loadContactsFromPhoneBook does. Keys follow PhoneBook's sorted order, and keys missing
     * from the given phone book are skipped. The favorites header comes first only when
     * favoriteContacts is non-empty.
     */
    private void buildSections(ConcurrentHashMap<String, ConcurrentHashMap<String, Contact>> phbook) {
        sortedKeys = PhoneBook.getSortedKeys();
        if (favoriteContacts.size() > 0) {
            sectionKeys.add(favoritesLabel);
        }
        for (String key : sortedKeys) {
            if (!phbook.containsKey(key)) {
                continue;
            }
            List<Contact> cList = new ArrayList<>();
            sectionKeys.add(key);
            ConcurrentHashMap<String, Contact> cmap = phbook.get(key);
            for (Contact item : cmap.values()) {
                cList.add(item);
            }
            if (cList.size() > 1) {
                PhoneBook.sort(cList);
            }

            contactsByKey.put(key, cList);
        }
    }

    private void notifyAdapter() {
        ThreadUtil.notifyDataSetChangedSafety(this, getAdapter());
    }

    /**
     * Empties every map and header list held by the screen.
     */
    private void clearAllLists() {
        if (favoriteContactsByKey != null) {
            favoriteContactsByKey.clear();
        }
        if (contactsByKey != null) {
            contactsByKey.clear();
        }
        if (sectionKeys != null) {
            sectionKeys.clear();
        }
        if (searchSectionKeys != null) {
            searchSectionKeys.clear();
        }
        if (sortedKeys != null) {
            sortedKeys.clear();
        }
    }

    private void fetchGroup(String groupId, final Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroup(groupId, true, callback);
    }

    /**
     * Adapts the three-argument API callback to two arguments, dropping the second result object.
     */
    private void requestOicallUsage(String groupId, String oicallTranId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().requestOiCallUsageHistory(groupId, oicallTranId, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object item, Object item2) {
                if (callback != null) {
                    callback.onDone(resultCode, item);
                }
            }
        });
    }

    /**
     * Matches the keyword against the names and phone numbers of every contact in the full display
     * map, favorites included. A keyword starting with an English letter is tried in lower and
     * upper case. Each phone number is added at most once across all sections, so a favorite that
     * also sits under its own key appears only once. Matches go into their own sections and into
     * the flat flist.
     */
    private void searchContacts(final String keyword, final Callbacks.Callback2 callback) {
        final ConcurrentHashMap<String, List<Contact>> cmap = createEmptyMap();

        // Set before the background work starts, so showContacts and onResume see the new keyword
        // at once.
        searchKeyword = keyword;
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            List<Contact> flist = new ArrayList<>();

            @Override
            public void run() {
                if (TextUtils.isEmpty(keyword)) {
                    cmap.putAll(buildAllContacts());
                } else {
                    String key = getInitialOf(keyword);
                    Map<String, Object> sMap = new HashMap<>();
                    // buildSearchMap returns the full display map, so the initial-sound key does
                    // not narrow the candidates.
                    ConcurrentHashMap<String, List<Contact>> _cmap = buildSearchMap(key);
                    List<String> keys = getSectionKeys();
                    final String lowerKeyword = keyword.toLowerCase();
                    final String upperKeyword = keyword.toUpperCase();
                    for (int i = 0; i < keys.size(); i++) {
                        try {
                            String k = keys.get(i);
                            if (!_cmap.containsKey(k)) {
                                continue;
                            }
                            int len = _cmap.get(k).size();
                            for (int n = 0; n < len; n++) {
                                Contact item = _cmap.get(k).get(n);
                                if (SoundSearcher.isEng(keyword.charAt(0))) {
                                    if (SoundSearcher.matchString(item.name, lowerKeyword) && !sMap.containsKey(item.phone_num)) {
                                        sMap.put(item.phone_num, item._id);
                                        cmap.get(k).add(item);
                                        flist.add(item);
                                    }
                                    if (SoundSearcher.matchString(item.name, upperKeyword) && !sMap.containsKey(item.phone_num)) {
                                        sMap.put(item.phone_num, item._id);
                                        cmap.get(k).add(item);
                                        flist.add(item);
                                    }
                                } else {
                                    if (SoundSearcher.matchString(item.name, keyword) && !sMap.containsKey(item.phone_num)) {
                                        sMap.put(item.phone_num, item._id);
                                        cmap.get(k).add(item);
                                        flist.add(item);
                                    }
                                }
                                if (SoundSearcher.matchString(item.phone_num, keyword) && !sMap.containsKey(item.phone_num)) {
                                    sMap.put(item.phone_num, item._id);
                                    cmap.get(k).add(item);
                                    flist.add(item);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Runs for any non-empty keyword, even with zero matches, so the list then shows a
                // header with a count of 0. flist, keyed by that label, becomes the only search
                // header.
                if (flist.size() >= 0 &&
                        !TextUtils.isEmpty(keyword)) {
                    List<String> newSearchKeys = new ArrayList<>();
                    newSearchKeys.add(String.format(getString(R.string.label_search_list), Integer.toString(flist.size())));
                    searchSectionKeys = newSearchKeys;
                    cmap.put(String.format(getString(R.string.label_search_list), Integer.toString(flist.size())), flist);
                }
                if (callback != null) {
                    callback.onDone(Callbacks.SUCCESS, cmap);
                }
            }
        });
    }

    private void showErrorBox(String message) {
        String tip = getString(R.string.alert_warning);
        showMessageBox(tip, message);
    }

    /**
     * Both steps run off the main thread, and the callback runs whatever result codes they report.
     */
    private void loadPhoneBookAndSync(String accountId, final Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                App.getInstance().loadPhonBook(accountId, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int resultCode) {
                        ApiManager.getInstance().doSyncContacts(false, new Callbacks.Callback3() {
                            @Override
                            public void onDone(int resultCode, Object item, Object item2) {
                                if (callback != null) {
                                    callback.onDone();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Syncs with the server alone, without reloading the phone book first, and ignores the result.
     */
    private void syncContacts(final Callbacks.Callback0 callback) {
        ApiManager.getInstance().doSyncContacts(false, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object o, Object o2) {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Collapses each header and then re-expands only those that have children, so headers with no
     * contacts stay collapsed. The count matches the headers that showContacts gave to the
     * adapter.
     */
    private void expandMatchingGroups() {
        int groupCount = TextUtils.isEmpty(searchKeyword) ? getSectionKeys().size() : searchSectionKeys.size();
        for (int k = 0; k < groupCount; k++) {
            try {
                if (contactListView.isGroupExpanded(k)) {
                    contactListView.collapseGroup(k);
                }
                if (getAdapter().getChildrenCount(k) > 0) {
                    contactListView.expandGroup(k);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The sound argument is not read; the result is buildAllContacts laid over a map of empty
     * section lists.
     */
    private ConcurrentHashMap<String, List<Contact>> buildSearchMap(String sound) {
        ConcurrentHashMap<String, List<Contact>> cmap = createEmptyMap();
        cmap.putAll(buildAllContacts());
        return cmap;
    }

    private OiPhoneContactAdapter getAdapter() {
        return contactAdapter;
    }

    /**
     * Live per-key favorites list, created empty on first access; buildAllContacts reads it for
     * every phone book key.
     */
    public List<Contact> getFavoriteContacts(String groupKey) {
        if (!favoriteContactsByKey.containsKey(groupKey)) {
            favoriteContactsByKey.put(groupKey, new ArrayList<Contact>());
        }
        return favoriteContactsByKey.get(groupKey);
    }

    /**
     * On a waiting result in mode 0, the transaction id and number are stored in static fields of
     * OrganizationInfoSlideActivity and returned on this activity's intent, and the screen
     * finishes. In any other mode, polling starts with the returned id. A RESULT_OK from the end
     * screen restarts polling only when it carries a non-empty id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 900 is handled by the base activity
        if (requestCode == 900) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_WAITING:
                String tranId = "";

                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        tranId = getIntentStr(data, "oicall_tran_id");
                    }
                    if (oicallMode == 0) {
                        OrganizationInfoSlideActivity.mOicallTranId = tranId;
                        OrganizationInfoSlideActivity.mReceiverPhonenumber = selectedPhoneNumber;

                        getIntent().putExtra("oicall_tran_id", tranId);
                        getIntent().putExtra("oicall_receiver_phone_number", selectedPhoneNumber);
                        getIntent().putExtra("oicall_connect", true);
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    } else {
                        if (data == null) {
                            return;
                        }
                        oicallTranId = getIntentStr(data, "oicall_tran_id");
                        if (handler == null) {
                            return;
                        }
                        handler.post(pollRunnable);
                    }
                }
                break;
            case REQUEST_CODE_PROFILE:
                break;
            case REQUEST_CODE_OICALL_END:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    oicallTranId = getIntentStr(data, "oicall_tran_id");
                    if (handler == null || TextUtils.isEmpty(oicallTranId)) {
                        return;
                    }
                    handler.post(pollRunnable);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the call's usage history. A log with a call result ends polling and opens the end
     * screen with the formatted remaining time and talk time. With no result yet, it retries after
     * one second; pollCount counts these misses, so polling stops at the 20th miss, after at most
     * 20 requests. A failed request clears the id without retrying.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                // Removing pending copies first keeps a single poll chain when several triggers
                // post it.
                handler.removeCallbacks(pollRunnable);
            }

            requestOicallUsage(groupId, oicallTranId, new Callbacks.Callback2() {
                @Override
                public void onDone(int resultCode, Object item) {
                    if (resultCode == 0) {
                        Api.oiCallLogSub.Data data = (Api.oiCallLogSub.Data) item;
                        if (data.oicall_log != null && data.oicall_log.call_result != null) {
                            oicallTranId = "";
                            pollCount = 0;
                            String availableTime = formatCallTime(data.oicall_remaining_sec);
                            String totalCallTime = formatCallTime(data.oicall_log.view_time_sec);
                            receiverPhoneE164 = data.oicall_log.receiver.phone_e164;
                            startOicallEndActivity(availableTime, totalCallTime, data.oicall_log.receiver.name, group);
                        } else {
                            if (handler != null) {
                                pollCount++;
                                if (pollCount < 20) {
                                    handler.postDelayed(pollRunnable, 1000);
                                } else {
                                    oicallTranId = "";
                                    pollCount = 0;
                                }
                            }
                        }
                    } else {
                        oicallTranId = "";
                    }
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * After off-hook in mode 1, a return to idle while this screen is on top starts polling after
     * 100 ms. An idle state without that flag is ignored.
     */
    @Override
    public void onCallStateIdle() {
        boolean isTop = SysUtil.isTopActivityActived(this, getPackageName() + ".oiphone.OiphoneContactsActivity");
        if (waitingForCallEnd && isTop) {
            waitingForCallEnd = false;
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 100);
            }
        }
    }

    @Override
    public void onCallStateOffHook() {
        if (oicallMode == 1) {
            waitingForCallEnd = true;
        }
    }

    @Override
    public void onCallStateRunning() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_menu: {
                // group comes from GroupDB in onCreate, and startPhoneActivity also finishes this
                // screen.
                startPhoneActivity(group);
                break;
            }
            case R.id.btn_search_delete: {
                setSearchText("");
                break;
            }
            default:
                super.onClick(v);
        }
    }

    /*
     * ---------------------------------------------------------------------
     * life cycles
     * ---------------------------------------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the inflated layout.
        setTheme(R.style.DefaultTheme_OitalkContactInfo);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiphone_contact_layout);

        groupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        // total_time is used when non-zero. Otherwise the value falls back to
        // group_user_remaining_sec, whose default of -1 makes a missing value count as no time
        // left in onCallButtonClicked.
        remainingSeconds = getIntent().getIntExtra("total_time", 0);
        if (remainingSeconds == 0) {
            remainingSeconds = getIntent().getIntExtra("group_user_remaining_sec", -1);
        }
        enterMain = getIntent().getBooleanExtra("enter_main", false);
        oicallMode = DBManager.getInstance().getOicallMode();
        group = GroupDB.getInstance().get(groupId);

        registeredPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
        if (registeredPhoneNumbers != null && registeredPhoneNumbers.size() > 1) {
            virtualNumber = registeredPhoneNumbers.get(1);
        }

        // Must be set before initView, whose first buildAllContacts and the later section building
        // use this key.
        favoritesLabel = getString(R.string.label_favorites_oiphone);
        ViewConfiguration configuration = ViewConfiguration.get(hostActivity);
        touchSlop5 = configuration.getScaledTouchSlop();
        initView();
        TelephonyManagerHelper.init(this, this);
        TelephonyManagerHelper.onResume(this);
    }

    @Override
    public void onDestroy() {
        // Stops the spinner and the polling. handler becomes null, and pollRunnable and
        // onCallStateIdle check it before posting, so late API callbacks do not restart polling.
        // The screen name is then recorded as the last display for the group.
        super.onDestroy();

        try {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler = null;
        }

        TelephonyManagerHelper.uninit(this);
        OicallDB.getInstance().insertLastDisplay(groupId, "OiphoneContactsActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_shared_contacts), "");
        // Reloads only when not searching, so search results survive a return from the profile or
        // waiting screens. The group is fetched on every resume to refresh the remaining time and
        // the enabled flag.
        if (TextUtils.isEmpty(searchKeyword)) {
            loadContactsWithCallback(() -> refreshList());
        }
        fetchGroup(groupId, (resultCode, item) -> onGroupLoaded(resultCode, item));
    }
}
