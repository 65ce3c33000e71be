/*
 * Shows call-time settings for one group, using the group name, group id and group user id from
 * the launching intent. The per-user and group-wide remaining time and the outgoing caller name
 * and number are first filled from the local database. onCreate runs loadGroupData before initView
 * because initView reads groupUser, group and oicallRegNumbers. Each onResume then asks the server
 * for the group and overwrites both time labels and groupUser. A result from the registered-number
 * screen replaces the outgoing name and number labels. onCreate also computes a seven-day window
 * that fetchOicallLog sends to the server.
 */
package net.brabevel.oitalk.organization.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.oiphone.CallingInfoDisplayActivity;
import net.brabevel.oitalk.oiphone.OiPhoneRegNumberListActivity;
import net.brabevel.oitalk.oiphone.OiPhoneUsageHistoryActivity;

/**
 * Registered as the click listener for the registered-number, usage-history and caller-info rows
 * and for the action-bar back area, though the back area's listener is replaced later in
 * setupCustomActionBar.
 */
public class OiCallSettingActivity extends BasePermissionActivity implements View.OnClickListener {
    /**
     * Request code for the registered-number list; onActivityResult only updates labels for this
     * code.
     */
    private static final int DEFAULT_REQUEST_CODE = 0;
    private String groupName = "";
    private String groupId = "";
    private String groupUserId = "";
    private RelativeLayout regNumberListLayout;
    private TextView availableTimeText;
    private TextView orgCallTimeText;
    private TextView outgoingNumberNameText;
    private TextView phoneNumberInfoText;
    private RelativeLayout usageHistoryLayout;
    private RelativeLayout callerInfoLayout;
    private RelativeLayout callTimeListLayout;
    private View callTimeListView;
    private TextView callerInfoStatusText;
    private View oiphoneCallerInfoView;
    private GroupUser groupUser;
    private Group group;
    /**
     * Filled by loadGroupData; initView reads index 0 when no organization name and number were
     * found in onCreate.
     */
    private List<String> oicallRegNumbers;
    /**
     * Its first two entries are read as organization name and phone number, but only when the list
     * has more than one entry.
     */
    private List<String> regPhoneNumbers;
    private String orgName = "";
    private String orgPhoneNumber = "";
    /**
     * Both bounds use DateUtil's string format; onCreate sets them and fetchOicallLog parses them
     * back into Date objects.
     */
    private String startDateStr = "";
    private String endDateStr = "";




    /**
     * Reads remaining seconds from the cached groupUser, using 0 when groupUser is null, and shows
     * them through formatCallTime.
     */
    private void bindGroupUserRemainingTime(TextView textView) {
        int remainingSec = 0;
        if (groupUser != null) {
            remainingSec = groupUser.oicall.remaining_sec;
        }

        String remainingString = formatCallTime(remainingSec);
        textView.setText(remainingString);
    }

