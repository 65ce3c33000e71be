/*
 * Lets a group member pick the caller ID used for outgoing calls: the group's representative
 * number, the store (office) phone, or one of the pre-registered senders listed in a RecyclerView.
 * onCreate reads the intent extras and local DB data, then initView decides which fixed rows are
 * visible and builds the list adapter. onResume syncs the group user from the server, reloads
 * senders on a background thread and restores the check marks from the member's current sender
 * type. Tapping a row fills selectedName/selectedPhoneNumber and opens a confirm dialog.
 * onRegDialogResult either sends the choice to the API, stores it and leaves, or reloads and
 * restores the earlier checks.
 */
package net.brabevel.oitalk.oiphone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Senders;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;

public class OiPhoneRegNumberListActivity extends BasePermissionActivityV2 implements View.OnClickListener {
    /**
     * Serves as the index of the first representative number and as the initial remainingSec
     * before onCreate overwrites it.
     */
    private final static int DEFAULT_ZERO = 0;
    private RecyclerView regNumberList;
    private LinearLayout listContainer;
    private FrameLayout emptyView;
    private List<Senders> senderList;
    private OiPhoneRegNumberAdapter adapter = null;
    /**
     * groupId, groupName and groupUserId start as "" and are filled from intent extras in
     * onCreate; every DB and API call below is keyed by them.
     */
    private String groupId = "";
    private String groupName = "";
    private String groupUserId = "";
    /**
     * Filled from getGroupOicallData in onCreate; initView treats index 0 as the primary and index
     * 1 as the secondary representative number.
     */
    private List<String> oicallNumbers = new ArrayList<>();
    private String primaryNumber = "";
    private String secondaryNumber = "";
    /**
     * Shared with the adapter through setCheckeds and keyed by phone_e164; setSingleChecked clears
     * it before each put so a tap leaves one checked row.
     */
    private LinkedHashMap<String, Senders> checkedSenders = new LinkedHashMap<>();
    /**
     * The current choice. Each row tap resets it to "", and it is returned as
     * org_name/org_phone_number when the screen closes outside the guide flow.
     */
    private String selectedPhoneNumber = "";
    private String selectedName = "";
    private String regSecondaryNumber = "";
    private String regPrimaryNumber = "";
    /**
     * Read only in initView, and only when it holds at least two entries.
     */
    private List<String> regPhoneNumbers = new ArrayList<>();
    private boolean isFromGuide = false;
    private boolean defaultEnabled = true;
    /**
     * Set to -1 when the extra is absent; startOitalkPhone then leaves the extra out of the
     * forwarded intent.
     */
    private int remainingSec = DEFAULT_ZERO;
    private RelativeLayout representativeLayout, storeLayout;
    private TextView representativeTitle;
    private TextView representativeNumberText, storeNumberText;
    private CheckBox representativeCheckBox, storeNumberCheckBox;
    private View dividerView;
    private Group group = null;
    private String storeNumber = "";
    /**
     * Set by the two fixed rows in onClick; onRegDialogResult reads them to pick senderType when
     * no Senders item was tapped.
     */
    private boolean isOfficeTel = false;
    private boolean isOicall = false;

    //    사전등록 점포전화번호
    private boolean isPreReg = false;
    /**
     * One of "prereg", "oicall" or "officetel", sent as the type argument of oicallSender.
     */
    private String senderType = "";

    //    그룹멤버가 보유한 회선 정보를 읽어온다
    private GroupUser groupUser = null;
    /**
     * userSenderType and preRegPhone come from the server-synced groupUser in onResume. Starting
     * them as "" keeps the equals checks callable before the first sync.
     */
    private String userSenderType = "";
    private String preRegPhone = "";

    /**
     * Forwarded unchanged as enter_main to the phone activity.
     */
    private boolean enterMain = false;

    @Override
    public IntentFilter getIntentFilter() {
        // Supplies no intent filter to the base activity.
        return null;
    }

