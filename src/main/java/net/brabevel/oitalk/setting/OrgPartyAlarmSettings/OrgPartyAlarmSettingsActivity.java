/*
 * Shows and saves per-user push-notification preferences for either a group or a party, the mode
 * being chosen by whether a party id arrived in the intent. On create it reads the intent ids,
 * loads the matching group or party records from the local database, and seeds four flags from
 * their do_not_push fields. A master switch and child switches are then set so each child's
 * checked state is the inverse of its flag. In group mode it also fetches the group user from the
 * server and re-applies the flags unless the user has already tapped something. On back or home it
 * sends the inverted switch states to the server, mirrors them into the local database on success,
 * and finishes.
 */
package net.brabevel.oitalk.setting.OrgPartyAlarmSettings;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;

public class OrgPartyAlarmSettingsActivity extends BasePermissionActivity implements View.OnClickListener {
    private LinearLayout alarmSettingsLayout = null;
    private RelativeLayout pushReceiveLayout = null;
    private RelativeLayout notiPushLayout = null;
    private RelativeLayout schedulePushLayout = null;
    private RelativeLayout timelinePushLayout = null;
    private RelativeLayout notitalkPushLayout = null;
    private LinearLayout chatPushReceiveLayout = null;
    private RelativeLayout chatPushLayout = null;
    private Switch pushReceiveSwitch = null;
    private Switch noticeSwitch = null;
    private Switch scheduleSwitch = null;
    private Switch timelineSwitch = null;
    private Switch notitalkSwitch = null;
    private View notiDivider = null;
    private View scheduleDivider = null;
    private View timelineDivider = null;
    private View notitalkDivider = null;
    private String groupId = "";
    private String groupUserId = "";
    private String partyId = "";
    private String partyUserId = "";
    private String groupName = "";
    private String partyName = "";
    private String enterRoute = "";
    private String targetId = "";
    private String targetUserId = "";
    private String targetName = "";
    private PartyUser partyUser = null;
    private GroupUser groupUser = null;
    private Group group = null;
    private Party party = null;
    /**
     * Flags hold the do_not_push values read from the records or the server, defaulting to true;
     * each child switch is shown checked when its flag is false, and saving sends the inverse of
     * each switch, so a flag survives an untouched round trip.
     */
    private boolean noticeOn = true;
    private boolean scheduleOn = true;
    private boolean timelineOn = true;
    private boolean notitalkOn = true;
    /**
     * Set by any tap in onClick; once true, a late server response in loadGroupUserSettings no
     * longer overwrites what the user changed.
     */
    private boolean userEdited = false;
    /**
     * Runs after the server settings land: the master switch is checked if any of the notice,
     * schedule or notitalk flags is false, and applyPushState(true) then rebuilds the child
     * switches from the flags.
     */
    private Callbacks.Callback0 refreshCallback = new Callbacks.Callback0() {
        @Override
        public void onDone() {
            // Guards against running before initView has bound the views.
            if (pushReceiveSwitch == null)
                return;
            pushReceiveSwitch.setChecked(!noticeOn || !scheduleOn || !notitalkOn);
            applyPushState(true);
        }
    };