    /**
     * Forwards the result code and object from syncGetGroup to cb and drops the third callback
     * argument; a null cb is allowed and the response is then ignored.
     */
    private void fetchGroup(String groupId, Callbacks.Callback2 cb) {
        ApiClient.getInstance().syncGetGroup(groupId, true, new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object obj, Object param) {
                if (cb != null) {
                    cb.onDone(result, obj);
                }
            }
        });
    }

    /**
     * Parses the stored bounds back into Dates and converts each local time to UTC before the
     * request. Both strings must already hold values that formattedStrToDate can parse, so
     * onCreate has to set them first.
     */
    private void fetchOicallLog(String groupId, Callbacks.Callback2 cb) {
        Date from = DateUtil.formattedStrToDate(startDateStr);
        Date to = DateUtil.formattedStrToDate(endDateStr);
        ApiClient.getInstance()
                .syncOicallLog(groupId, DateUtil.convertCurrentLocalTimeToUtc(from.getTime()),
                        DateUtil.convertCurrentLocalTimeToUtc(to.getTime()), 0, 0, true,
                        new Callbacks.Callback3() {
                            @Override
                            public void onDone(int result, Object obj, Object param) {
                                if (cb != null) {
                                    cb.onDone(result, obj);
                                }
                            }
                        });
    }

    /**
     * Forwards the secession result the same way fetchGroup does, so the caller only sees the
     * result code and the object.
     */
    private void secessionGroup2(String groupId, Callbacks.Callback2 cb) {
        ApiClient.getInstance().secessionGroup(groupId, new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object obj, Object param) {
                if (cb != null) {
                    cb.onDone(result, obj);
                }
            }
        });
    }

    /**
     * Loads cached data for the current account. This must run before initView, and it is not
     * repeated when onResume refreshes from the server.
     */
    private void loadGroupData() {
        groupUser = DBManager.getInstance().findGroupUser(groupId, App.getAccountId());
        group = GroupDB.getInstance().get(groupId);

        oicallRegNumbers = DBManager.getInstance().getGroupOicallData(groupId);

    }

    /**
     * The group_id extra is added only when the id is non-empty, so receivers can get the
     * broadcast without it.
     */
    private void sendRemoveGroupBroadcast(String groupId) {
        Intent intent = new Intent("net.brabevel.oitalk.remove_group");
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("group_id", groupId);
        }
        sendBroadcast(intent);
    }

    /**
     * Same as bindGroupUserRemainingTime but reads the group-wide remaining seconds, using 0 when
     * group is null.
     */
    private void bindGroupRemainingTime(TextView textView) {
        int remainingSec = 0;
        if (group != null) {
            remainingSec = group.oicall.remaining_sec;
        }

        String remainingString = formatCallTime(remainingSec);
        textView.setText(remainingString);
    }

    /**
     * Progress is hidden before any branch, so it closes on success and on failure. On failure x
     * is cast to Integer: -2001 and -41 pick their own messages and any other value gets the
     * generic secession failure message.
     */
    private void secedeGroupAndExit(String groupId) {
        final int progressId = showProgress();
        secessionGroup2(groupId, new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object x) {
                hideProgress(progressId);

                if (errorCode == 0) {
                    startMainActivity(groupId);
                } else {
                    int val = (Integer) x;
                    if (val == -2001) {
                        showErrorBox(getString(R.string.fail_deleted_group));
                    } else if (val == -41) {
                        showErrorBox(getString(R.string.err_msg_is_owner));
                    }  else {
                        showErrorBox(getString(R.string.fail_secession_gorup));
                    }
                }
            }
        });
    }

    /**
     * The view is set twice; the second call uses full-width layout params. The second
     * setOnClickListener on actionBack replaces the first, so a tap there calls finish directly.
     * The subtitle is hidden even though its text is set to groupName.
     */
    private void setupCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        View v = LayoutInflater.from(this).inflate(R.layout.oicall_setting_actionbar_custom, null);

        actionBar.setCustomView(v);

        TextView title = (TextView) v.findViewById(R.id.text1);
        TextView subTitle = (TextView) v.findViewById(R.id.text2);
        subTitle.setVisibility(View.GONE);

        LinearLayout actionBack = (LinearLayout) v.findViewById(R.id.action_back);
        actionBack.setOnClickListener(this);

        title.setText(getResources().getString(R.string.label_oicall));
        subTitle.setText(groupName);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT);

        actionBar.setCustomView(v, lp);

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The number is parsed against the device region from CountryCodeUtil and returned in national
     * format. Empty input or a parse failure returns an empty string, so callers never get null.
     */
    private String formatPhoneNumber(String inputPhoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        if (!TextUtils.isEmpty(inputPhoneNumber)) {
            try {
                String phoneNumberRegion = CountryCodeUtil.getRegionCode(OiCallSettingActivity.this);
                PhoneNumber phoneNumber = phoneUtil.parse(inputPhoneNumber, phoneNumberRegion);
                return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops the activities
     * above it instead of stacking a new one.
     */
    private void openCallingInfo(String groupId) {
        Intent intent = new Intent(this, CallingInfoDisplayActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Started for a result so that onActivityResult can refresh the outgoing name and number once
     * the list screen returns RESULT_OK.
     */
    private void openRegNumberList(String groupId) {
        Intent intent = new Intent(this, OiPhoneRegNumberListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, DEFAULT_REQUEST_CODE);
    }

    private void openUsageHistory(String groupId) {
        Intent intent = new Intent(this, OiPhoneUsageHistoryActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @SuppressLint("DefaultLocale")
    private String formatCallTime(int remainSecond) {
        String remainTime;
        int hour = remainSecond / 3600;
        int min = (remainSecond % 3600) / 60;
        // Equal to remainSecond % 60, because 3600 is a multiple of 60.
        int sec = (remainSecond % 3600) % 60;

        if(hour > 0 && sec > 0) {
            remainTime = String.format(getResources().getString(R.string.label_call_time_4), Integer.toString(hour), Integer.toString(min), Integer.toString(sec));
        } else if(hour > 0 && min > 0 && sec == 0) {
            remainTime = String.format(getResources().getString(R.string.label_call_time_5), Integer.toString(hour), Integer.toString(min));
        } else if(hour > 0 && min == 0 && sec == 0) {
            remainTime = String.format(getResources().getString(R.string.label_call_time_6), Integer.toString(hour));
        } else if(hour == 0 && min > 0 && sec > 0) {
            remainTime = String.format(getResources().getString(R.string.label_call_time_3), Integer.toString(min), Integer.toString(sec));
        } else if(hour == 0 && min == 0 && sec > 0) {
            remainTime = String.format(getResources().getString(R.string.label_call_time_1), Integer.toString(sec));
        } else if(hour == 0 && min > 0 && sec == 0) {
            remainTime = String.format(getResources().getString(R.string.label_call_time_2), Integer.toString(min));
        } else {
            remainTime = String.format(getResources().getString(R.string.label_call_time_1), "0");
        }

        return remainTime;
    }

    /**
     * Binds views and fills them from the fields loaded by onCreate; groupUser, group and
     * oicallRegNumbers must already be set.
     */
    private void initView() {

        initAppBar(findViewById(R.id.v_app_bar));


        regNumberListLayout = (RelativeLayout) findViewById(R.id.org_reg_number_list);
        availableTimeText = (TextView) findViewById(R.id.tv_available_time);
        orgCallTimeText = (TextView) findViewById(R.id.org_call_time);
        outgoingNumberNameText = (TextView) findViewById(R.id.outgoing_number_name);
        phoneNumberInfoText = (TextView) findViewById(R.id.phone_number_info);
        usageHistoryLayout = (RelativeLayout) findViewById(R.id.oiphone_usage_history);
        callerInfoLayout = (RelativeLayout) findViewById(R.id.oiphone_caller_info);
        callerInfoLayout.setOnClickListener(this);
        callTimeListLayout = (RelativeLayout) findViewById(R.id.rl_org_call_time_list);
        callTimeListView = findViewById(R.id.v_call_time_list);
        callerInfoStatusText = (TextView) findViewById(R.id.tv_caller_info_status);
        oiphoneCallerInfoView = findViewById(R.id.v_oiphone_caller_info);

        // Android 6.0 ~ 7.1 에서만 Caller Info 보이게
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callerInfoLayout.setVisibility(View.VISIBLE);
            oiphoneCallerInfoView.setVisibility(View.VISIBLE);
            // Overlay permission decides which status text the caller-info row shows.
            if (!Settings.canDrawOverlays(this)) {
                callerInfoStatusText.setText(getString(R.string.label_caller_info_status_sub));
            } else {
                callerInfoStatusText.setText(getString(R.string.label_caller_info_status));
            }
        } else {
            callerInfoLayout.setVisibility(View.GONE);
            oiphoneCallerInfoView.setVisibility(View.GONE);
        }

        // Only admins see the call-time list row and its matching view; a null groupUser hides
        // both.
        if (groupUser != null && groupUser.admin) {
            callTimeListLayout.setVisibility(View.VISIBLE);
            callTimeListView.setVisibility(View.VISIBLE);
        } else {
            callTimeListLayout.setVisibility(View.GONE);
            callTimeListView.setVisibility(View.GONE);
        }

        // 내 가용시간
        bindGroupUserRemainingTime(availableTimeText);
        // 기관 전체 통화시간
        bindGroupRemainingTime(orgCallTimeText);

        // With no organization data, the first registered number is shown under the
        // representative-number label. oicallRegNumbers must hold at least one entry here, or
        // get(0) throws.
        if(orgName.isEmpty() && orgPhoneNumber.isEmpty()) {
            outgoingNumberNameText.setText(getString(R.string.label_oitalk_representative_number));
            phoneNumberInfoText.setText(isEmptyText(oicallRegNumbers.get(0)) ? getString(R.string.label_not_reg_store_number) : formatPhoneNumber(formatPhoneNumber(oicallRegNumbers.get(0))));
        } else {
            outgoingNumberNameText.setText(orgName);
            phoneNumberInfoText.setText(isEmptyText(orgPhoneNumber) ? getString(R.string.label_not_reg_store_number) : formatPhoneNumber(orgPhoneNumber));
        }

        regNumberListLayout.setOnClickListener(this);
        usageHistoryLayout.setOnClickListener(this);
    }

    private void showErrorBox(String msg) {
        MessageBox.showMessage(this, getString(R.string.alert_warning), msg);
    }

    private void startMainActivity(String groupId) {
        FragmentManagerHelper.setCurrentPositionTag(0);
        sendRemoveGroupBroadcast(groupId);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
        finish();
    }

    /**
     * Returns null, so this screen supplies no intent filter to the base class.
     */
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

    /**
     * Results other than RESULT_OK go straight to super. The local orgName and orgPhoneNumber hide
     * the fields of the same name, so only the labels change and the fields keep the values from
     * onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == DEFAULT_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    String orgName = getIntentStr(data, "org_name");
                    String orgPhoneNumber = getIntentStr(data, "org_phone_number");

                    outgoingNumberNameText.setText(orgName);
                    phoneNumberInfoText.setText(formatPhoneNumber(orgPhoneNumber));
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the intent before super.onCreate and setContentView, so the
        // inflated layout uses it.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oicall_settings_layout);
        this.groupName = getIntentStr(this.getIntent(), "group_name");
        this.groupId = getIntentStr(this.getIntent(), "group_id");
        this.groupUserId = getIntentStr(this.getIntent(), "group_user_id");
        this.oicallRegNumbers = new ArrayList<>();
        this.regPhoneNumbers = new ArrayList<>();
        // Replaces the empty list assigned just above with the database result.
        this.regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(this.groupId);
        if(this.regPhoneNumbers.size() > 1) {
            this.orgName = this.regPhoneNumbers.get(0);
            this.orgPhoneNumber = this.regPhoneNumbers.get(1);
        }

        // 오늘을 포함한 최근 7일
        long time = System.currentTimeMillis();
        // Today's date string is split by character position: year from 0-4, month from 5-7 and
        // day from 8-10, with a leading zero dropped. This only works while DateUtil returns that
        // layout.
        this.endDateStr = DateUtil.formattedDateToStr(new Date(time));

        String year = this.endDateStr.substring(0, 4);
        String month = this.endDateStr.substring(5, 6).equals("0") ? this.endDateStr.substring(6, 7) : this.endDateStr.substring(5, 7);
        String day = this.endDateStr.substring(8, 9).equals("0") ? this.endDateStr.substring(9, 10) : this.endDateStr.substring(8, 10);

        // Time.set with a day, a zero-based month and a year gives local midnight of today. If
        // that is T, 'to' is T + 86,399,000 ms, which is 23:59:59 today, and 'from' is T −
        // 518,400,000 ms, which is midnight six days earlier. The window therefore covers seven
        // days including today.
        Time t = new Time();
        t.set(Integer.parseInt(day), Integer.parseInt(month) - 1, Integer.parseInt(year));
        long endTime = t.toMillis(true);
        Date to = new Date(endTime + DateUtils.DAY_IN_MILLIS - 1000);
        Date from = new Date(endTime - DateUtils.DAY_IN_MILLIS * 6);

        this.endDateStr = DateUtil.formattedDateToStr(to);
        this.startDateStr = DateUtil.formattedDateToStr(from);


        // Order matters: initView reads what loadGroupData loads.
        loadGroupData();
        initView();
    }

    /**
     * Only the three row ids are handled; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.oiphone_usage_history:
                openUsageHistory(groupId);
                break;
            case R.id.oiphone_caller_info:
                openCallingInfo(groupId);
                break;
            case R.id.org_reg_number_list:
                openRegNumberList(groupId);
                break;
        }
    }

    /**
     * Refreshes from the server on every resume. The result is ignored once the activity is
     * finishing. A non-zero result leaves the labels from initView as they are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_oicall), "");
        fetchGroup(groupId, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object obj) {
                if (isFinishing()) {
                    return;
                }

                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Missing group_user, group or oicall values show as zero time.
                            // groupUser is replaced with the server value, but group is not
                            // updated. The overlay status is updated for Android 6.0 and later
                            // even where initView hid the caller-info row.
                            Api.GetGroupInfo.Data data = (Api.GetGroupInfo.Data) obj;
                            if (data != null) {
                                availableTimeText.setText(formatCallTime(data.group_user != null
                                        && data.group_user.oicall != null ? data.group_user.oicall.remaining_sec : 0));
                                orgCallTimeText.setText(formatCallTime(data.group != null
                                        && data.group.oicall != null ? data.group.oicall.remaining_sec : 0));

                                groupUser = data.group_user;

                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.canDrawOverlays(OiCallSettingActivity.this)) {
                                        callerInfoStatusText.setText(getString(R.string.label_caller_info_status_sub));
                                    } else {
                                        callerInfoStatusText.setText(getString(R.string.label_caller_info_status));
                                    }
                                }
                            }
                        }
                    });

                    // The log request is sent only after a successful group fetch, and its result
                    // is discarded.
                    fetchOicallLog(groupId, new Callbacks.Callback2() {
                        @Override
                        public void onDone(int i, Object o) {}
                    });
                }
            }
        });
    }
}
