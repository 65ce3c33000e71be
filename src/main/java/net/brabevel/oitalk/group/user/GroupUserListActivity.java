/*
 * Shows a group's members in a GroupUserListFragment. After a call, it polls the server for that
 * call's log and opens OicallEndActivity with the formatted remaining time and call time. onCreate
 * reads the intent extras, copies them into the fragment's arguments, and loads the Group from
 * GroupDB for later use by the end screen. Polling starts in one of two ways: an oicall_tran_id
 * returned to onActivityResult, or the phone going off-hook and then idle while this activity is
 * on top. pollCallLogTask repeats once per second until a call result arrives, 20 attempts have
 * passed, or a request fails. onDestroy releases the pending handler work and the telephony
 * listener.
 */
package net.brabevel.oitalk.group.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.oiphone.OicallEndActivity;

public class GroupUserListActivity
        extends BasePermissionActivity
        implements TelephonyManagerHelper.OnPhoneStateListener {

    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_DEPARTMENT_ID = "department_id";
    public static final String EXTRA_DEPARTMENT_NAME = "department_name";
    public static final String EXTRA_GROUP_NAME = "group_name";
    public static final String EXTRA_TOTAL_MEMBER_COUNT = "total_member_count";
    public static final String EXTRA_OICALL_EXTRA = "oicall_extra";
    public static final String EXTRA_TOTAL_TIME = "total_time";
    public static final String EXTRA_ENTER_MAIN = "enter_main";

    private static final int REQ_CODE_OICALL_END = 1002;

    /**
     * This is the static hand-over for the idle-state path: onCallStateIdle moves its value into
     * tranId and then resets it to empty.
     */
    public static String smGuListActivityTranId = "";

    private TextView titleView = null;
    private TextView nameView = null;
    private String groupId = "";
    private String groupName = "";
    private String departmentId = "";
    private String departmentName = "";
    private boolean oiCallExtra = false;
    private int totalTime = 0;
    private int totalMemberCount = 0;
    private boolean enterMain = false;
    private GroupUserListFragment userFragment = null;
    /**
     * All poll scheduling goes through this handler, and onDestroy removes everything still queued
     * on it.
     */
    public Handler mHandler = new Handler();
    /**
     * Off-hook sets this flag and idle consumes it, so only an idle state that follows an off-hook
     * starts a poll.
     */
    private boolean callWasOffHook = false;
    /**
     * Counts consecutive polls that returned no call result. It goes back to 0 when a result
     * arrives or when the limit is reached.
     */
    private int retryCount = 0;

    private String receiverPhone = "";
    private Group group = null;
    private String tranId = "";

    private Runnable pollCallLogTask = new Runnable() {

        @Override
        public void run() {
            if (mHandler != null) {
                // Pending copies of the task are removed first, so only one poll chain runs even
                // if the task was posted from several places.
                mHandler.removeCallbacks(pollCallLogTask);
            }

            requestCallUsage(groupId, tranId, new Callbacks.Callback2() {

                @Override
                public void onDone(int code, Object result) {
                    if (code == 0) {
                        Api.oiCallLogSub.Data data = (Api.oiCallLogSub.Data) result;

                        // A missing oicall_log or call_result means the outcome is not recorded
                        // yet, so the else branch tries again.
                        if (data.oicall_log != null && data.oicall_log.call_result != null) {
                            // tranId and retryCount are reset before the end screen opens, so the
                            // next trigger starts with fresh state.
                            tranId = "";
                            retryCount = 0;

                            String availableTime = formatCallTime(data.oicall_remaining_sec);
                            String totalCallTime = formatCallTime(data.oicall_log.view_time_sec);
                            // This is stored in the field rather than passed on, because
                            // startOiCallEnd reads receiverPhone directly.
                            receiverPhone = data.oicall_log.receiver.phone_e164;
                            startOiCallEnd(availableTime, totalCallTime, data.oicall_log.receiver.name, group);
                        } else {
                            if (mHandler != null) {
                                retryCount++;

                                // Trace: failed run k sets retryCount to k and reschedules only
                                // while k < 20. That gives at most 20 polls one second apart,
                                // after which tranId is dropped.
                                if (retryCount < 20) {
                                    mHandler.postDelayed(pollCallLogTask, 1000L);
                                } else {
                                    tranId = "";
                                    retryCount = 0;
                                }
                            }
                        }
                    } else {
                        // A nonzero code drops the transaction and does not reschedule, so polling
                        // stops at once.
                        tranId = "";
                    }
                }
            });
        }
    };

    private void showFragment(int holderId, BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(holderId, fragment);
        transaction.commit();
    }

    /**
     * Adapts the three-argument client callback to a two-argument one and discards the second
     * result. A null callback is allowed.
     */
    private void requestCallUsage(String groupId, String tranId, final Callbacks.Callback2 callback) {
        ApiClient.getInstance().requestOiCallUsageHistory(groupId, tranId, new Callbacks.Callback3() {

            @Override
            public void onDone(int code, Object result, Object result2) {
                if (callback != null) {
                    callback.onDone(code, result);
                }
            }
        });
    }

    private String toE164Phone(String phoneNumber) {
        // The SIM's region is used so that a national number is converted with the SIM country's
        // calling code.
        String regionCode = DeviceUtil.getSimRegionCode(this);
        return DeviceUtil.getPhoneNumberE164(phoneNumber, regionCode);
    }

    private void initFragment() {
        userFragment = new GroupUserListFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GROUP_ID, groupId);
        bundle.putString(EXTRA_GROUP_NAME, groupName);

        // departmentId is read with plain getStringExtra and can be null, so it is only added when
        // present.
        if (departmentId != null) {
            bundle.putString(EXTRA_DEPARTMENT_ID, departmentId);
        }

        bundle.putInt(EXTRA_TOTAL_MEMBER_COUNT, totalMemberCount);
        bundle.putBoolean(EXTRA_OICALL_EXTRA, oiCallExtra);
        bundle.putInt(EXTRA_TOTAL_TIME, totalTime);
        bundle.putBoolean(EXTRA_ENTER_MAIN, enterMain);

        userFragment.setArguments(bundle);
        showFragment(R.id.v_container, userFragment);
    }

    private void readIntentExtras(Intent intent) {
        groupId = getIntentStr(intent, EXTRA_GROUP_ID);
        // Unlike the neighbouring extras, this one is read raw and may stay null; initFragment
        // checks for that.
        departmentId = intent.getStringExtra(EXTRA_DEPARTMENT_ID);
        departmentName = getIntentStr(intent, EXTRA_DEPARTMENT_NAME);
        groupName = getIntentStr(intent, EXTRA_GROUP_NAME);
        totalMemberCount = getIntent().getIntExtra(EXTRA_TOTAL_MEMBER_COUNT, 0);
        oiCallExtra = intent.getBooleanExtra(EXTRA_OICALL_EXTRA, false);
        totalTime = intent.getIntExtra(EXTRA_TOTAL_TIME, 0);
        enterMain = intent.getBooleanExtra(EXTRA_ENTER_MAIN, false);
    }

    private void startOiCallEnd(String availableTime, String totalCallTime, String receiverName, Group group) {
        Intent intent = new Intent(this, OicallEndActivity.class);
        // group is the one loaded in onCreate; its id, name and group_user_id are passed on.
        intent.putExtra(EXTRA_GROUP_ID, group._id);
        intent.putExtra(EXTRA_GROUP_NAME, group.getName());
        intent.putExtra("group_user_id", group.group_user_id);
        intent.putExtra("recevier_phone_number", toE164Phone(receiverPhone));
        intent.putExtra("recevier_name", receiverName);
        intent.putExtra("available_time", availableTime);
        intent.putExtra("total_call_time", totalCallTime);
        intent.putExtra("enter_path", "main");
        // CLEAR_TOP together with SINGLE_TOP brings an existing OicallEndActivity in this task
        // back to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_OICALL_END);
    }

    /**
     * Splits seconds into hours, minutes and seconds, then picks a label by which parts are
     * nonzero. Example: 3725 gives h=1, remainder 125, m=2, s=5, so label_call_time_4 is used with
     * "1", "2", "5". As another example, 120 gives h=0, m=2, s=0, so label_call_time_2 is used
     * with "2".
     */
    private String formatCallTime(int value) {
        int h;
        int m;
        int s;
        h = value / 3600;
        value = value % 3600;
        m = value / 60;
        value = value % 60;
        s = value;

        String timeStr = "";

        // When both hours and seconds are nonzero, the h/m/s label is used even if minutes are 0.
        // For example, 3605 formats as "1", "0", "5".
        if (h > 0 && s > 0) {
            timeStr = String.format(getResources().getString(R.string.label_call_time_4),
                    Integer.toString(h), Integer.toString(m), Integer.toString(s));
        } else if (h > 0 && m > 0 && s == 0) {
            timeStr = String.format(getResources().getString(R.string.label_call_time_5),
                    Integer.toString(h), Integer.toString(m));
        } else if (h > 0 && m == 0 && s == 0) {
            timeStr = String.format(getResources().getString(R.string.label_call_time_6),
                    Integer.toString(h));
        } else if (h == 0 && m > 0 && s > 0) {
            timeStr = String.format(getResources().getString(R.string.label_call_time_3),
                    Integer.toString(m), Integer.toString(s));
        } else if (h == 0 && m == 0 && s > 0) {
            timeStr = String.format(getResources().getString(R.string.label_call_time_1),
                    Integer.toString(s));
        } else if (h == 0 && m > 0 && s == 0) {
            timeStr = String.format(getResources().getString(R.string.label_call_time_2),
                    Integer.toString(m));
        } else {
            // Only 0 or negative input reaches this branch. For example, -5 gives h=0, m=0, s=-5,
            // matches no case above, and shows the zero-seconds label.
            timeStr = String.format(getResources().getString(R.string.label_call_time_1), "0");
        }

        return timeStr;
    }

    private void initView() {
        View appBar = findViewById(R.id.v_app_bar);

        if (appBar != null) {
            Toolbar toolbar = (Toolbar) appBar.findViewById(R.id.toolbar);
            titleView = (TextView) appBar.findViewById(R.id.tv_title);
            nameView = (TextView) appBar.findViewById(R.id.tv_name);
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared, so a request code carrying extra high bits, as
        // fragment-started requests do, still matches these cases.
        switch (requestCode & 0xFFFF) {
            // 1001 is handled exactly like REQ_CODE_OICALL_END.
            case 1001:
            case REQ_CODE_OICALL_END: {
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }

                String tranId = getIntentStr(data, "oicall_tran_id");
                // The value is copied into the field before posting, because pollCallLogTask reads
                // this.tranId and not this local variable.
                this.tranId = tranId;

                if (mHandler != null && !TextUtils.isEmpty(tranId)) {
                    mHandler.post(pollCallLogTask);
                }
            }
            break;
            case 1000: {
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }

                // The call details are written into this activity's own launch intent, which is
                // handed back as the result before finishing.
                getIntent().putExtra("oicall_tran_id", getIntentStr(data, "oicall_tran_id"));
                getIntent().putExtra("oicall_receiver_phone_number", getIntentStr(data, "oicall_receiver_phone_number"));
                getIntent().putExtra("oicall_connect", true);
                setResult(RESULT_OK, getIntent());
                finish();
            }
            break;
            case 900: {
                // Only code 900 reaches the superclass; any code not listed in this switch gets no
                // handling at all.
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    public void onBackPressed() {
        // Back is ignored while the fragment reports a refresh in progress.
        if (userFragment != null && userFragment.isRefreshing()) {
            return;
        }

        finish();
    }

    @Override
    public void onCallStateIdle() {
        // Checks whether this activity is on top by its class name built from the package name.
        boolean topActived = SysUtil.isTopActivityActived(this, getPackageName() + ".group.user.GroupUserListActivity");

        if (callWasOffHook && topActived) {
            callWasOffHook = false;

            if (mHandler != null) {
                // The static hand-over value is taken and then reset, so each value drives at most
                // one poll chain.
                tranId = smGuListActivityTranId;
                smGuListActivityTranId = "";
                mHandler.removeCallbacks(pollCallLogTask);
                // Any pending poll is removed before the new one is posted 100 ms later, which
                // keeps a single chain running.
                mHandler.postDelayed(pollCallLogTask, 100);
            }
        }
    }

    @Override
    public void onCallStateOffHook() {
        callWasOffHook = true;
    }

    @Override
    public void onCallStateRunning() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the views are
        // inflated with it.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupuser_list);
        readIntentExtras(getIntent());
        group = GroupDB.getInstance().get(groupId);
        initView();
        // Registers this activity as the phone-state listener; uninit in onDestroy undoes this.
        TelephonyManagerHelper.init(this, this);
        TelephonyManagerHelper.onResume(this);
        initFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            // A null token removes every queued callback and message, including pending polls, so
            // no poll runs after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

        TelephonyManagerHelper.uninit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The department is always passed as an empty string here.
        setTitle(groupName, "");
    }

    @Override
    public void setTitle(String title, String department) {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (nameView != null) {
            nameView.setText(department);
            // The department line is hidden when the text is empty.
            nameView.setVisibility(isEmptyText(department) ? View.GONE : View.VISIBLE);
        }
    }
}