    @Override
    public void initActionBar() {

    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the layout inflates with it.
        setTheme(isB2C(this.getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_party_alarm_settings);

        // Order matters: loadTargetData needs the ids read from the intent, and initView needs the
        // records loaded by loadTargetData.
        readIntentExtras(getIntent());
        loadTargetData();
        initView();

        // Only group mode with a known group user id refreshes from the server; party mode relies
        // on the local database alone.
        if (!isPartyMode() && !isEmptyText(groupUserId))
            loadGroupUserSettings(refreshCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // targetName is filled in initView, which runs in onCreate before the first onResume.
        setTitle(getString(R.string.label_push_settings), targetName);
    }

    @Override
    protected void onDestroy() {

        // Drops the activity's reference to the refresh callback when the screen is destroyed.
        if (refreshCallback != null) {
            refreshCallback = null;
        }

        super.onDestroy();
    }

    /**
     * Binds views and click handlers, derives the target id, user id and name, sets section
     * visibility from the group record, then seeds the flags and switches.
     */
    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        alarmSettingsLayout = (LinearLayout) findViewById(R.id.ll_alarm_settings);
        pushReceiveLayout = (RelativeLayout) findViewById(R.id.push_receive);
        notiPushLayout = (RelativeLayout) findViewById(R.id.noti_push);
        schedulePushLayout = (RelativeLayout) findViewById(R.id.schedule_push);
        timelinePushLayout = (RelativeLayout) findViewById(R.id.timeline_push);
        notitalkPushLayout = (RelativeLayout) findViewById(R.id.notitalk_push);

        pushReceiveSwitch = (Switch) findViewById(R.id.swc_push_receive);
        noticeSwitch = (Switch) findViewById(R.id.swc_notice);
        scheduleSwitch = (Switch) findViewById(R.id.swc_schedule);
        timelineSwitch = (Switch) findViewById(R.id.swc_timeline);
        notitalkSwitch = (Switch) findViewById(R.id.swc_notitalk);

        notiDivider = findViewById(R.id.v_noti);
        scheduleDivider = findViewById(R.id.v_schedule);
        timelineDivider = findViewById(R.id.v_timeline);
        notitalkDivider = findViewById(R.id.v_notitalk);

        chatPushReceiveLayout = (LinearLayout) findViewById(R.id.ll_chat_push_receive);
        chatPushLayout = (RelativeLayout) findViewById(R.id.chat_push);

        pushReceiveLayout.setOnClickListener(this);
        notiPushLayout.setOnClickListener(this);
        schedulePushLayout.setOnClickListener(this);
        timelinePushLayout.setOnClickListener(this);
        notitalkPushLayout.setOnClickListener(this);
        chatPushLayout.setOnClickListener(this);
        //파티일 경우 알림톡 숨김
        notitalkPushLayout.setVisibility(isPartyMode() ? View.GONE : View.VISIBLE);
        // Group values win when both group and party values are present; an empty group value
        // falls back to the party one.
        targetId = !TextUtils.isEmpty(groupId) ? groupId : partyId;
        targetUserId = !TextUtils.isEmpty(groupUserId) ? groupUserId : partyUserId;
        targetName = !TextUtils.isEmpty(groupName) ? groupName : partyName;

        // The chat push section shows only for a loaded group that is not plus; a party or a
        // missing group record hides it.
        chatPushReceiveLayout.setVisibility((group != null && group.isPlus() == false) ? View.VISIBLE : View.GONE); // 무료 버전일 경우에 무조건 아래 정보를 표시한다
        // A guest of a loaded group sees no alarm settings at all.
        alarmSettingsLayout.setVisibility((group != null && group.isGuest()) ? View.GONE : View.VISIBLE); // 게스트 일 경우에 무조건 표시 않함


        // With no group record and no group user, the party records supply the flags; if the party
        // records are missing too, the field defaults of true stay.
        if (group == null && groupUser == null) {
            if (party != null || partyUser != null) {
                // From the main settings route the flags come from the do_not_push nested in the
                // party record, otherwise from the separately loaded party user; a missing record
                // or a null do_not_push yields true.
                noticeOn = enterRoute.equals("main_setting") ?
                        (party == null ? true : (party.party_user.do_not_push == null || party.party_user.do_not_push.notice) ? true : false)
                        : ((partyUser == null) ? true : ((partyUser.do_not_push == null || partyUser.do_not_push.notice) ? true : false));
                scheduleOn = enterRoute.equals("main_setting") ?
                        (party == null ? true : (party.party_user.do_not_push == null || party.party_user.do_not_push.schedule) ? true : false)
                        : ((partyUser == null) ? true : ((partyUser.do_not_push == null || partyUser.do_not_push.schedule) ? true : false));
                timelineOn = enterRoute.equals("main_setting") ?
                        (party == null ? true : (party.party_user.do_not_push == null || party.party_user.do_not_push.timeline) ? true : false)
                        : ((partyUser == null) ? true : ((partyUser.do_not_push == null || partyUser.do_not_push.timeline) ? true : false));
                // Party mode forces notitalk to false because its row is hidden for parties.
                notitalkOn = false;
            }
        } else {
            // Same choice as the party branch: main settings reads the group record's nested
            // group_user, other routes read the group user found in the database.
            noticeOn = enterRoute.equals("main_setting") ?
                    (group == null ? true : (group.group_user.do_not_push == null || group.group_user.do_not_push.notice) ? true : false)
                    : ((groupUser == null) ? true : ((groupUser.do_not_push == null || groupUser.do_not_push.notice) ? true : false));
            scheduleOn = enterRoute.equals("main_setting") ?
                    (group == null ? true : (group.group_user.do_not_push == null || group.group_user.do_not_push.schedule) ? true : false)
                    : ((groupUser == null) ? true : ((groupUser.do_not_push == null || groupUser.do_not_push.schedule) ? true : false));
            timelineOn = enterRoute.equals("main_setting") ?
                    (group == null ? true : (group.group_user.do_not_push == null || group.group_user.do_not_push.timeline) ? true : false)
                    : ((groupUser == null) ? true : ((groupUser.do_not_push == null || groupUser.do_not_push.timeline) ? true : false));
            notitalkOn = enterRoute.equals("main_setting") ?
                    (group == null ? true : (group.group_user.do_not_push == null || group.group_user.do_not_push.notitalk) ? true : false)
                    : ((groupUser == null) ? true : ((groupUser.do_not_push == null || groupUser.do_not_push.notitalk) ? true : false));
        }
        // The master switch is unchecked only when every relevant flag is true; for example,
        // notice true, schedule false and notitalk true in group mode checks it.
        if (isPartyMode()) {
            if (noticeOn && scheduleOn) {
                pushReceiveSwitch.setChecked(false);
            } else {
                pushReceiveSwitch.setChecked(true);
            }
        } else {
            if (noticeOn && scheduleOn && notitalkOn) {
                pushReceiveSwitch.setChecked(false);
            } else {
                pushReceiveSwitch.setChecked(true);
            }
        }

        // Passing true makes the children mirror the flags rather than being forced all checked.
        applyPushState(true);
    }

    /**
     * Missing extras come back through getIntentStr; later code tests these with isEmpty, so empty
     * means absent.
     */
    private void readIntentExtras(Intent intent) {
        groupId = getIntentStr(intent, "group_id");
        groupUserId = getIntentStr(intent, "group_user_id");
        partyId = getIntentStr(intent, "party_id");
        partyUserId = getIntentStr(intent, "party_user_id");
        groupName = getIntentStr(intent, "group_name");
        partyName = getIntentStr(intent, "party_name");
        enterRoute = getIntentStr(intent, "enter_route");
    }

    /**
     * A non-empty party id alone selects party mode, even if a group id was also passed.
     */
    private boolean isPartyMode() {
        return !isEmptyText(partyId);
    }

    /**
     * Called after a child tap: when every relevant child is unchecked, the master is unchecked
     * too, and applyPushState(false) shows the dividers and clears the children.
     */
    private void syncPushReceiveSwitch() {
        boolean pushAllOffState = false;

        if (isPartyMode()) {
            // Party mode ignores notitalk because its row is hidden there.
            pushAllOffState = !noticeSwitch.isChecked() && !scheduleSwitch.isChecked()
                    ? true : false;
        } else {
            pushAllOffState = !noticeSwitch.isChecked() && !scheduleSwitch.isChecked() && !notitalkSwitch.isChecked()
                    ? true : false;
        }

        if (pushAllOffState) {
            pushReceiveSwitch.setChecked(false);
            applyPushState(false);
        }
    }

    /**
     * Fetches the group user from the server; a nonzero result, null payload or null do_not_push
     * leaves the current flags and switches untouched.
     */
    private void loadGroupUserSettings(Callbacks.Callback0 onLoaded) {

        ApiClient.getInstance().getGroupUser(groupUserId, false, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object param1, Object param2) {
                if (resultCode != 0 || param1 == null)
                    return;

                GroupUser user = (GroupUser) param1;

                if (user.do_not_push == null)
                    return;

                // Fields are set and the refresh runs on the UI thread because it touches views.
                // Once the user has changed a switch, the server values are not applied.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (userEdited)
                            return;
                        // The server copy replaces the local group user so later reads use the
                        // fresh values.
                        groupUser = user;
                        noticeOn = user.do_not_push.notice;
                        scheduleOn = user.do_not_push.schedule;
                        timelineOn = user.do_not_push.timeline;
                        notitalkOn = user.do_not_push.notitalk;
                        if (onLoaded != null)
                            onLoaded.onDone();
                    }
                });
            }
        });
    }

    /**
     * Group takes priority: a party is looked up only when no group id was given.
     */
    private void loadTargetData() {

        if (!TextUtils.isEmpty(groupId)) {

            group = GroupDB.getInstance().get(groupId);
            groupUser = DBManager.getInstance().findGroupUser(groupId, App.getAccountId());
            // An id passed in the intent is kept; otherwise the id of the record found for the
            // current account fills it.
            if (groupUser != null)
                groupUserId = !TextUtils.isEmpty(groupUserId) ? groupUserId : groupUser._id;

        } else if (!TextUtils.isEmpty(partyId)) {

            party = DBManager.getInstance().getParty(partyId, "000000010000010001000000");
            partyUser = DBManager.getInstance().getPartyUser(App.getAccountId(), partyId);

            if (partyUser != null)
                partyUserId = !TextUtils.isEmpty(partyUserId) ? partyUserId : partyUser._id;
        }
    }

    private void openChatPush(final String groupId, final String groupName) {


    }

    /**
     * Forwards the chosen values to the push settings API and hands its result code and first
     * parameter to onResult.
     */
    private void sendPushSettings(String targetType, String targetUserId,
                                  boolean off, boolean notice, boolean schedule, boolean timeline, boolean alimtalk,
                                  final Callbacks.Callback2 onResult) {

        ApiClient.getInstance().pushSettings(targetType, targetUserId,
                notice, schedule, timeline, alimtalk, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int result, Object param1, Object param2) {
                        if (onResult != null)
                            onResult.onDone(result, param1);
                    }
                });
    }

    /**
     * Sends the inverse of each child switch for the current target, group when a group id exists
     * and party otherwise; onSaved runs on success and also after a failure dialog is dismissed,
     * so callers always continue.
     */
    private void saveSettings(final Callbacks.Callback0 onSaved) {
        sendPushSettings(!TextUtils.isEmpty(groupId) ? "group" : "party",
                targetUserId,
                !pushReceiveSwitch.isChecked(),
                !noticeSwitch.isChecked(),
                !scheduleSwitch.isChecked(),
                !timelineSwitch.isChecked(),
                !notitalkSwitch.isChecked(),
                new Callbacks.Callback2() {
                    @Override
                    public void onDone(int resultCode, final Object param) {
                        if (resultCode == 0) {
                            // On success the local copy is updated as well, with a flag telling
                            // the database whether the change came from the main settings route.
                            if (TextUtils.isEmpty(groupId)) {
                                DBManager.getInstance().updateParytAlarmSetting((enterRoute.equals("main_setting")) ? true : false, partyId, !noticeSwitch.isChecked(),
                                        !scheduleSwitch.isChecked(), !timelineSwitch.isChecked());
                            }
                            else {

                                // Group mode also stores notitalk, which the party update has no
                                // slot for.
                                DBManager.getInstance().updateGroupAlarmSetting((enterRoute.equals("main_setting")) ? true : false, groupId, !noticeSwitch.isChecked(),
                                        !scheduleSwitch.isChecked(), !timelineSwitch.isChecked(),!notitalkSwitch.isChecked());
                            }
                            if (onSaved != null)
                                onSaved.onDone();
                        } else {
                            // A failure code of -8 shows the write-permission message; any other
                            // failure shows the generic not-saved message.
                            if (((Integer) param).intValue() == -8)
                                showResultDialog(getString(R.string.alert_warning), getString(R.string.fail_write_permission), new Callbacks.Callback0() {
                                    @Override
                                    public void onDone() {
                                        if (onSaved != null)
                                            onSaved.onDone();
                                    }
                                });
                            else
                                showResultDialog(getString(R.string.alert_warning), getString(R.string.alert_fail_no_save), new Callbacks.Callback0() {
                                    @Override
                                    public void onDone() {
                                        if (onSaved != null)
                                            onSaved.onDone();
                                    }
                                });
                        }
                    }
                });
    }

    /**
     * Posts to the UI thread so the dialog is shown from the main thread regardless of where the
     * API callback runs; the callback fires when the dialog is dismissed.
     */
    private void showResultDialog(final String title, final String content, final Callbacks.Callback0 callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.showMessage(OrgPartyAlarmSettingsActivity.this, title, content);
                MessageBox.setButtonNegativeText(R.string.action_check);
                MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        if (callback != null)
                            callback.onDone();
                    }
                });

            }
        });
    }

    private void showAllPushToast(boolean isOn) {
        showToastMessage(isOn ? getString(R.string.msg_all_push_enable) : getString(R.string.msg_all_push_disable));
    }

    private void showNoticeToast(boolean isOn) {
        showToastMessage(isOn ? getString(R.string.msg_notice_push_enable) : getString(R.string.msg_notice_push_disable));
    }

    private void showScheduleToast(boolean isOn) {
        showToastMessage(isOn ? getString(R.string.msg_schedule_push_enable) : getString(R.string.msg_schedule_push_disable));
    }

    private void showTimelineToast(boolean isOn) {
        showToastMessage(isOn ? getString(R.string.msg_timeline_push_enable) : getString(R.string.msg_timeline_push_disable));
    }

    private void showNotitalkToast(boolean isOn) {
        showToastMessage(isOn ? getString(R.string.msg_notitalk_push_enable) : getString(R.string.msg_notitalk_push_disable));
    }


    /**
     * Rebuilds the child rows from the master switch. Master checked hides the dividers and, with
     * forceByPushAll, sets each child to the inverse of its flag, otherwise checks every child.
     * Master unchecked shows the dividers and clears every child.
     */
    private void applyPushState(boolean forceByPushAll) {
        if (pushReceiveSwitch.isChecked()) {
            notiDivider.setVisibility(View.GONE);
            scheduleDivider.setVisibility(View.GONE);
            timelineDivider.setVisibility(View.GONE);
            notitalkDivider.setVisibility(View.GONE);

            if (forceByPushAll) {
                // Example: flags notice true, schedule false leave noticeSwitch unchecked and
                // scheduleSwitch checked.
                noticeSwitch.setChecked(!noticeOn);
                scheduleSwitch.setChecked(!scheduleOn);
                timelineSwitch.setChecked(!timelineOn);
                notitalkSwitch.setChecked(!notitalkOn);
            } else {
                noticeSwitch.setChecked(true);
                scheduleSwitch.setChecked(true);
                notitalkSwitch.setChecked(true);

                // The timeline switch is only touched when its row is visible.
                if (timelinePushLayout.getVisibility() != View.VISIBLE)
                    return;
                timelineSwitch.setChecked(true);
            }
        } else {
            notiDivider.setVisibility(View.VISIBLE);
            scheduleDivider.setVisibility(View.VISIBLE);
            timelineDivider.setVisibility(View.VISIBLE);
            notitalkDivider.setVisibility(View.VISIBLE);

            noticeSwitch.setChecked(false);
            scheduleSwitch.setChecked(false);
            notitalkSwitch.setChecked(false);

            if (timelinePushLayout.getVisibility() != View.VISIBLE)
                return;
            timelineSwitch.setChecked(false);
        }
    }

    /**
     * Back always saves first and finishes only once saveSettings calls back, even when nothing
     * was edited.
     */
    @Override
    public void onBackPressed() {
        saveSettings(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                finish();
            }
        });
    }

    /**
     * The home button follows the same save-then-finish path as back.
     */
    @Override
    public void onActionBarHomeButtonClicked() {
        saveSettings(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                finish();
            }
        });
    }

    /**
     * Handles taps on the rows rather than the switches themselves; each row toggles state and
     * shows a toast for the resulting state.
     */
    @Override
    public void onClick(View v) {
        userEdited = true;
        switch (v.getId()) {
            case R.id.push_receive:
                // Flipping the master applies the all-or-nothing rule: checking it checks every
                // child, unchecking clears them.
                pushReceiveSwitch.setChecked(!pushReceiveSwitch.isChecked());
                applyPushState(false);
                showAllPushToast(pushReceiveSwitch.isChecked());
                break;
            case R.id.noti_push:
                // A child can only be toggled while the master is checked; with the master
                // unchecked the tap still reaches syncPushReceiveSwitch and shows a toast for the
                // unchanged state.
                if (pushReceiveSwitch.isChecked())
                    noticeSwitch.setChecked(!noticeSwitch.isChecked());
                syncPushReceiveSwitch();
                showNoticeToast(noticeSwitch.isChecked());
                break;
            case R.id.schedule_push:
                if (pushReceiveSwitch.isChecked())
                    scheduleSwitch.setChecked(!scheduleSwitch.isChecked());
                syncPushReceiveSwitch();
                showScheduleToast(scheduleSwitch.isChecked());
                break;
            case R.id.timeline_push:
                if (pushReceiveSwitch.isChecked())
                    timelineSwitch.setChecked(!timelineSwitch.isChecked());
                syncPushReceiveSwitch();
                showTimelineToast(timelineSwitch.isChecked());
                break;
            case R.id.notitalk_push:
                if (pushReceiveSwitch.isChecked())
                    notitalkSwitch.setChecked(!notitalkSwitch.isChecked());
                syncPushReceiveSwitch();
                showNotitalkToast(notitalkSwitch.isChecked());
                break;
            case R.id.chat_push:
                // Passes the group id even though targetName may have come from a party.
                openChatPush(groupId, targetName);
                break;
        }
    }
}