    private void setSingleChecked(Senders senders) {
        // A null item is ignored. Otherwise the map is cleared first, so the previous selection is
        // dropped and only this sender stays checked.
        if (senders == null) return;
        //체크는 하나만 가능해야 합니다
        checkedSenders.clear();
        checkedSenders.put(senders.phone_e164, senders);
    }

    private void syncGroupUser(String userId, Callbacks.Callback2 listener) {
        // Adapts the three-argument API callback to Callback2 by dropping extra2; onResume treats
        // ret 0 as success and extra as the synced GroupUser.
        ApiClient.getInstance().syncOnlyGroupUser(userId, new Callbacks.Callback3() {
            @Override
            public void onDone(int ret, Object extra, Object extra2) {
                if(listener != null){
                    listener.onDone(ret, extra);
                }
            }
        });
    }

    private void sendOicallRequest(String user_id, String type, String phone_e164, Callbacks.Callback1 listener) {
        // Passes only the result code on, discarding both extras; callers treat 0 as success.
        ApiClient.getInstance().oicallSender(user_id, type, phone_e164, new Callbacks.Callback3() {
            @Override
            public void onDone(int ret, Object extra, Object extra2) {
                if(listener != null){
                    listener.onDone(ret);
                }
            }
        });
    }

    private OiPhoneRegNumberAdapter getAdapter() {
        return this.adapter;
    }

    private String toE164(String number) {
        return DeviceUtil.getPhoneNumberE164(number, DeviceUtil.getNation(this));
    }

    private String emptyIfNull(String s) {
        // TextUtils.isEmpty is true for both null and "", so both map to "" and any other string
        // comes back unchanged.
        return TextUtils.isEmpty(s) ? "" : s;
    }

