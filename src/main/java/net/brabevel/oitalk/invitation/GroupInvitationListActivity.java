/*
 * Shows the user's pending group invitations of type "icg" in a pull-to-refresh list and lets the
 * user accept or reject each one. An id-keyed map is what the list draws from. It is filled from
 * the local database on create and on new intents and from the server in fetchInvitations, and
 * removeFromCache prunes it after answers. Each server step that succeeds refreshes badges through
 * BadgesWorker before going on, and updateCallback is the final step that redraws the list and
 * switches the empty view on the main thread. Accepting puts a "yes" answer, loads groups and
 * opens the profile screen; rejecting puts "no" and reloads invitations.
 */
package net.brabevel.oitalk.invitation;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationID;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.customview.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.invitation.adapter.GroupInvitationListAdapter;
import net.brabevel.oitalk.organization.GroupUserAgreeUserProfileActivity;

public class GroupInvitationListActivity extends BasePermissionActivityV2 {
    /**
     * Package-private because InvitationClickHandler reads items from it by adapter position.
     */
    GroupInvitationListAdapter adapter;
    private RecyclerView recyclerView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    /**
     * Keyed by invitation _id, so a repeated id keeps only the last invitation put; getItems turns
     * it into the sorted list the adapter shows.
     */
    private Map<String, Invitation> invitationMap = new HashMap<>();

    /**
     * Wraps the ApiClient answer callback so the local database and badges are updated before the
     * caller's Callback2 hears the result.
     */
    class AnswerResponseHandler implements Callbacks.Callback3 {
        final GroupInvitationListActivity activity;
        final String answerId;
        final Callbacks.Callback2 callback;

        AnswerResponseHandler(GroupInvitationListActivity activity, String answerId, Callbacks.Callback2 callback) {
            this.activity = activity;
            this.answerId = answerId;
            this.callback = callback;
        }

        @Override
        public void onDone(int resultCode, Object data, Object extra) {
            // Failure handling touches the UI, so it is posted to the main thread; the success
            // path is instead dispatched there by refreshBadges.
            if (resultCode != Callbacks.SUCCESS) {
                activity.runOnMainUiThread(new AnswerResultRunnable(this, data, resultCode));
            } else {
                // On success only the database row is removed; the in-memory map is pruned later
                // by the caller's callback (ProfileOpenRunnable or RejectAnswerCallback).
                DBManager.getInstance().deleteInvitation(answerId);
                activity.refreshBadges(new ResultNotifier(this, resultCode, data));
            }
        }

        /**
         * Runs on the main thread after a failed answer, choosing between the -10002 path and a
         * plain failure toast.
         */
        class AnswerResultRunnable implements Runnable {
            final AnswerResponseHandler owner;
            final Object response;
            final int resultCode;

            AnswerResultRunnable(AnswerResponseHandler owner, Object response, int resultCode) {
                this.owner = owner;
                this.response = response;
                this.resultCode = resultCode;
            }

            @Override
            public void run() {
                // For a -10002 response the invitation is dropped from both the database and the
                // map, so the list no longer offers it.
                if (((Integer) response).intValue() == -10002) {
                    DBManager.getInstance().deleteInvitation(owner.answerId);
                    owner.activity.removeFromCache(owner.answerId);
                    // Badges are refreshed first; InvalidInvitationCallback then redraws the list
                    // with -10002, which makes updateCallback show the invalid-invitation message.
                    owner.activity.refreshBadges(new InvalidInvitationCallback(this));
                } else {
                    GroupInvitationListActivity activity = owner.activity;
                    activity.showToast(activity.getString(R.string.msg_request_failed));
                    Callbacks.Callback2 cb = owner.callback;
                    if (cb != null) {
                        cb.onDone(resultCode, response);
                    }
                }
            }

            /**
             * Forwards the original failure result after the redraw, so the caller's non-success
             * branch still hides its progress dialog.
             */
            class InvalidInvitationCallback implements Callbacks.Callback0 {
                final AnswerResultRunnable runnable;

