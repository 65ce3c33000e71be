/*
 * Shows the members of one organization group as a searchable list, and lets the user pick
 * members, open their profiles, send invite SMS messages or start a call. Members are loaded from
 * the database on a background thread into a map of buckets keyed by name initial. The buckets are
 * then flattened into one sorted list for the adapter. The map is guarded by the fragment's own
 * monitor. Typing in the search box rebuilds the adapter's items from the same map, and
 * phone-state callbacks finish a call flow started through requestOicall.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.SortName;
import net.brabevel.common.SoundSearcher;
import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.board.base.SelectTargets;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.oiphone.OicallWatingForConnectionActivity;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;
import net.brabevel.oitalk.organization.groupuser.GroupUserListAdapter;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class OrganiGroupUserFragment extends BaseFragment implements TelephonyManagerHelper.OnPhoneStateListener, View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView listView = null;
    private EditText searchEdit = null;
    private FrameLayout searchDeleteButton = null;
    private TextView labelView = null;
    private TextView countView = null;
    private GroupUserListAdapter adapter = null;

    private OnUserCheckItemListener checkItemListener;

    /**
     * Outer key is the initial sound of a member's name, from SortName.getInitialSound; inner key
     * is the member's _id, so a member appears at most once per bucket. Reads and writes happen
     * under the fragment's monitor, through the synchronized methods or the synchronized block in
     * loadGroupUsers.
     */
    private HashMap<String, ConcurrentHashMap<String, GroupUser>> groupUserMap = new HashMap<>();

    private String groupId = "";
    /**
     * Only the value 11 changes behaviour, through isCheckMode; every other value, including the
     * default 10, counts as check mode.
     */
    private int listItemType = 10;

    private OrganizationChartActivity activity = null;

    private int selectedIndex = -1;
    private  String[] inviteStrings = null;

    private String pendingText = "";
    private boolean isOicallExtra = false;
    private int totalTime = 0;
    private String selectedPhoneNumber = "";

    private List<GroupUser> selectedUsers = new ArrayList<>();
    private Group group = null;

    private boolean hideNotInstallUser = false;

    private   boolean                 enterMain = false;
    /**
     * Read from the database in onCreate. Value 1 sends calls through requestOicall and waits for
     * phone-state callbacks; value 0 uses the waiting screen or returns the number to the calling
     * activity.
     */
    private int oicallMode = 0;
    private String receiverPhoneNumber = "";
    /**
     * Set by onCallStateOffHook in mode 1 and consumed by the next onCallStateIdle, so the result
     * intent is filled once per call.
     */
    private boolean pendingCallResult = false;
    private String tranId = "";

    private List<String> oicallRegPhoneNumbers = new ArrayList<>();

    Receiver receiver = new Receiver();
    /**
     * Second entry of the group's registered oicall numbers; it stays empty unless more than one
     * number is registered.
     */
    private String virtualNumber = "";

    /**
     * Flattens the map into one list: buckets are visited in the order SortName.getSortedKeys
     * gives, and each bucket's non-deleted members are sorted by name before they are appended.
     * Any exception is printed and the users gathered so far are returned, so callers always get a
     * list, possibly empty.
     */
    private synchronized List<GroupUser> getGroupUsers()
    {
        List<GroupUser> users = new ArrayList<GroupUser>();
        List<GroupUser> currentItems = new ArrayList<GroupUser>();

        try
        {
            Debug.beginTimeTracking("@@@@@ getGroupUsers");

            // Buckets missing from the map or left empty are skipped below, so a bucket created by
            // putGroupUser for a deleted user adds nothing.
            List<String> initialSounds = SortName.getSortedKeys(groupUserMap.keySet().iterator());

            for (String initialSound : initialSounds)
            {
                if (!groupUserMap.containsKey(initialSound))
                {
                    continue;
                }

                ConcurrentHashMap<String, GroupUser> items = groupUserMap.get(initialSound);
                if (items == null || items.isEmpty())
                {
                    continue;
                }

                Iterator iter = items.keySet().iterator();
                // The scratch list is reused for each bucket; addAll copies its elements into
                // users, so clearing it here loses nothing already collected.
                currentItems.clear();

                while (iter.hasNext())
                {
                    GroupUser user = items.get(iter.next());
                    if (user != null)
                    {
                        if (!user.deleted)
                        {
                            currentItems.add(user);
                        }
                    }
                }

                // Sorting is per bucket only; the bucket order set above stays the outer order of
                // the result.
                sort(currentItems);
                users.addAll(currentItems);
            }

            Debug.endTimeTracking("@@@@@ getGroupUsers");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return users;
    }

    /**
     * Same collection as getGroupUsers but for a single bucket; an unknown or empty initial gives
     * an empty list rather than null.
     */
    private synchronized List<GroupUser> getGroupUsersOf(String initialSound)
    {
        List<GroupUser> users = new ArrayList<GroupUser>();
        List<GroupUser> currentItems = new ArrayList<GroupUser>();

        if (!groupUserMap.containsKey(initialSound))
        {
            return users;
        }

        ConcurrentHashMap<String, GroupUser> items = groupUserMap.get(initialSound);

        if (items == null || items.isEmpty())
        {
            return users;
        }

        Iterator iter = items.keySet().iterator();
        currentItems.clear();

        while (iter.hasNext())
        {
            Object key = iter.next();
            GroupUser user = items.get(key);

            if (user != null)
            {
                if (!user.deleted)
                {
                    currentItems.add(user);
                }
            }
        }

        sort(currentItems);
        users.addAll(currentItems);

        return users;
    }

    /**
     * Formats the number using the SIM's region code, so numbers without a country prefix are read
     * as local to that SIM.
     */
    private String toE164PhoneNumber(String phoneNumber)
    {
        String e164Number = DeviceUtil.getPhoneNumberE164(phoneNumber, DeviceUtil.getSimRegionCode(activity));

        return e164Number;
    }

    private GroupUserListAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Returns "" for null or empty text without calling SortName.
     */
    private String getInitialSound(String text)
    {
        String initialSound = "";
        if (TextUtils.isEmpty(text))
        {
            return initialSound;
        }

        initialSound = SortName.getInitialSound(text);
        return initialSound;
    }

    private String emptyIfNull(String string)
    {
        return (TextUtils.isEmpty(string) ? "" : string);
    }

    private boolean isContactsTabActive()
    {
        if (activity != null)
        {
            return activity.isCurrentTab(1);
        }

        return false;
    }

    /**
     * True only for a non-B2C group whose stored record and ui settings both exist and enable
     * profiles; a group missing from GroupDB falls back to the plain profile screen.
     */
    private boolean isProfileGroup(String groupId)
    {
        Group group = getGroup(groupId);

        if (!Group.isB2C(groupId) && group != null && group.ui != null && group.ui.isUseProfile())
        {
            return true;
        }

        return false;
    }


    /**
     * False only when listItemType is 11. The adapter is built with the negation of this value,
     * and onItemClick branches on it.
     */
    private boolean isCheckMode()
    {
        if (listItemType == 11)
        {
            return false;
        }

        return true;
    }

    private Group getGroup(String groupId)
    {
        return GroupDB.getInstance().get(groupId);
    }

    /**
     * Runs in three stages: GroupUserManager loads every member from the database, a background
     * thread rebuilds groupUserMap from GroupUserManager.getGroupUsersAll, then the callback runs
     * on that same background thread. A callback that touches views must post to the UI thread, as
     * onResume does.
     */
    private void loadGroupUsers(String groupId, Callbacks.Callback0 callback)
    {
        GroupUserManager.loadGroupUsersAllFromDB(groupId,  new Callbacks.Callback0()
        {
            @Override
            public void onDone()
            {
                ThreadUtil.runOnBackgroundThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        List<GroupUser> users = GroupUserManager.getGroupUsersAll();
                        // Locks the same monitor as the synchronized methods, so getGroupUsers
                        // cannot read a half-rebuilt map; the nested putGroupUser call re-enters
                        // this lock.
                        synchronized (OrganiGroupUserFragment.this)
                        {
                            if (groupUserMap != null)
                            {
                                groupUserMap.clear();
                            }

                            if (users != null)
                            {
                                for (GroupUser user : users)
                                {
                                    String initialSound = SortName.getInitialSound(user.getName());
                                    // Keeps only members of this fragment's group, so an empty
                                    // groupId loads nobody. When hideNotInstallUser is set,
                                    // members without an account_id are also dropped. For example,
                                    // with hiding on, a member whose account_id is empty is
                                    // skipped even if the group matches.
                                    if (!TextUtils.isEmpty(groupId) && groupId.equals(user.group_id))
                                    {
                                        if (!hideNotInstallUser || !TextUtils.isEmpty(user.account_id))
                                        {
                                            putGroupUser(initialSound, user);
                                        }
                                    }
                                }
                            }
                        }

                        if (callback != null)
                        {
                            callback.onDone();
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the account's real name as the sender name and runs the SMS step on an AsyncTask.
     */
    private void sendInviteSms(List<GroupUser> users, String content, Callbacks.Callback1 callback)
    {
        new SendInviteSmsTask(users, App.getAccount().getRealName(), content, callback).execute();
    }

    /**
     * Stores the E.164 form of the member's number in receiverPhoneNumber and in the shared
     * receiver, because onCallStateIdle later writes that number into the result intent.
     */
    private void startDirectCall(GroupUser groupUser)
    {
        receiverPhoneNumber = DeviceUtil.getPhoneNumberE164(groupUser.getPhoneNumber(), DeviceUtil.getSimRegionCode(activity));

        receiver.name = groupUser.name;
        receiver.phone_e164 = receiverPhoneNumber;

        // In mode 1 the call is requested here, and the final result waits for the idle phone
        // state; in other modes the chosen number is returned to the calling activity at once.
        if (oicallMode == 1)
        {
            requestOicall(
                    getLifecycleActivity(),
                    oicallMode,
                    groupId,
                    virtualNumber,
                    receiver,
                    false,
                    new Callbacks.Callback2()
                    {
                        @Override
                        public void onDone(int resultCode, Object response)
                        {
                            if (resultCode == 0)
                            {
                                OicallLog oicallLog = (OicallLog)response;

                                // Only a result code of 0 records the transaction id;
                                // onCallStateIdle returns whatever value tranId holds when the
                                // call ends.
                                tranId = oicallLog.tran_id;
                            }
                            else
                            {
                                showToastMessage("fail");
                            }
                        }
                    }
            );
        }
        else
        {
            // set result

            activity.getIntent().putExtra("oicall_receiver_phone_number", groupUser.getPhoneNumber());
            activity.getIntent().putExtra("oicall_direct_connect", true);
            activity.getIntent().putExtra("receiver_name", groupUser.name);

            // Hands the raw, non-E.164 number back to the caller through the activity's own intent
            // and closes the picker screen.
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }

    /**
     * Zero or negative counts show as blank text rather than "0".
     */
    private void setCount(int count)
    {
        if (countView != null)
        {
            countView.setText(count > 0 ? Integer.toString(count) : "");
        }
    }

    private void setLabel(String text)
    {
        if (labelView != null)
        {
            labelView.setText(text);
        }
    }

    private void setCountText(String text)
    {
        if (countView != null)
        {
            countView.setText(text);
        }
    }

    private void setSearchText(String text)
    {
        if (searchEdit != null)
        {
            searchEdit.setText(text);
        }
    }

    /**
     * Without a positive button, the dialog only informs and both handlers do nothing. With one, a
     * positive choice repeats the dispatch that handleOicallClick uses for calls with more time
     * left, so the two places must stay in step.
     */
    private void showCallConfirm(GroupUser groupUser, String title, String msg, boolean hasPositiveButton)
    {
        if (!hasPositiveButton)
        {
            MessageBox.showMessage(activity, title, msg, new BaseDialog.OnDialogClickListener()
            {

                @Override
                public void onBackPressed()
                {

                }

                @Override
                public void onClick(int which, int buttonType)
                {

                }
            });
        }
        else
        {
            MessageBox.showConfirmMessage(activity, title, msg, new BaseDialog.OnDialogClickListener()
            {

                @Override
                public void onBackPressed()
                {

                }

                @Override
                public void onClick(int which, int buttonType)
                {
                    // -1 is the button type this handler treats as the positive choice; any other
                    // value leaves the call unstarted.
                    if (buttonType == -1 && hasPositiveButton)
                    {
                        if (oicallMode == 0)
                        {
                            if (!PreferenceUtil.getInstance(activity).getOiPhoneWationgDoNotDisplay())
                            {
                                startWaitingActivity(groupUser);
                            }
                            else
                            {
                                startDirectCall(groupUser);
                            }
                        }
                        else if (oicallMode == 1)
                        {
                            startDirectCall(groupUser);
                        }
                    }
                }
            });
        }

        // Runs after either dialog is requested, setting the positive button label to the check
        // action text.
        MessageBox.setButtonPositiveText(R.string.action_check);
    }

    /**
     * Builds one invite message and texts it to all the given users. The link is the group's
     * dn_url when set, otherwise the default link string. The name is the group name, or the
     * account's real name when no group record was loaded.
     */
    private void sendGroupInvite(List<GroupUser> users, boolean listShow, Callbacks.Callback1 callback)
    {
        String url = (group != null && !TextUtils.isEmpty(group.dn_url) ? group.dn_url : getString(R.string.label_oitalk_dn_url));
        String msg = getString(R.string.label_invite_string_default);
        String name = (group != null ? group.getName() : App.getAccount().getRealName());

        // The default invite string takes the name first and the link second.
        msg = String.format(msg, name, url);
        sendInviteSms(users, msg, null);

        // Reports 0 as soon as the task is started, not after the SMS step has run.
        if (callback != null)
        {
            callback.onDone(0);
        }
    }

    /**
     * Joins the recipients' numbers into one SMS request off the UI thread, then reports 0 through
     * the callback on the UI thread in onPostExecute.
     */
    class SendInviteSmsTask extends AsyncTask<Void, Void, Void>
    {
        private List<GroupUser> pendingUsers = null;
        private String senderName;
        private Callbacks.Callback1 callback = null;
        private String smsContent = "";



        public SendInviteSmsTask(List<GroupUser> pendingUsers, String senderName, String content, Callbacks.Callback1 callback)
        {
            this.pendingUsers = pendingUsers;
            this.senderName = senderName;
            this.smsContent = content;
            this.callback = callback;
        }



        @Override
        protected Void doInBackground(Void... params)
        {
            Iterator iter = pendingUsers.iterator();
            String phoneNumber = "";

            // One user gives the bare number. Several give every number followed by a comma: two
            // users with numbers A and B give "A,B,". An empty list leaves the string empty.
            if (pendingUsers.size() == 1)
            {
                GroupUser user = pendingUsers.get(0);
                phoneNumber = user.getPhoneNumber();
            }
            else
            {
                while (iter.hasNext())
                {
                    GroupUser user = (GroupUser)iter.next();
                    phoneNumber += user.getPhoneNumber() + ",";
                }
            }

            // Sent through CommonUtil with the lifecycle activity as context.
            CommonUtil.sendSMS(getLifecycleActivity(), phoneNumber, smsContent, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (callback != null)
            {
                callback.onDone(0);
            }
        }
    }

    /**
     * Opens the inbound waiting screen with the same extras as startWaitingActivity plus the
     * virtual number, and expects no result back. The extra keys are used exactly as written, so a
     * reader must look them up with the same spelling.
     */
    private void startInboundWaitingActivity(GroupUser user, String virtualNumber)
    {
        Intent i = new Intent(activity, OicallWatingForConnectionInboundActivity.class);

        i.putExtra("group_id", groupId);
        i.putExtra("recevier_phone_number", toE164PhoneNumber(user.getPhoneNumber()));
        i.putExtra("available_time", formatCallTime(totalTime));
        i.putExtra("recevier_name", user.name);
        i.putExtra("enter_main", enterMain);
        i.putExtra("virtual_num", virtualNumber);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);

        return;
    }

    /**
     * Chooses what a call button press does from the remaining talk time in seconds. Members
     * without a phone number are ignored.
     */
    private void handleOicallClick(GroupUser user)
    {
        // no phone number
        if (user.getPhoneNumber().isEmpty())
        {
            return;
        }

        // Example: totalTime 120 shows a confirm dialog quoting the formatted time, and a positive
        // choice starts the call. totalTime 0 shows an information-only dialog that starts
        // nothing. totalTime 301 skips the dialog and calls right away.
        if (totalTime > 0 && totalTime <= 300)
        {
            // 5분 이하
            showCallConfirm(user,
                            getString(R.string.label_oicall_call_time_title),
                            String.format(getString(R.string.label_oicall_call_time_comment), formatCallTime(totalTime)),
                            true);
        }
        else if (totalTime <= 0)
        {
            // no time
            showCallConfirm(user,
                            getString(R.string.label_oicall_call_time_lack_title),
                            getString(R.string.label_oicall_call_time_lack_comment),
                            false);
        }
        else
        {
            // In mode 0 the waiting screen is shown unless the user has turned it off in
            // preferences; mode 1 always calls directly. Any other mode does nothing.
            if (oicallMode == 0)
            {
                if (!PreferenceUtil.getInstance(activity).getOiPhoneWationgDoNotDisplay())
                {
                    startWaitingActivity(user);
                }
                else
                {
                    startDirectCall(user);
                }
            }
            else if (oicallMode == 1)
            {
                startDirectCall(user);
            }
        }
    }

    /**
     * Starts the outbound waiting screen from the host activity, so the result for request code
     * 1001 goes to that activity rather than to this fragment.
     */
    private void startWaitingActivity(GroupUser user)
    {
        Intent i = new Intent(activity, OicallWatingForConnectionActivity.class);

        i.putExtra("group_id", groupId);
        i.putExtra("recevier_phone_number", toE164PhoneNumber(user.getPhoneNumber()));
        i.putExtra("available_time", formatCallTime(totalTime));
        i.putExtra("recevier_name", user.name);
        i.putExtra("enter_main", enterMain);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(i, 1001);
    }

    /**
     * Passes the group and member ids, account id and name to the profile screen. The oicall_extra
     * flag is added only when the profile was opened from the call path.
     */
    private void openProfile(GroupUser user, boolean isOicallClick)
    {
        Intent intent;

        if (!isProfileGroup(groupId))
        {
            intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
        }
        else
        {
            intent = new Intent(getLifecycleActivity(), GroupUserProfileActivity.class);
        }

        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", user._id);
        intent.putExtra("account_id", user.account_id);
        intent.putExtra("name", user.name);

        if (isOicallClick)
        {
            intent.putExtra("oicall_extra", isOicallClick);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * totalTime is in seconds. 3725 gives hour 1, min 2, sec 5 (the x시간 x분 x초 text); 125 gives min
     * 2, sec 5; 3600 gives the hour-only text; 3605 gives hour 1, min 0, sec 5. When nothing below
     * matches, the default is the seconds text with "0": that covers 0.
     */
    private String formatCallTime(int totalTime)
    {
        // Negative input gives non-positive parts that match no branch, so it also yields the
        // default text: for -5, hour 0, min 0 and sec -5 keep the "0" seconds text.
        int hour = totalTime / 3600;
        int min = (totalTime % 3600) / 60;
        int sec = (totalTime % 3600) % 60;

        String formattedCalltime = String.format(getResources().getString(R.string.label_call_time_1), "0");

        if (hour > 0 && sec > 0) // x시간 x분 x초
        {
            formattedCalltime = String.format(getResources().getString(R.string.label_call_time_4), Integer.toString(hour), Integer.toString(min), Integer.toString(sec));
        }
        else if (hour > 0 && min > 0 && sec == 0) // x시간 x분
        {
            formattedCalltime = String.format(getResources().getString(R.string.label_call_time_5), Integer.toString(hour), Integer.toString(min));
        }
        else if (hour > 0 && min == 0 && sec == 0) // x시간
        {
            formattedCalltime = String.format(getResources().getString(R.string.label_call_time_6), Integer.toString(hour));
        }
        else if (hour == 0 && min > 0 && sec > 0) // x분 x초
        {
            formattedCalltime = String.format(getResources().getString(R.string.label_call_time_3), Integer.toString(min), Integer.toString(sec));
        }
        else if (hour == 0 && min == 0 && sec > 0) // x초
        {
            formattedCalltime = String.format(getResources().getString(R.string.label_call_time_1), Integer.toString(sec));
        }
        else if (hour == 0 && min > 0 && sec == 0) // x분
        {
            formattedCalltime = String.format(getResources().getString(R.string.label_call_time_2), Integer.toString(min));
        }

        return formattedCalltime;
    }

    /**
     * Safe to call before loadView, when the adapter is still null.
     */
    private void notifyAdapter()
    {
        if (getAdapter() != null)
        {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Creates the bucket for the initial first, even for a deleted user, but only stores users
     * that are not deleted. Any exception, such as a null map or user, is printed and swallowed.
     */
    private synchronized void putGroupUser(String initialSound, GroupUser user)
    {
        try
        {
            if (!groupUserMap.containsKey(initialSound))
            {
                groupUserMap.put(initialSound, new ConcurrentHashMap<String, GroupUser>());
            }

            ConcurrentHashMap<String, GroupUser> items = null;

            if (!user.deleted)
            {
                items = groupUserMap.get(initialSound);
            }

            if (items != null)
            {
                // The checked flag is restored from SelectTargets on every reload, so selections
                // made earlier survive a rebuild of the map.
                user.checked = SelectTargets.isExist(user._id);
                items.put(user._id, user);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks the candidates that filterUsers then matches in detail. An English letter searches
     * only the lowercase and uppercase buckets for that initial; any other first character returns
     * every member. For example, searchString "k" collects the buckets "k" and "K".
     */
    private List<GroupUser> searchUsers(String searchString)
    {
        List<GroupUser> users = new ArrayList<GroupUser>();
        List<GroupUser> currentUsers = null;
        // Precondition: searchString must be non-empty, or charAt throws.
        char ch = searchString.charAt(0);

        if (!SoundSearcher.isNum(ch) && SoundSearcher.isEng(ch))
        {
            currentUsers = getGroupUsersOf(searchString.toLowerCase());
            users.addAll(currentUsers);

            currentUsers = getGroupUsersOf(searchString.toUpperCase());
        }
        else
        {
            currentUsers = getGroupUsers();
        }

        users.addAll(currentUsers);

        return users;
    }

    /**
     * Rebuilds the adapter's items from the search text. Empty text shows everyone. Otherwise each
     * candidate from searchUsers is kept if its name or its dash-free phone number matches the
     * text, and the adapter is then refreshed.
     */
    private void filterUsers(String pendingSearchString)
    {
        List<GroupUser> users = new ArrayList<GroupUser>();
        // Keyed by _id so that a member matching on both letter cases and on the phone number is
        // still added only once.
        Map<String, String> dupCheck = new HashMap<>();

        if (TextUtils.isEmpty(pendingSearchString))
        {
            users.addAll(getGroupUsers());
        }
        else
        {
            String initialSound = getInitialSound(pendingSearchString);
            List<GroupUser> currentUsers = searchUsers(initialSound);

            for (int i = 0; i < currentUsers.size(); i++)
            {
                GroupUser user = currentUsers.get(i);
                char ch = pendingSearchString.charAt(0);

                // An English first character tries the lowercase and uppercase forms of the whole
                // text against the name; other text is matched as typed.
                if (SoundSearcher.isEng(ch))
                {
                    if (SoundSearcher.matchString(user.name, pendingSearchString.toLowerCase()) && !dupCheck.containsKey(user._id))
                    {
                        dupCheck.put(user._id, user.account_id);
                        users.add(user);
                    }

                    if (SoundSearcher.matchString(user.name, pendingSearchString.toUpperCase()) && !dupCheck.containsKey(user._id))
                    {
                        dupCheck.put(user._id, user.account_id);
                        users.add(user);
                    }
                }
                else
                {
                    if (SoundSearcher.matchString(user.name, pendingSearchString) && !dupCheck.containsKey(user._id))
                    {
                        dupCheck.put(user._id, user.account_id);
                        users.add(user);
                    }
                }

                // Dashes are removed from the stored number before matching, so typing "0101234"
                // matches a stored "010-1234". The text is not stripped, so a query containing a
                // dash can still miss.
                if (SoundSearcher.matchString(user.getPhoneNumber().replace("-", ""), pendingSearchString) && !dupCheck.containsKey(user._id))
                {
                    dupCheck.put(user._id, user.account_id);
                    users.add(user);
                }
            }
        }

        // setItems replaces the list and notifyAdapter redraws it; with no adapter the filtered
        // result is discarded.
        if (getAdapter() != null)
        {
            getAdapter().setItems(users);
            notifyAdapter();
        }
    }

    /*************************************************************
     *
     * Lifecycle
     *
     */

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_organi_group_member;
    }

    /**
     * Reads this group's member sync date from the database under the party_user_sync_dt key.
     */
    public String getSyncDate()
    {
        return DBManager.getInstance().getGroupPartySyncDate(groupId, "", "party_user_sync_dt");
    }

    /**
     * Wires the search box, labels and list. It relies on activity already being set by onAttach,
     * because the adapter listener reads the activity's intent when it is built.
     */
    @Override
    public View loadView(View v)
    {
        View layout = v.findViewById(R.id.ll_search_layout);

        if (layout != null)
        {
            searchEdit = (EditText)layout.findViewById(R.id.et_search);

            searchDeleteButton = (FrameLayout)layout.findViewById(R.id.btn_search_delete);
            searchDeleteButton.setOnClickListener(this);
            setSearchText("");

            searchEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Filtering runs on the thread that delivers the text change. The label update
                    // below reads the adapter count afterwards, so it sees the filtered total.
                    filterUsers(s.toString());

                    try
                    {
                        final int length = s.length();
                        // Posted through runOnUiThread so the view updates run on the UI thread; a
                        // failure, such as a detached fragment, is printed and ignored.
                        getLifecycleActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (searchDeleteButton != null)
                                {
                                    searchDeleteButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                                }
                                int count = 0;

                                if (getAdapter() != null)
                                {
                                    count = getAdapter().getCount();
                                }

                                // With no search text the group label and plain count are shown,
                                // blank for zero; while searching the search label and a formatted
                                // person count are shown.
                                if (length <= 0)
                                {
                                    setLabel(getString(R.string.label_group_member));
                                    setCount(count);
                                }
                                else
                                {
                                    setLabel(getString(R.string.search));
                                    setCountText(String.format(getString(R.string.label_person), Integer.toString(count)));
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        labelView = (TextView)v.findViewById(R.id.tv_label);
        countView = (TextView)v.findViewById(R.id.tv_num);

        listView = (ListView)v.findViewById(R.id.lv_group_user_list);
        // The flag passed to the adapter is the negation of isCheckMode. The group is whatever
        // onCreate loaded, possibly null.
        adapter = new GroupUserListAdapter(getContext(), 0, null, !isCheckMode(), isOicallExtra, group, new GroupUserListAdapter.OnUserCheckListener()
        {
            // The activity's intent is captured once, when the listener is created, and reused for
            // every result this listener returns.
            private final Intent intent = activity.getIntent();

            @Override
            public void checkUserPhonenumber(GroupUser user)
            {
                intent.putExtra("phone_num", user.getPhoneNumber());
                intent.putExtra("org_user_name", user.getName());

                // Returns the member's raw phone number and name to the caller and closes the
                // screen.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void oiCallbtn(GroupUser user)
            {
                selectedPhoneNumber = user.getPhoneNumber();
                handleOicallClick(user);
            }

            @Override
            public void showProfile(GroupUser user)
            {
                openProfile(user, true);
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        // The host must implement OnUserCheckItemListener and be an OrganizationChartActivity; a
        // failure of either cast is rethrown as a ClassCastException naming the missing interface.
        super.onAttach(context);

        try
        {
            checkItemListener = (OnUserCheckItemListener)context;
            setActivity((Activity)context);
        }
        catch (ClassCastException ce) {
            throw new ClassCastException(context.toString() + "must implenet onUserCheckItemListener");
        }
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onCallStateIdle()
    {
        // The top activity is matched by its full class name, built from the package name. If
        // another screen is in front when the call ends, the pending result stays set until a
        // later idle event.
        boolean isActive = SysUtil.isTopActivityActived(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".organization.organizationchart.OrganizationChartActivity");

        if (pendingCallResult && isActive)
        {
            pendingCallResult = false;

            getLifecycleActivity().getIntent().putExtra("oicall_receiver_phone_number", receiverPhoneNumber);
            getLifecycleActivity().getIntent().putExtra("oicall_tran_id", tranId);
            getLifecycleActivity().setResult(Activity.RESULT_OK, getLifecycleActivity().getIntent());
        }
    }

    @Override
    public void onCallStateOffHook()
    {
        // Only mode 1 waits for the call to end before setting a result; other modes return
        // earlier.
        if (oicallMode == 1)
        {
            pendingCallResult = true;
        }
    }

    @Override
    public void onCallStateRunning()
    {

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_search_delete)
        {
            setSearchText("");
        }
    }

    /**
     * Reads the launch arguments, defaulting to an empty group, list type 10, no oicall extra,
     * zero time and no enter_main. It then loads the call mode, the virtual number, the group and
     * its hide setting before any loading starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            groupId = bundle.getString("group_id", "");
            listItemType = bundle.getInt("list_item_type", 10);
            isOicallExtra = bundle.getBoolean("oicall_extra", false);
            totalTime = bundle.getInt("total_time", 0);
            enterMain = bundle.getBoolean("enter_main", false);
        }

        oicallMode = DBManager.getInstance().getOicallMode();
        oicallRegPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);

        // Only the second registered number is used as the virtual number, so a list of one leaves
        // it empty.
        if (oicallRegPhoneNumbers != null && oicallRegPhoneNumbers.size() > 1)
        {
            virtualNumber = oicallRegPhoneNumbers.get(1);
        }

        group = getGroup(groupId);
        // group.ui is read only when the group and its ui settings exist.
        hideNotInstallUser = (group != null && group.ui != null && group.ui.hide_not_install_user ? true : false);

        inviteStrings = getResources().getStringArray(R.array.label_group_invite_string_list);

        // Starts each creation with an empty map; onResume fills it.
        if (groupUserMap != null)
        {
            groupUserMap.clear();
        }

        // Registers this fragment for phone-state callbacks; onDestroy undoes this with uninit.
        TelephonyManagerHelper.init(getContext(), this);
        TelephonyManagerHelper.onResume(getContext());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The map is dropped after destruction, so any load still running afterwards finds a null
        // map.
        if (groupUserMap != null)
        {
            groupUserMap.clear();
            groupUserMap = null;
        }

        TelephonyManagerHelper.uninit(getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (getAdapter() != null)
        {
            GroupUser user = getAdapter().getItem(position);

            if (user != null)
            {
                // In check mode, members with an account open their profile, and members without
                // one are sent an invite SMS. Outside check mode, a click toggles selection.
                if (isCheckMode())
                {
                    if (!TextUtils.isEmpty(user.account_id))
                    {
                        openProfile(user, false);
                    }
                    else
                    {
                        // The reusable list is cleared first, so each invite goes to exactly the
                        // clicked member.
                        selectedUsers.clear();
                        selectedUsers.add(user);
                        sendGroupInvite(selectedUsers, false, null);
                    }

                }
                else
                {
                    // The flag is flipped on the shared GroupUser object before the host is told,
                    // so the host sees the new state.
                    boolean checked = user.checked;
                    user.checked = !checked;

                    checkItemListener.OnUserCheckItem(user);
                }
            }

            // Runs after any click, even one on a null item, so the checkbox state is redrawn.
            notifyAdapter();
        }
    }

    @Override
    public void onReceiver(Intent intent)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (searchEdit != null)
        {

            // Members are reloaded only when the search box is empty; with text in it, the current
            // filtered items stay as they are.
            String searchString = searchEdit.getText().toString();

            if (TextUtils.isEmpty(searchString))
            {
                loadGroupUsers(groupId, new Callbacks.Callback0()
                {
                    @Override
                    public void onDone()
                    {
                        try
                        {

                            if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing())
                            {
                                return;
                            }
                            // The load callback arrives on a background thread, so the list
                            // refresh is posted to the UI thread; a finishing or missing activity
                            // skips it.
                            getLifecycleActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (getAdapter() != null)
                                    {
                                        getAdapter().setItems(getGroupUsers());
                                        notifyAdapter();

                                        setCount(getAdapter().getCount());
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Redraws the existing items, such as checked flags changed elsewhere, without reloading
        // from the database.
        notifyAdapter();
    }

    @Override
    public void setActivity(Activity act)
    {
        // Throws ClassCastException for any host that is not an OrganizationChartActivity;
        // onAttach turns that into its own message.
        activity = (OrganizationChartActivity)act;
    }

    /**
     * Sorts in place by name using String.compareTo, which is case-sensitive. Null or empty names
     * count as "" and come first, and "Bob" sorts before "adam" because uppercase letters have
     * lower character codes.
     */
    public void sort(List<GroupUser> list)
    {
        Collections.sort(list, new Comparator<GroupUser>()
        {
            @Override
            public int compare(GroupUser lhs, GroupUser rhs)
            {
                String o1 = "";
                String o2 = "";

                if (!TextUtils.isEmpty(lhs.name))
                {
                    o1 = lhs.name;
                }
                if (!TextUtils.isEmpty(rhs.name))
                {
                    o2 = rhs.name;
                }

                return o1.compareTo(o2);
            }
        });
    }

    /**
     * Delegates to the adapter by user id and does nothing before the adapter exists.
     */
    public void unCheckedGroupUser(String userId)
    {
        if (getAdapter() != null)
        {
            getAdapter().unCheckedItem(userId);
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces; it is called after each selection
     * toggle with the updated user.
     */
    public interface OnUserCheckItemListener
    {
        void OnUserCheckItem(GroupUser user);
    }
}