    private boolean isCheckedNumber(String number) {
        // Matches on the E.164 key under which senders are stored in checkedSenders.
        try {
            return this.checkedSenders.containsKey(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles every dismissal of the confirm dialog, with ret being the button code. A non-null
     * senders means a list row was tapped, so the choice becomes a pre-registered sender; null
     * means one of the fixed rows.
     */
    private void onRegDialogResult(Senders senders, String selectedName, String selectedNumber, int ret) {
        // Only the positive button commits the choice; any other dismissal falls through to the
        // restore branch below.
        if (ret == DialogInterface.BUTTON_POSITIVE) {
            // 확인 버튼 클릭
            if (senders != null) {
                this.selectedName = senders.name;
                this.selectedPhoneNumber = senders.phone_e164;
                this.isPreReg = true;
                this.senderType = "prereg";
            } else {
                this.selectedName = selectedName;
                this.selectedPhoneNumber = selectedNumber;
                this.isPreReg = false;
                if (isOicall) this.senderType = "oicall";
                if (isOfficeTel) this.senderType = "officetel";
            }

            // 발신 번호 설정 API 호출
            sendOicallRequest(groupUserId, senderType, isPreReg ? selectedPhoneNumber : "", new Callbacks.Callback1() {
                @Override
                public void onDone(int ret) {
                    // Saves the choice locally before leaving, so later reads of the registered
                    // number see the new choice.
                    if (ret == 0) {
                        // 성공
                        DBManager.getInstance().insertRegPhoneNumber(
                                groupId, selectedPhoneNumber, OiPhoneRegNumberListActivity.this.selectedName, false);

                        // Inside the guide flow the phone screen is opened directly; otherwise the
                        // selection goes back to the caller as the activity result.
                        if (isFromGuide) {
                            startOitalkPhone(groupId, groupName, groupUserId);
                        } else {
                            getIntent().putExtra("org_name", OiPhoneRegNumberListActivity.this.selectedName);
                            getIntent().putExtra("org_phone_number", selectedPhoneNumber);
                            setResult(Activity.RESULT_OK, getIntent());
                        }
                        finish();
                    } else {
                        // On failure the screen stays open with its current check marks; nothing
                        // is saved.
                        showToast(getString(R.string.label_fail_reg_send_oicall_number));
                    }
                }
            });
        } else {
            // 확인 이외의 결과: 목록을 다시 읽고 기존 선택 상태를 복원
            loadSenders(new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    // loadSenders calls back on its background thread, so view changes are posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (userSenderType.equals("oicall")) {
                                // The representative row wins when it is visible; the store row is
                                // checked only when the representative row is hidden and the store
                                // row is shown.
                                representativeCheckBox.setChecked(representativeLayout.getVisibility() == View.VISIBLE);
                                storeNumberCheckBox.setChecked(representativeLayout.getVisibility() != View.VISIBLE
                                        && storeLayout.getVisibility() == View.VISIBLE);
                                // Compares against the second stored registered number. When fewer
                                // than two are stored, get(1) throws, and the catch moves on to
                                // the next sender.
                                List<String> regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
                                for (int k = 0; k < senderList.size(); k++) {
                                    try {
                                        if (regPhoneNumbers.get(1).equals(senderList.get(k).phone_e164)) {
                                            checkedSenders.clear();
                                            checkedSenders.put(regPhoneNumbers.get(1), senderList.get(k));
                                            getAdapter().setCheckeds(checkedSenders);
                                            // Returns on the first match, which leaves the rest of
                                            // the list unscanned.
                                            return;
                                        }
                                    } catch (IndexOutOfBoundsException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else if (userSenderType.equals("officetel")) {
                                // An officetel sender is shown as the store row, so all list
                                // checks are cleared.
                                representativeCheckBox.setChecked(false);
                                storeNumberCheckBox.setChecked(true);
                                if (getAdapter() != null) {
                                    checkedSenders.clear();
                                    getAdapter().setCheckeds(checkedSenders);
                                }
                            } else if (userSenderType.equals("prereg")) {
                                // A pre-registered sender is shown as a list row, so both fixed
                                // rows are unchecked and the row whose number equals preRegPhone
                                // is checked.
                                representativeCheckBox.setChecked(false);
                                storeNumberCheckBox.setChecked(false);
                                for (int k = 0; k < senderList.size(); k++) {
                                    try {
                                        if (preRegPhone.equals(senderList.get(k).phone_e164)) {
                                            checkedSenders.clear();
                                            checkedSenders.put(preRegPhone, senderList.get(k));
                                            getAdapter().setCheckeds(checkedSenders);
                                            return;
                                        }
                                    } catch (IndexOutOfBoundsException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    //목록 최신화 하십시요
                    refreshView();
                }
            });
        }
    }

    private void loadSenders(Callbacks.Callback0 listener) {
        // The DB read runs off the UI thread and replaces the senderList field. The listener is
        // then called on that same background thread, so callers must post any view work
        // themselves.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                senderList = DBManager.getInstance().getOiphoneSenders(groupId);
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
    }

    private void uncheckSender(Senders senders) {
        // A null sender or a number that is not checked leaves the map unchanged.
        if (senders == null) return;
        if (this.checkedSenders.containsKey(senders.phone_e164)) {
            this.checkedSenders.remove(senders.phone_e164);
        }
    }

    private void setupActionBar() {
        // Hides the standard title and home icon and inflates a custom bar that shows the
        // caller-ID label and a back area.
        final ActionBar actionBar = getSupportActionBar();

        //use custom view
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // if you don't want to show icon or title:
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);

        View view = inflator.inflate(R.layout.oicall_actionbar_custom, null);
        //customize actionbar
        actionBar.setCustomView(view);

        TextView textView = (TextView) view.findViewById(R.id.text1);
        LinearLayout actionBack = (LinearLayout) view.findViewById(R.id.action_back);
        actionBack.setOnClickListener(this);
        textView.setText(getResources().getString(R.string.label_caller_id));
        // Sets the same custom view again, this time with MATCH_PARENT layout params so it spans
        // the full bar width.
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT));

        // Replaces the listener set above, so taps on the back area run this handler instead of
        // onClick(View); it behaves like onBackPressed.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromGuide) {
                    startOitalkPhone(groupId, groupName, groupUserId);
                } else {
                    getIntent().putExtra("org_name", selectedName);
                    getIntent().putExtra("org_phone_number", selectedPhoneNumber);
                    setResult(Activity.RESULT_OK, getIntent());
                }
                finish();
            }
        });
    }

    private void setAdapterItems(List<Senders> senderList) {
        // A no-op until initView has created the adapter.
        if (getAdapter() != null) {
            getAdapter().setItems(senderList);
        }
    }

    private String formatNationalNumber(String phoneNumberE164) {
        // Returns "" for an empty input or for a number that cannot be parsed. Otherwise the
        // number is parsed against the device's region code and printed in NATIONAL format.
        String formattedNumber = "";
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        try {
            if (!TextUtils.isEmpty(phoneNumberE164)) {
                PhoneNumber phoneNumber = phoneNumberUtil.parse(phoneNumberE164, CountryCodeUtil.getRegionCode(this));
                formattedNumber = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return formattedNumber;
    }

    /**
     * Must run after onCreate has loaded group and oicallNumbers, because row visibility and the
     * shown numbers depend on them.
     */
    private void initView() {
        this.representativeLayout = (RelativeLayout) findViewById(R.id.oitalk_representative_number_list);
        this.representativeTitle = (TextView)findViewById(R.id.representative_title);
        this.representativeNumberText = (TextView) findViewById(R.id.tv_representative_number);
        this.representativeCheckBox = (CheckBox) findViewById(R.id.check_representative_number);

        this.regNumberList = (RecyclerView) findViewById(R.id.regster_conatct_list);
        this.emptyView = (FrameLayout) findViewById(R.id.fl_reg_empty);
        this.listContainer = (LinearLayout) findViewById(R.id.ll_reg_list);
        //판매번호 영역
        this.dividerView = findViewById(R.id.v_line);
        this.storeLayout = (RelativeLayout) findViewById(R.id.oitalk_store_phone_list);
        this.storeNumberText = (TextView) findViewById(R.id.tv_store_number);
        this.storeNumberCheckBox = (CheckBox)findViewById(R.id.check_store_number);
        // Only "call" groups show the store row. The representative row appears only when the
        // first oicall number is non-empty, and the divider between the two rows is hidden
        // whenever the representative row is.
        if (group != null && group.type.equals("call")) {
            this.dividerView.setVisibility(View.VISIBLE);
            this.storeLayout.setVisibility(View.VISIBLE);
            this.storeLayout.setOnClickListener(this);
            storeNumber = group.office.tel_e164;
            // Shows a placeholder label when the group has no office phone; otherwise the number
            // is shown in national format.
            this.storeNumberText.setText(Utils.isEmpty(storeNumber) ? getString(R.string.label_not_reg_store_number) : formatNationalNumber(storeNumber));
            //대표번호 값이 없으면 영역 안 보여줌
            if(oicallNumbers != null && oicallNumbers.size()>0 && !Utils.isEmpty(oicallNumbers.get(DEFAULT_ZERO))) this.representativeLayout.setVisibility(View.VISIBLE);
            else {
                this.representativeLayout.setVisibility(View.GONE);
                this.dividerView.setVisibility(View.GONE);
            }

        } else {
            if(oicallNumbers != null && oicallNumbers.size()>0 && !Utils.isEmpty(oicallNumbers.get(DEFAULT_ZERO))) this.representativeLayout.setVisibility(View.VISIBLE);
            else this.representativeLayout.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            this.storeLayout.setVisibility(View.GONE);
        }

        // senderList has not been loaded yet at this point; the items arrive later through
        // refreshView after loadSenders.
        this.adapter = new OiPhoneRegNumberAdapter(this, senderList, new OiPhoneRegNumberAdapter.OnItemClickListener() {
            @Override
            public void onClick(Senders senders) {
                selectedName = "";
                selectedPhoneNumber = "";
                //1.판매번호 2.대표번호가 체크됐을 경우에만 로직이 실행된다
                if (representativeCheckBox.isChecked() || storeNumberCheckBox.isChecked()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            representativeCheckBox.setChecked(false);
                            storeNumberCheckBox.setChecked(false);
                        }
                    });

                }
                // The list check is updated before the dialog opens. Cancelling the dialog later
                // restores the prior state through onRegDialogResult.
                setSingleChecked(senders);
                if (getAdapter() != null) {
                    getAdapter().setCheckeds(checkedSenders);
                    notifyAdapter();
                }
                showRegConfirmDialog(senders, senders.name, senders.phone_e164);
            }
        });

        // With one stored number only primaryNumber is set; secondaryNumber stays "".
        if (oicallNumbers.size() > 0) {
            this.primaryNumber = oicallNumbers.get(0);
            if (oicallNumbers.size() > 1) this.secondaryNumber = oicallNumbers.get(1);
        }
        this.representativeNumberText.setText(formatNationalNumber(primaryNumber));

        // Requires at least two entries; with fewer, both reg fields stay "".
        if (regPhoneNumbers.size() > 1) {
            this.regPrimaryNumber = regPhoneNumbers.get(0);
            this.regSecondaryNumber = regPhoneNumbers.get(1);
        }

        this.regNumberList.setLayoutManager(new LinearLayoutManager(this));
        // Spacing comes from a dimension resource in pixels and is applied above every item except
        // the first.
        this.regNumberList.addItemDecoration(new CustomRecyclerDecoration(getResources().getDimensionPixelSize(R.dimen.common_list_divier)));
        this.regNumberList.setAdapter(adapter);
        this.regNumberList.setOnClickListener(this);
        this.representativeLayout.setOnClickListener(this);
    }


    //발신번호 - 다이얼로그 설정
    private void showRegConfirmDialog(Senders senders, String selectedName, String selectedNumber) {
        // The dismiss listener receives the button code for any way the dialog closes, and it is
        // the only path into onRegDialogResult.
        MessageBox.Builder builder = (MessageBox.Builder) MessageBox.with(this)
                .setTitle(getString(R.string.label_oicall_reg_number_title))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setMessage(String.format(
                        getString(R.string.label_oicall_reg_number_comment),
                        selectedName,
                        formatNationalNumber(selectedNumber)))
                .setOnDismissListener(ret -> {
                    onRegDialogResult(senders, selectedName, selectedNumber, ret);
                });
        builder.show();
    }

    private void startOitalkPhone(String groupId, String groupName, String groupUserId) {
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the phone activity in
        // the task and removes the activities above it, instead of stacking a new copy.
        Intent intent = new Intent(this, OitalkPhoneActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("enter_main", enterMain);
        // The -1 sentinel from onCreate means "not provided", so the extra is omitted.
        if(remainingSec != -1) intent.putExtra("group_user_remaining_sec", remainingSec);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshView() {
        // Posting to the UI thread lets background callbacks call this method directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapter() != null) {
                    getAdapter().setItems(senderList);
                }
                //목록 갱신
                notifyAdapter();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The current selection is returned even if it was never confirmed through the dialog.
        if (isFromGuide) {
            startOitalkPhone(groupId, groupName, groupUserId);
        } else {
            getIntent().putExtra("org_name", selectedName);
            getIntent().putExtra("org_phone_number", selectedPhoneNumber);
            setResult(Activity.RESULT_OK, getIntent());
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oitalk_representative_number_list:
                // The previous selection is reset before the representative number is chosen.
                this.selectedName = "";
                this.selectedPhoneNumber = "";
                isOicall = true;
                isOfficeTel = false;
                //체크 표시
                this.representativeCheckBox.setChecked(true);
                this.storeNumberCheckBox.setChecked(false);
                selectedName = getString(R.string.label_oitalk_representative_number);

                // Uses the first representative number, with a fixed fallback number if the list
                // is empty.
                try {
                    selectedPhoneNumber = oicallNumbers.get(0);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    selectedPhoneNumber = "+82200000000";
                }

                // The dialog opens before the list checks are cleared; the result is handled
                // later, when the dialog is dismissed.
                showRegConfirmDialog(null, selectedName, selectedPhoneNumber);

                if (getAdapter() != null) {
                    checkedSenders.clear();
                    getAdapter().setCheckeds(checkedSenders);
                    notifyAdapter();
                }
                break;

            case R.id.oitalk_store_phone_list:
                this.selectedName = "";
                this.selectedPhoneNumber = "";
                isOicall = false;
                isOfficeTel = true;
                //체크 표시
                this.representativeCheckBox.setChecked(false);
                this.storeNumberCheckBox.setChecked(true);
                selectedName = getString(R.string.label_store_representative_number);
                // storeNumber is "" unless initView saw a "call" group, since it is set only
                // there.
                selectedPhoneNumber = storeNumber;
                showRegConfirmDialog(null, selectedName, selectedPhoneNumber);
                if (getAdapter() != null) {
                    checkedSenders.clear();
                    getAdapter().setCheckeds(checkedSenders);
                    notifyAdapter();
                }
                break;

            default:
                // Any other view id is passed to the base activity.
                super.onClick(v);
        }
    }

    @Override
    public void onClickNavi() {
        // The navigation control leaves the screen exactly like the back key.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.DefaultTheme_OicallSendingNumberSettings);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiphone_reg_number_layout);
        this.groupId = getIntentStr(getIntent(), "group_id");
        this.groupName = getIntentStr(getIntent(), "group_name");
        this.groupUserId = getIntentStr(getIntent(), "group_user_id");
        this.isFromGuide = getIntent().getBooleanExtra("isOiphoneGuide", false);

        // -1 marks a missing extra; see startOitalkPhone.
        this.remainingSec = getIntent().getIntExtra("group_user_remaining_sec", -1);
        this.enterMain = getIntent().getBooleanExtra("enter_main", false);

        // Both lists are read synchronously on the UI thread, before initView needs them.
        this.oicallNumbers = DBManager.getInstance().getGroupOicallData(groupId);
        this.regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);

        // group and groupUser are looked up only for a non-empty groupId; otherwise both stay null
        // and initView hides the store row.
        if (!Utils.isEmpty(this.groupId)) {
            this.group = GroupDB.getInstance().get(this.groupId);
            this.groupUser = DBManager.getInstance().getGroupUser(groupUserId, groupId);
        }
        // Runs on every creation, even when groupId is "".
        DBManager.getInstance().insertOicallRegCheck(groupId);
        // Called last because it depends on the data loaded above.
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Item id 0 saves the current selection locally, then leaves the same way as the back
            // key.
            case 0 :
                DBManager.getInstance().insertRegPhoneNumber(groupId, selectedPhoneNumber, selectedName, false);
                if (isFromGuide) {
                    startOitalkPhone(groupId, groupName, groupUserId);
                } else {
                    getIntent().putExtra("org_name", selectedName);
                    getIntent().putExtra("org_phone_number", selectedPhoneNumber);
                    setResult(Activity.RESULT_OK, getIntent());
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume.
        setTitle(getString(R.string.label_caller_id),"");
        // Resyncs the member from the server on every resume, so checks set by other devices or
        // earlier visits are shown.
        syncGroupUser(groupUserId, new Callbacks.Callback2() {
            @Override
            public void onDone(int ret, Object obj) {
                if (ret == 0) {
                    // The field is replaced only on success; on failure the screen keeps its
                    // previous state.
                    groupUser = (GroupUser) obj;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (groupUser != null) {
                                //멤버 회선 정보 변수 저장
                                userSenderType = groupUser.oicall.sender.type;
                                preRegPhone = groupUser.oicall.sender.pre_reg_phone_e164;

                                loadSenders(new Callbacks.Callback0() {
                                    @Override
                                    public void onDone() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //1. 점포전화번호 등록된 상태
                                                if(userSenderType.equals("officetel")) {
                                                    storeNumberCheckBox.setChecked(true);
                                                    selectedName = getString(R.string.label_store_representative_number);
                                                    selectedPhoneNumber = group.office.tel_e164;
                                                    DBManager.getInstance().insertRegPhoneNumber(groupId, selectedPhoneNumber, selectedName, false);
                                                }
                                                if (senderList == null) {
                                                    return;
                                                }
                                                // With no senders the empty view replaces the list
                                                // container.
                                                if (senderList.size() <= 0) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                    listContainer.setVisibility(View.GONE);
                                                } else {
                                                    emptyView.setVisibility(View.GONE);
                                                    listContainer.setVisibility(View.VISIBLE);

                                                    //2. 대표번호 등록 상태
                                                    if (userSenderType.equals("oicall")) {
                                                        //대표번호 영역이 보일 때
                                                        if (representativeLayout.getVisibility() == View.VISIBLE) {
                                                            representativeCheckBox.setChecked(true);
                                                            selectedName = getString(R.string.label_oitalk_representative_number);
                                                            // Same fallback as the representative branch of
                                                            // onClick.
                                                            try { selectedPhoneNumber = oicallNumbers.get(0); } catch (IndexOutOfBoundsException e) {
                                                                e.printStackTrace(); selectedPhoneNumber = "+82200000000";
                                                            }
                                                            //점포전화번호 영역이  존재 할 때
                                                        } else if (storeLayout.getVisibility() == View.VISIBLE) {
                                                            storeNumberCheckBox.setChecked(true);
                                                            selectedName = getString(R.string.label_store_representative_number);
                                                            selectedPhoneNumber = group.office.tel_e164;
                                                        } else {
                                                            if (senderList != null && senderList.size() >= 1) {
                                                                selectedName = senderList.get(0).name;
                                                                selectedPhoneNumber = senderList.get(0).phone_e164;
                                                                checkedSenders.put(selectedPhoneNumber, senderList.get(0));
                                                                getAdapter().setCheckeds(checkedSenders);
                                                            }
                                                        }
                                                        // Whichever number was picked in this branch is
                                                        // saved as the registered number.
                                                        DBManager.getInstance().insertRegPhoneNumber(groupId, selectedPhoneNumber, selectedName, false);

                                                        //3. 사전등록 상태
                                                    } else if (userSenderType.equals("prereg")) {
                                                        // Scans for the sender matching the synced
                                                        // pre-registered phone, checks it alone, saves it
                                                        // and stops at the first match. With no match,
                                                        // nothing changes.
                                                        for (int k = 0; k < senderList.size(); k++) {
                                                            if (preRegPhone.equals(senderList.get(k).phone_e164)) {
                                                                checkedSenders.clear();
                                                                checkedSenders.put(preRegPhone, senderList.get(k));
                                                                getAdapter().setCheckeds(checkedSenders);
                                                                selectedName = senderList.get(k).name;
                                                                selectedPhoneNumber = preRegPhone;
                                                                DBManager.getInstance().insertRegPhoneNumber(groupId, selectedPhoneNumber, selectedName, false);

                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Rebinds the list so the adapter shows the reloaded
                                                    // senders and their checks.
                                                    refreshView();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 개별 아이템의 offset을 지정 및 각 아이템별로 divider(라인) 그리기
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels placed above each item after the first.
         */
        private final int spacing;
        /**
         * Drawn below every visible child in onDrawOver.
         */
        private Drawable divider;

        public CustomRecyclerDecoration(int spacing) {
            this.spacing = spacing;
            divider = ContextCompat.getDrawable(OiPhoneRegNumberListActivity.this, R.drawable.list_item_divider_transparent);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // A view that is not bound to an adapter position gives NO_POSITION (-1), which the
            // test below treats like the first item.
            int index = parent.getChildAdapterPosition(view);
            // With a spacing of 2 px, position 0 gets top 0 and positions 1 and up get top 2.
            int topOffset = (index > 0) ? spacing : 0;  // 첫 번째 아이템만 top offset을 0으로

            outRect.top = topOffset;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the RecyclerView's width minus its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Loops over the attached child views only, so dividers follow the items currently on
            // screen.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Starts just below the child's bottom margin. For example, with bottom 100,
                // margin 0 and a 1 px drawable, the bounds are 100 to 101, drawn over the gap
                // above the next item.
                int top = child.getBottom() + params.bottomMargin;

                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
