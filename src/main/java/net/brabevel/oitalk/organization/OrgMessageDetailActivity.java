/*
 * Shows one organization board message for a group, whose ids come either from a push payload
 * bundle or from plain intent extras. Each resume reloads it: if the cached group matches groupId,
 * messages are read straight from the local database; otherwise the group is first opened through
 * the API with a progress indicator, and GroupOpenCallback carries on. Loading always goes to the
 * DB first in loadMessagesFromDb, then RefreshCallback syncs the single message from the server
 * through doRefresh, and RefreshDoneCallback reports a 0, 1 or -1 code and marks the message read.
 * The messages map is filled from a background runnable and read by the UI, so every access to it
 * goes through synchronized methods.
 */
package net.brabevel.oitalk.organization;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.imageviewer.ImageDetailViewerActivity;
import net.brabevel.oitalk.organization.adapter.OrganizationMessageDetailAdapter;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class OrgMessageDetailActivity extends BasePermissionActivity {

    /**
     * Callback result codes used across these classes; inside this class they shadow the inherited
     * Activity constants, so RESULT_OK here is 0. RESULT_CHANGED (1) is the literal
     * DeletedNoticeRunnable tests for.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_CHANGED = 1;
    private static final int RESULT_ERROR = -1;

    private RecyclerView recyclerView;
    private OrganizationMessageDetailAdapter adapter;

    /**
     * Package-private so GroupOpenCallback can store the group returned by the open request; it is
     * null until loadGroup finds the group locally or an open succeeds.
     */
    Group group = null;

    private String groupId = "";
    private String messageId = "";
    private String boardId = "";

    private boolean fromPayload = false;
    /**
     * Current messages keyed by message _id, so a reload or sync replaces an entry rather than
     * duplicating it. It is touched only through synchronized helpers because the DB load fills it
     * from the runnable given to ThreadUtil.runOnBackgroundThread.
     */
    private Map<String, Message> messages = new HashMap<>();
    private String profileTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        int themeResId = R.style.DefaultTheme;
        if (isB2C(getIntent())) {
            themeResId = R.style.DefaultTheme;
        } else {
            themeResId = R.style.DefaultTheme_B2B;
        }
        setTheme(themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // Extras are read first because loadGroup and the click listeners use groupId; here the
        // group is only looked up locally, and the network open and message load happen in
        // onResume.
        readIntentExtras(getIntent());
        initView();
        loadGroup(groupId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The reused instance gets new ids here, and the onResume that follows reloads the
        // messages for them.
        super.onNewIntent(intent);
        readIntentExtras(intent);
        loadGroup(groupId);
    }

    @Override
    public void onBackPressed() {
        // Back and the action bar home button both go through onFinish, so a screen opened from a
        // push can jump to the group instead of just closing.
        onFinish();
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        onFinish();
    }


    @Override
    public void initActionBar() {

    }

    /**
     * Used for titles and the deleted-user message; gives an empty string while no group is
     * loaded.
     */
    public String getTitleName() {

        if (group != null) {
            return group.name;
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getTitleName(), "");

        // The ids are copied into finals for the async callbacks below, which then keep this
        // resume's values even if onNewIntent replaces the fields.
        final String groupId = this.groupId;
        final String messageId = this.messageId;
        final String boardId = this.boardId;

        // 동일 그룹인 경우..
        if (group != null && group._id.equals(groupId)) {
            // The cached group already matches, so the open request is skipped and no progress is
            // shown. This inline callback mirrors MessageLoadCallback and DeletedNoticeRunnable,
            // and also reloads group users from the DB and redraws once they are in.
            loadMessages(groupId, boardId, messageId, new Callbacks.Callback2() {
                @Override
                public void onDone(int _result, Object _data) {
                    if (_result == RESULT_OK) {
                        // _data is the Integer code from doRefresh; with RESULT_OK it is only
                        // RESULT_OK or RESULT_CHANGED.
                        final int resultValue = (int) _data;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getAdapter() != null) {
                                    // setItems and the notify both run on the UI thread.
                                    getAdapter().setItems(getItems());
                                }
                                notifyAdapter();
                                // RESULT_CHANGED means the server copy was deleted or not
                                // returned, so the user is told and the screen closes when the
                                // dialog is dismissed.
                                if (resultValue == RESULT_CHANGED) {
                                    showMessageThen(getString(R.string.err_msg_deleted_notice), new Callbacks.Callback0() {
                                        @Override
                                        public void onDone() {
                                            onFinish();
                                        }
                                    });
                                }
                            }
                        });
                        // 그룹유저를 로드하자...
                        GroupUserManager.loadGroupUsersFromDB(groupId, new Callbacks.Callback0() {
                            @Override
                            public void onDone() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyAdapter();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            // open group for messages..
            int progress = showProgress();
            // The progress id travels inside GroupOpenCallback so it can be hidden either when the
            // open fails or when the messages finish loading.
            openGroup(groupId, new GroupOpenCallback(this, groupId, boardId, messageId, progress));
        }
        // The notification is only cleared while the app is not reported as backgrounded.
        if (!App.isAppBackground()) {
            cancelNotification();
        }
    }

    protected void showErrorBox(String errorMessage) {
        MessageBox.showMessage(this, getString(R.string.alert_warning), errorMessage);
        MessageBox.setButtonNegativeText(R.string.action_check);
    }

    private void openGroup(String groupId, final Callbacks.Callback2 _doneCallback) {
        // The group's stored sync date is reused for several arguments of groupOpen.
        String dt = DBManager.getInstance().getGroupPartySyncDate(groupId, "", "sync_dt");

        ApiClient.getInstance().groupOpen(groupId, dt, dt, dt, "", dt, "", new Callbacks.Callback3() {
            @Override
            public void onDone(int _result, Object _data, Object _data1) {
                // On success the group users are loaded from the DB before the caller sees the
                // group, so later profile and deleted-user checks can use them. On failure the
                // caller gets null, and GroupOpenCallback then hides the progress.
                if (_result == RESULT_OK && _data != null) {
                    final Group group = ((Api.GroupOpenInfos.Data) _data).group;
                    GroupUserManager.loadGroupUsersFromDB(group._id, new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            if (_doneCallback != null) {
                                _doneCallback.onDone(_result, group);
                            }
                        }
                    });

                } else {
                    if (_doneCallback != null) {
                        _doneCallback.onDone(_result, null);
                    }
                }
            }
        });
    }

    /**
     * Replaces group with the locally stored one for groupId, which may be null when GroupDB has
     * no entry; onResume then takes the network open path.
     */
    private void loadGroup(String groupId) {
        if (group != null) {
            group = null;
        }
        Group loaded = GroupDB.getInstance().get(groupId);

        group = loaded;
    }

    /**
     * A "payload" bundle wins over the plain extras: its notice id becomes boardId and its ref id
     * becomes messageId. fromPayload records which source was used so that onFinish can open the
     * group instead of just finishing.
     */
    private void readIntentExtras(Intent intent) {

        Bundle bundle = intent.getBundleExtra("payload");
        boolean from_payload = false;
        if (bundle != null) {
            from_payload = true;
            Payload payload = new Payload(bundle);
            this.groupId = payload.getGroupId();
            this.boardId = payload.getNoticeId();
            this.messageId = payload.getRefId();
        } else {
            this.groupId = getIntentStr(intent, "group_id");
            this.boardId = getIntentStr(intent, "board_id");
            this.messageId = getIntentStr(intent, "message_id");
        }
        this.fromPayload = from_payload;
    }

    /**
     * True only for non-B2C groups that exist locally, have ui settings and enable profiles; this
     * decides which profile activity startProfileActivity opens.
     */
    private boolean hasProfileUi(String groupId) {
        Group group = GroupDB.getInstance().get(groupId);

        if (!Group.isB2C(groupId) && group != null && group.ui != null) {
            return group.ui.isUseProfile() && true;
        } else {
            return false;
        }
    }

    /**
     * The click listener does nothing; doneCallback runs from the dismiss listener, which is how a
     * deleted notice leads to onFinish.
     */
    final void showMessageThen(String msg, final Callbacks.Callback0 doneCallback) {
        MessageBox.showMessage(this, msg, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {
            }

            @Override
            public void onClick(int which, int position) {
            }
        });
        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    private void cancelNotification() {
        NotificationUtil.cancel(this, 1);
    }

    /**
     * Keeps only image files that have a thumbnail URL and are not videos; the three lists are
     * filled together, so index i refers to the same file in each.
     */
    private void showImages(List<_File> files, String fileName) {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> urls_thumb = new ArrayList<>();
        ArrayList<_File> _files = new ArrayList<>();
        for (_File item : files) {
            if (FileUtil.isImageFile(item.name) && !TextUtils.isEmpty(item.thumb_url) && !FileUtil.isVideoFile(item.name)) {
                images.add(item.url);
                urls_thumb.add(item.thumb_url);
                _files.add(item);
            }
        }
        Intent intent = new Intent(this, ImageDetailViewerActivity.class);
        intent.putExtra("title", getString(R.string.label_picture));
        intent.putExtra("fileName", fileName);
        intent.putStringArrayListExtra("images", images);
        intent.putStringArrayListExtra("thumb_urls", urls_thumb);
        intent.putExtra("files", _files);
        startActivity(intent);
    }

    public boolean isDeletedUser(String accountId) {
        return GroupUserManager.isDeleted(accountId);
    }

    /**
     * Synchronized on the activity, like every other method that touches messages.
     */
    private synchronized void clearData() {
        if (messages != null && !messages.isEmpty()) {
            messages.clear();
        }
    }

    /**
     * Null items are ignored; an existing entry with the same _id is overwritten, so the later
     * copy wins.
     */
    private synchronized void putMessage(Message item) {
        if (item == null) {
            return;
        }
        messages.put(item._id, item);
    }

    /**
     * Applies the batch in list order: a deleted item removes its id, and any other item is
     * upserted. For example, [A, A(deleted)] leaves no A, while [A(deleted), A] keeps A.
     */
    private synchronized void applyMessages(List<Message> items) {
        for (Message item : items) {
            if (item.deleted) {
                messages.remove(item._id);
            } else {
                putMessage(item);
            }
        }
    }

    final OrganizationMessageDetailAdapter getAdapter() {
        return adapter;
    }

    /**
     * The work runs in the runnable given to ThreadUtil.runOnBackgroundThread. It empties the map,
     * reloads the messages for messageId from the DB, then calls doneCallback from that same
     * runnable, so callers must post any UI work themselves.
     */
    private void loadMessagesFromDb(final String groupId, final String messageId, final Callbacks.Callback0 doneCallback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                OrgMessageDetailActivity.this.clearData();
                List<Message> temp_messages = DBManager.getInstance().getMessages(groupId, null, messageId, false);
                OrgMessageDetailActivity.this.applyMessages(temp_messages);
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    /**
     * Two-stage load: first the local DB, then RefreshCallback asks the server for the single
     * message. doneCallback finally receives (0, 0) when the message is current, (0, 1) when it
     * was deleted or not returned, or (code, -1) when the sync failed, and the message is marked
     * read after that.
     */
    final void loadMessages(final String groupId, final String boardId, final String messageId, final Callbacks.Callback2 doneCallback) {
        // local 데이터를 사용한다.
        loadMessagesFromDb(groupId, messageId, new RefreshCallback(this, messageId, doneCallback, groupId, boardId));
    }

    /**
     * Turns the sync result into a code for callback. A live message is stored, and its creators
     * missing from the group users are fetched; a deleted or null message is reported as
     * RESULT_CHANGED without changing the map.
     */
    public void doRefresh(String messageId, final Callbacks.Callback2 callback) {
        syncMessageById(messageId, new Callbacks.Callback2() {
            @Override
            public void onDone(int _result, Object _data) {
                if (_result == RESULT_OK) {
                    Message message = (Message) _data;
                    if (message != null) {
                        if (message.deleted) {
                            if (callback != null) {
                                callback.onDone(RESULT_OK, RESULT_CHANGED);
                            }
                        } else {
                            putMessage(message);
                            refreshGroupUsers();
                            if (callback != null) {
                                callback.onDone(RESULT_OK, RESULT_OK);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onDone(RESULT_OK, RESULT_CHANGED);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onDone(_result, RESULT_ERROR);
                    }
                }
            }
        });
    }

    /**
     * When any creator of the current items is missing from the local group users, those users are
     * fetched and the list is redrawn on success; failures change nothing.
     */
    private void refreshGroupUsers() {
        List<String> creatorIds = findMissingCreatorIds();
        if (!creatorIds.isEmpty()) {
            fetchGroupUsers(groupId, creatorIds, new Callbacks.Callback2() {
                @Override
                public void onDone(int _result, Object _data) {
                    if (_result == RESULT_OK) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getAdapter() != null) {
                                    getAdapter().setItems(getItems());
                                    notifyAdapter();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Passes the server's data through unchanged in both branches, and _data1 is dropped.
     */
    private void syncMessageById(String messageId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().syncMessage(messageId, new Callbacks.Callback3() {
            @Override
            public void onDone(int _result, Object _data, Object _data1) {
                if (_result == RESULT_OK) {
                    if (callback != null) {
                        callback.onDone(RESULT_OK, _data);
                    }
                } else {
                    if (callback != null) {
                        callback.onDone(_result, _data);
                    }
                }
            }
        });
    }

    /**
     * Collects distinct creator ids that are absent from the DB's group users, with the map
     * removing duplicates. For example, creators A, A, B with only A known give [B].
     */
    private List<String> findMissingCreatorIds() {
        Map<String, String> ids = new HashMap<>();
        List<Message> temp_messages = new ArrayList<>();
        temp_messages.addAll(getItems());
        Map<String, GroupUser> group_users = DBManager.getInstance().getGroupUserDatas(groupId);
        for (Message item : temp_messages) {
            if (!group_users.containsKey(item.creator_id)) {
                ids.put(item.creator_id, item.creator_id);
            }
        }
        List<String> t = new ArrayList<>();
        t.addAll(ids.values());
        return t;
    }

    /**
     * An empty or null id list reports success at once without a request; the callback only ever
     * receives the result code, never data.
     */
    private void fetchGroupUsers(String groupId, List<String> uids, final Callbacks.Callback2 doneCallback) {
        if (uids == null || uids.isEmpty()) {
            if (doneCallback != null) {
                doneCallback.onDone(RESULT_OK, null);
            }
            return;
        }
        ApiClient.getInstance().getGroupUsers(groupId, uids, new Callbacks.Callback3() {
            @Override
            public void onDone(int _result, Object _data, Object _data1) {
                if (doneCallback != null) {
                    doneCallback.onDone(_result, null);
                }
            }
        });
    }

    /**
     * Does nothing before initView has created the adapter.
     */
    final void notifyAdapter() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The adapter starts from getItems(), which is still empty here because loading only begins in
     * onResume; later loads replace its items through setItems.
     */
    private void initView() {
        View app_bar_layout = findViewById(R.id.v_app_bar);
        initAppBar(app_bar_layout);
        recyclerView = findViewById(R.id.rv_list);
        adapter = new OrganizationMessageDetailAdapter(this, getItems(), new OrganizationMessageDetailAdapter.OnMessageItemClickListener() {
            @Override
            public void showProfile(String accountId) {
                // A deleted member gets a notice dialog instead of a profile screen.
                if (!isDeletedUser(accountId)) {
                    startProfileActivity(groupId, accountId, profileTitle);
                } else {
                    showDeletedUserDlg();
                }
            }

            @Override
            public void onClickOptionMenu() {
                showOptionListDialog();
            }

            @Override
            public void showImage(List<_File> files, String fileName) {
                showImages(files, fileName);
            }

            @Override
            public void onDownloadFile(_File item) {

            }

        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Both read flags are written to the DB on a background runnable; RefreshDoneCallback passes
     * an empty noticeId.
     */
    final void markRead(final String groupId, final String noticeId, final String boardId, final String messageId) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().updateMessageRead(messageId, true);
                DBManager.getInstance().updateNoticeRead(groupId, noticeId, boardId, true);
            }
        });
    }

    /**
     * Returns a new list so that callers and the adapter never iterate the live map; its order
     * follows HashMap iteration, not message time.
     */
    final synchronized List<Message> getItems() {
        List<Message> items = new ArrayList<>();
        if (messages != null) {
            items.addAll(messages.values());
        }
        return items;
    }

    public void showOptionListDialog() {
        // A negative id from getOptionMenuItemResId, which subclasses can override, suppresses the
        // menu.
        if (getOptionMenuItemResId() < 0) {
            return;
        }
        ListDlg.show(this, getString(R.string.choice_works), getOptionMenuItemResId());
        ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
            @Override
            public void onItemClick(int _position) {

            }
        });
    }

    public int getOptionMenuItemResId() {
        return R.array.detail_option_list;
    }

    /**
     * When launched from a push, this opens the group's main or consent screen before finishing.
     * If group is null or anything else throws, the stack trace is printed and the activity simply
     * finishes.
     */
    public void onFinish() {
        // PUSH 의 경우 바로 해당 그룹/업무로 이동...
        if (fromPayload) {
            try {
                openGroupMain(groupId, group.name, group.creator_id, group.agree, group.group_user_id);
                finish();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * agree "yes" opens GroupMainActivity, "no" opens nothing, and any other value opens
     * InformationProvidedConsent. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
     * target in the task instead of stacking a new one.
     */
    private void openGroupMain(String group_id, String group_name, String creator_id, String agree, String groupUserId) {
        Intent intent = null;
        if (agree.equals("yes")) { // 동의상태이면 메인...
            intent = new Intent(this, GroupMainActivity.class);
        } else if (agree.equals("no")) { // 미동의인 경우...
            return;
        } else {
            intent = new Intent(this, InformationProvidedConsent.class);
        }
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", group_name);
        intent.putExtra("group_creator_id", creator_id);
        intent.putExtra("group_user_id", groupUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The group name fills the placeholder in msg_group_user_deleted.
     */
    public void showDeletedUserDlg() {
        String msg = String.format(getString(R.string.msg_group_user_deleted), getTitleName());
        MessageBox.showMessage(this, msg);
    }

    /**
     * Decrements the stored badge count without going below zero and shows the same count on the
     * launcher icon; for example, 3 becomes 2 and 0 stays 0.
     */
    private void onUpdateAppBadge() {
        Integer badgeCount = PreferenceUtil.getInstance(this).getAppBadgeCount();
        int count = (badgeCount - 1 < 0) ? 0 : badgeCount - 1;
        PreferenceUtil.getInstance(this).setAppBadgeCount(count);
        AppIconBadge.setBadge(this, count);
    }

    /**
     * A missing group user record leaves group_user_id empty. Groups with profile UI open
     * GroupUserProfileActivity, and all others open ProfileActivity.
     */
    private void startProfileActivity(String groupId, String accountId, String title) {
        Account groupUser = DBManager.getInstance().findGroupUser(groupId, accountId);
        String groupUserId = (groupUser != null) ? groupUser._id : "";
        final boolean isProfile = hasProfileUi(groupId);
        final Intent intent = new Intent(this, (!isProfile) ? ProfileActivity.class : GroupUserProfileActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Opens the plain profile screen without a group id or group user id, unlike
     * startProfileActivity.
     */
    private void openProfile(String accountId, String title) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