                InvalidInvitationCallback(AnswerResultRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onDone() {
                    // updateCallback is null after onDestroy, so the redraw is skipped once the
                    // activity is gone.
                    if (runnable.owner.activity.updateCallback != null) {
                        runnable.owner.activity.updateCallback.onDone(-10002);
                    }

                    Callbacks.Callback2 cb = runnable.owner.callback;
                    if (cb != null) {
                        cb.onDone(runnable.resultCode, runnable.response);
                    }
                }
            }
        }

        /**
         * Called after badges refresh on success and passes the answer's result code and response
         * through unchanged.
         */
        class ResultNotifier implements Callbacks.Callback0 {
            final AnswerResponseHandler owner;
            final int resultCode;
            final Object response;

            ResultNotifier(AnswerResponseHandler owner, int resultCode, Object response) {
                this.owner = owner;
                this.resultCode = resultCode;
                this.response = response;
            }

            @Override
            public void onDone() {
                Callbacks.Callback2 cb = owner.callback;
                if (cb != null) {
                    cb.onDone(resultCode, response);
                }
            }
        }
    }

    /**
     * Receives the adapter's button taps; positions are adapter positions resolved through
     * getItem.
     */
    class InvitationClickHandler implements OnInvitationClickListener {
        final GroupInvitationListActivity activity;

        InvitationClickHandler(GroupInvitationListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClickAgree(int position) {
            Invitation item = activity.adapter.getItem(position);
            // The returned id is passed down the callback chain so the same dialog is hidden at
            // the end; -1 is treated as no dialog to hide.
            int progressDialog = activity.showProgress();

            activity.putInvitationAnswer(item._id, "yes", new AgreeAnswerCallback(this, progressDialog, item));
        }

        /**
         * Handles the "yes" answer: a failure only hides progress, a success goes on to load
         * groups before the profile screen opens.
         */
        class AgreeAnswerCallback implements Callbacks.Callback2 {
            final InvitationClickHandler handler;
            final int progressId;
            final Invitation invitation;

            AgreeAnswerCallback(InvitationClickHandler handler, int progressId, Invitation invitation) {
                this.handler = handler;
                this.progressId = progressId;
                this.invitation = invitation;
            }

            @Override
            public void onDone(int resultCode, Object response) {
                if (resultCode != Callbacks.SUCCESS) {
                    // 실패했으니 진행 표시를 종료한다.
                    if (progressId != -1)
                        handler.activity.hideProgress(progressId);
                    return;
                }

                // The answer response is kept in GroupsLoadedCallback because it holds the
                // group_user that the profile screen needs.
                handler.activity.fetchGroups(new GroupsLoadedCallback(this, resultCode, response));
            }

            /**
             * Its onDone parameter shadows the stored resultCode field; ProfileOpenRunnable reads
             * the stored field, which is the answer's result, not the groups result.
             */
            class GroupsLoadedCallback implements Callbacks.Callback1 {
                final AgreeAnswerCallback agreeCallback;
                final int resultCode;
                final Object response;

                GroupsLoadedCallback(AgreeAnswerCallback agreeCallback, int resultCode, Object response) {
                    this.agreeCallback = agreeCallback;
                    this.resultCode = resultCode;
                    this.response = response;
                }

                @Override
                public void onDone(int resultCode) {
                    if (agreeCallback.progressId != -1)
                        agreeCallback.handler.activity.hideProgress(agreeCallback.progressId);

                    // Opening the profile starts an activity, so it is posted to the main thread
                    // after the progress dialog is hidden.
                    agreeCallback.handler.activity.runOnMainUiThread(new ProfileOpenRunnable(this));
                }

                class ProfileOpenRunnable implements Runnable {
                    final GroupsLoadedCallback groupsCallback;

                    ProfileOpenRunnable(GroupsLoadedCallback groupsCallback) {
                        this.groupsCallback = groupsCallback;
                    }

                    @Override
                    public void run() {
                        // The map entry is removed here rather than in AnswerResponseHandler; the
                        // visible list is not redrawn at this point and next refreshes through
                        // updateList in onResume.
                        if (groupsCallback.resultCode == Callbacks.SUCCESS && groupsCallback.response != null) {
                            AgreeAnswerCallback agreeCallback = groupsCallback.agreeCallback;
                            agreeCallback.handler.activity.removeFromCache(agreeCallback.invitation._id);

                            // The response stored from the answer call is read as
                            // InvitationAnswerInfo data; its group_user goes to the profile screen
                            // with the invitation's group fields.
                            Api.InvitationAnswerInfo.Data data = (Api.InvitationAnswerInfo.Data) groupsCallback.response;
                            agreeCallback.handler.activity.openUserProfile(agreeCallback.invitation, data.group_user);
                        }
                    }
                }
            }
        }

        /**
         * Rejecting asks for confirmation first; the item is captured now so the dialog result
         * acts on the same invitation.
         */
        @Override
        public void onClickReject(int position) {
            Invitation item = activity.adapter.getItem(position);

            MessageBox.with(activity)
                    .setMessage(activity.getString(R.string.msg_remove_invitation))
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setOnDismissListener(result -> handleRejectConfirm(item, result))
                    .show();
        }

        private void handleRejectConfirm(Invitation invitation, int button) {
            // Only a dismiss result of BTN_OK sends the "no" answer. Any other button leaves the
            // invitation untouched.
            if (button == BaseDialog.BTN_OK) {
                int progressDialog = activity.showProgress();

                activity.putInvitationAnswer(invitation._id, "no", new RejectAnswerCallback(this, invitation, progressDialog));
            }
        }

        @Override
        public void onItemClicked(int position) {
        }

        /**
         * Handles the "no" answer: on success the invitation leaves the map and the list is
         * reloaded from the server before progress is hidden.
         */
        class RejectAnswerCallback implements Callbacks.Callback2 {
            final InvitationClickHandler handler;
            final Invitation invitation;
            final int progressId;

            RejectAnswerCallback(InvitationClickHandler handler, Invitation invitation, int progressId) {
                this.handler = handler;
                this.invitation = invitation;
                this.progressId = progressId;
            }

            @Override
            public void onDone(int resultCode, Object response) {
                if (resultCode != Callbacks.SUCCESS) {
                    // 실패했으니 진행 표시를 종료한다.
                    if (progressId != -1)
                        handler.activity.hideProgress(progressId);
                    return;
                }

                handler.activity.removeFromCache(invitation._id);
                // The reload replaces the map with the server list, so the removal just above also
                // covers a null server response, which leaves the map as it was.
                handler.activity.fetchInvitations(new ReloadCallback(this));
            }

            class ReloadCallback implements Callbacks.Callback1 {
                final RejectAnswerCallback owner;

                ReloadCallback(RejectAnswerCallback owner) {
                    this.owner = owner;
                }

                @Override
                public void onDone(int resultCode) {
                    // Progress is hidden whatever the reload result, and updateCallback receives
                    // that reload result code.
                    if (owner.progressId != -1)
                        owner.handler.activity.hideProgress(owner.progressId);

                    if (owner.handler.activity.updateCallback != null)
                        owner.handler.activity.updateCallback.onDone(resultCode);
                }
            }
        }
    }

    /**
     * The common end of every refresh path; it can be called from any thread because all UI work
     * is posted to the main thread.
     */
    Callbacks.Callback1 updateCallback = new Callbacks.Callback1() {
        @Override
        public void onDone(int resultCode) {
            GroupInvitationListActivity.this.runOnMainUiThread(new Runnable() {
                @Override
                public void run() {
                    updateList();

                    // An adapter with zero items shows the empty view instead of the list; a null
                    // adapter counts as empty too.
                    boolean showEmpty = (adapter == null || adapter.getItemCount() <= 0);
                    if (showEmpty) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // -10002 is the code InvalidInvitationCallback sends after an invitation was
                    // dropped, so only that path shows the invalid-invitation message.
                    if (resultCode == -10002) {
                        showMessageBox(getString(R.string.msg_invalid_invitation));
                    }
                }
            });
        }
    };

    /**
     * Only invitations whose type is "icg" are kept; every other type is skipped and never reaches
     * the list.
     */
    private void cacheInvitations(List<Invitation> invitations) {
        for (Invitation invitation : invitations) {
            if ("icg".equals(invitation.type)) {
                invitationMap.put(invitation._id, invitation);
            }
        }
    }

    private void clearInvitations() {
        if (invitationMap != null) {
            invitationMap.clear();
        }
    }

    /**
     * Vertical, non-reversed linear layout with a drawable divider between rows; prefetch lets the
     * layout manager prepare items ahead of scrolling.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);

        RecyclerView.LayoutManager layout = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        layout.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads "icg" invitations from the server into the map, refreshes badges, then reports the
     * result code to callback1.
     */
    final void fetchInvitations(Callbacks.Callback1 callback1) {
        Callbacks.Callback3 callback3 = new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object response, Object obj2) {
                // On failure the map and badges are left as they are and the caller gets the
                // failure code right away.
                if (resultCode != Callbacks.SUCCESS) {
                    if (callback1 != null)
                        callback1.onDone(resultCode);

                    return;
                }

                // A non-null response replaces the whole map; an empty list leaves it empty, while
                // a null response keeps the old contents.
                if (response != null) {
                    clearInvitations();

                    List<Invitation> invitations = (List<Invitation>) response;
                    if (!invitations.isEmpty())
                        cacheInvitations(invitations);
                }

                // callback1 runs only after the badge refresh, so on success it is called on the
                // main thread.
                refreshBadges(new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        if (callback1 != null)
                            callback1.onDone(resultCode);
                    }
                });
            }
        };

        ApiClient.getInstance().getInvitations("icg", callback3);
    }

    /*
     * PullToRefresh 화면에 출력할 item 리스트
     */
    private List<Invitation> getItems() {
        // Copies the map values into a new list so the adapter gets a snapshot that later map
        // changes do not touch.
        List<Invitation> resultList = new ArrayList<>();
        Iterator<String> iter = invitationMap.keySet().iterator();
        while (iter.hasNext()) {
            resultList.add(invitationMap.get(iter.next()));
        }

        // Sorting uses Invitation's natural order; a list of zero or one item is already in order.
        if (resultList.size() > 1) {
            Collections.sort(resultList);
        }

        return resultList;
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.v_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GroupInvitationListActivity.this.refreshInBackground();
            }
        });
        // Both the empty view and the list are registered, since either one can be the visible
        // child when the user pulls.
        swipeRefreshLayout.setSwipeableChildren(R.id.v_empty, R.id.rv_list);

        // The click handler holds this activity, which is how the nested answer callbacks reach
        // the adapter, map and progress methods.
        adapter = new GroupInvitationListAdapter(this, new InvitationClickHandler(this), GlideApp.with(this));
        recyclerView = findViewById(R.id.rv_list);

        emptyView = findViewById(R.id.v_empty);
        TextView emptyTextView = emptyView.findViewById(R.id.tv_msg);
        emptyTextView.setText(R.string.msg_empty_invitation);

        setupRecyclerView(recyclerView, adapter);
    }

    /**
     * Replaces the map with the group invitations stored in the database, again keeping only the
     * "icg" type.
     */
    private void loadFromDatabase() {
        clearInvitations();

        DBManager dbManager = DBManager.getInstance();
        List<Invitation> invitations = dbManager.getGroupInvitations();
        cacheInvitations(invitations);
    }

    private void onRefreshDone() {
        if (swipeRefreshLayout == null)
            return;

        swipeRefreshLayout.onRefreshDone();
    }

    /**
     * Pull-to-refresh and sync broadcasts come here: server fetch first, then the map is rebuilt
     * from the database before the list redraw.
     */
    private void refreshInBackground() {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                GroupInvitationListActivity.this.fetchInvitations(new Callbacks.Callback1() {
                    @Override
                    public void onDone(int resultCode) {
                        // This overwrites the map just filled by fetchInvitations with the
                        // database contents, so the list shows what the database holds after the
                        // fetch.
                        loadFromDatabase();

                        if (updateCallback != null)
                            updateCallback.onDone(resultCode);
                    }
                });
            }
        });
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance on the "group_home"
     * tab instead of stacking a new one, then this screen finishes.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab_tag", "group_home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private static void invokeCallback0(Callbacks.Callback0 callback0) {
        if (callback0 != null)
            callback0.onDone();
    }

    /**
     * Only the callback is forwarded; the badge outcome does not change whether or when it runs.
     */
    private void runCallbackOnMainThread(Callbacks.Callback0 callback0, boolean success, int errorCode) {
        runOnMainUiThread(() -> invokeCallback0(callback0));
    }

    /**
     * Every caller continues on the main thread after badges are fetched, whether the badge
     * request succeeded or not.
     */
    final void refreshBadges(Callbacks.Callback0 callback0) {
        BadgesWorker.getInstance().getBadges(
                (success, errorCode) -> runCallbackOnMainThread(callback0, success, errorCode)
        );
    }

    /**
     * Also ends the pull-to-refresh spinner, so each redraw path stops it even when the fetch
     * failed.
     */
    public void updateList() {
        if (adapter != null)
            adapter.setItems(getItems());

        onRefreshDone();
    }

    /**
     * Only the result code is passed on; the response object is dropped.
     */
    private static void invokeCallback1(Callbacks.Callback1 callback1, int resultCode, Object response) {
        if (callback1 != null)
            callback1.onDone(resultCode);
    }

    /**
     * GroupsLoadedCallback receives only the result code of this call.
     */
    final void fetchGroups(Callbacks.Callback1 onDone) {
        ApiClient.getInstance().getGroups("", "",
                (resultCode, response) -> invokeCallback1(onDone, resultCode, response)
        );
    }

    /**
     * Nothing opens if either value is null, which happens when the answer response holds no
     * group_user.
     */
    final void openUserProfile(Invitation invitation, GroupUser groupUser) {
        if (invitation == null || groupUser == null)
            return;

        Intent intent = new Intent(this, GroupUserAgreeUserProfileActivity.class);
        intent.putExtra("group_id", invitation.group_id);
        intent.putExtra("group_name", invitation.group_name);
        intent.putExtra("group_inv_type", invitation.type);
        intent.putExtra("group_user", groupUser);
        startActivity(intent);
    }

    final void removeFromCache(String invitationId) {
        if (invitationMap != null) {
            invitationMap.remove(invitationId);
        }
    }

    /**
     * Every answer goes through AnswerResponseHandler, which owns the database delete and badge
     * refresh for this id.
     */
    final void putInvitationAnswer(String invitationId, String answer, Callbacks.Callback2 callback2) {
        ApiClient.getInstance().putInvitationsAnswer(invitationId, answer,
                new AnswerResponseHandler(this, invitationId, callback2));
    }

    private void cancelInvitationNotification() {
        NotificationUtil.cancel(this, NotificationID.GROUP_INVITATION);
    }



    /**
     * Registers only the invitation sync action; onReceive handles it and passes any other action
     * to the base class.
     */
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.brabevel.oitalk.invitation_sync");
        return intentFilter;
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the main screen's group tab rather than popping the task stack.
        startMainActivity();
    }

    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppBase_Theme);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // When started from the recent-apps history the app is restarted through the splash
        // screen; the return skips setContentView and initView, so no view fields are set.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_group_invitation);
        initView();
        // Shows what the database has at once; onResume then redraws the list and asks the server
        // for fresh data.
        loadFromDatabase();
    }

    @Override
    protected void onDestroy() {
        // Nulling this makes the null checks in the answer and reload callbacks skip UI updates
        // after the activity is destroyed.
        updateCallback = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Debug.trace("+++++++++++++++++ GroupInvitationListActivity onNewIntent");
        // loadFromDatabase clears the map as well, so the map is rebuilt from the database either
        // way.
        clearInvitations();
        loadFromDatabase();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onReceive(Intent intent) {
        String action = intent.getAction();
        // On the sync action the invitation notification is cleared and a full background refresh
        // runs.
        if (!action.equals("net.brabevel.oitalk.invitation_sync")) {
            super.onReceive(intent);
        } else {
            cancelInvitationNotification();
            refreshInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.Invitation), "");
        updateList();
        // Server results go into the map, badges refresh, and updateCallback redraws the list and
        // switches the empty view.
        fetchInvitations(updateCallback);
        cancelInvitationNotification();
    }
}
