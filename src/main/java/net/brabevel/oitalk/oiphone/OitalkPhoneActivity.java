/*
 * Dial-pad screen that places group calls through the server. Digits typed on the keypad or picked
 * from the phone book are formatted, matched against local contacts, and sent as a call request
 * for either the typed number or the group's office number. onCreate reads the group, call mode
 * and sender numbers from the local database and the intent. onResume loads the phone book off the
 * main thread and refreshes the remaining call seconds from the server. The call buttons check
 * those seconds, then choose the waiting screen or a direct request by oicallMode; results of the
 * waiting, inbound and end screens return through onActivityResult, where a handler-driven poller
 * asks the server for the call log until a result arrives.
 */
package net.brabevel.oitalk.oiphone;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.Senders;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.contact.model.Contact;
import net.brabevel.oitalk.contact.model.LocalContact;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.group.more.GroupMoreActivity;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;
import net.brabevel.oitalk.organization.OrganizationInfoSlideActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganiChartExpandableActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganizationChartActivity;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class OitalkPhoneActivity extends BasePermissionActivityV2 implements TelephonyManagerHelper.OnPhoneStateListener, View.OnClickListener, View.OnTouchListener {

    public static boolean isCallChecked;

    /**
     * Request-code constants; 1000 and 1001 equal the values handled together in onActivityResult,
     * while the screens started here pass 1, 2 and 3 directly. modeNormal is compared with
     * oicallMode in requestGroupOicall.
     */
    private final int requestCodeNewCall = 1000;
    private final int requestCodeRetryCall = 1001;
    private final int modeNormal = 0;
    private final int modeRegistered = 1;
    private final int modeOther = 2;
    private final int modeExtra = 3;

    private EditText numberInput;
    private RelativeLayout oneButton;
    private RelativeLayout twoButton;
    private RelativeLayout threeButton;
    private RelativeLayout fourButton;
    private RelativeLayout fiveButton;
    private RelativeLayout sixButton;
    private RelativeLayout sevenButton;
    private RelativeLayout eightButton;
    private RelativeLayout nineButton;
    private RelativeLayout zeroButton;
    private LinearLayout starButton;
    private LinearLayout sharpButton;
    private LinearLayout contactButton;
    private LinearLayout callButton;
    private FrameLayout callSubButton;
    private FrameLayout callMenuButton;
    private LinearLayout organizationButton;
    private LinearLayout organizationDimView;
    private View deleteIcon;

    private LinearLayout deleteButtonLayout;
    private RelativeLayout listContainer;
    private View topLine;
    private LinearLayout keypadLayout;
    private RecyclerView contactList;
    private FrameLayout addContactLayout;
    private View lineView;

    private FrameLayout callTimeContainer;
    private View callTimeView;
    private TextView callTimeText;
    private TextView statusText;
    private View toggleView;
    private LinearLayout orgChartView;

    /**
     * inputNumber mirrors the number field's text, separators included; afterTextChanged rewrites
     * it on every edit, and the call, contact-insert and name-lookup paths read it. displayNumber
     * and parsedNumber hold the last national-format results of setNumberText and
     * formatPhoneNumber.
     */
    private String inputNumber = "";
    private String displayNumber = "";
    private String parsedNumber = "";
    private boolean unusedFlag = false;
    private ValueAnimator timeAnimator;
    private ValueAnimator alphaAnimator;

    private Animation keypadHideAnim;
    private Animation keypadShowAnim;
    private Animation callButtonAnim;
    private Animation menuButtonAnim;

    private int unusedCountA;
    private int unusedCountB;
    private int unusedCountC;
    /**
     * Seconds of call time that gate the call buttons: taken first from the intent in onCreate,
     * then from the stored group user in getRemainingSec, then from the server in onResume. Values
     * from 1 to 300 ask for confirmation, values at or below 0 block the call.
     */
    private int totalCallTime;  //허용된 콜타임
    private Phonenumber.PhoneNumber parsedPhoneNumber = null;


    private GroupUser groupUser;  //그룹 내 사용자 정보

    //연락처 목록
    private SelectContactListAdapter contactAdapter = null;
    /**
     * Phone-book contacts grouped by sort key, with sortedKeys giving the key order; both are
     * replaced together on the main thread by loadPhoneBookData and set to null in onDestroy.
     * getMatchedContacts flattens them in key order for searching and name lookup.
     */
    private HashMap<String, List<Contact>> contactMap = new HashMap<>();
    private List<String> sortedKeys = null;
    /**
     * True while the keypad is hidden after a contact-list scroll; it keeps the scroll handler
     * from starting the hide animation again until the menu button or a contact click shows the
     * keypad.
     */
    private boolean keypadHidden = false;

    /**
     * Raw and formatted lengths of the number, written only by appendDigit.
     */
    private int previousLength = 0;
    private int currentLength = 0;
    private int unusedCounter = 0;


    private String availableTime = "";

    //param
    private String groupId = "";
    private String groupName = "";
    private Group group = null;             //그룹 정보

    private String ownPhoneNumber = "";   //내 전화번호, 국가번호 제외 (OICALL)
    private String receiverName = "";     //수신자 이름
    private Receiver receiver = null;   //전화걸기 신청하는 상대방 + 전화번호 모두
    private String receiverPhoneNumber = "";           //수신자 전화번호
    private int remainingSec = 0;    //콜타임 시간


    /**
     * groupUserByPhone and accountContact are looked up by the E.164 form of the typed number in
     * requestOicallForInput and supply the receiver name when the phone book has none.
     */
    private GroupUser groupUserByPhone = null;
    private AccountContact accountContact = null;
    /**
     * Per-group list from the local database; index 1 is the entry used as the sender number for
     * requests and compared with the stored senders in onCreate, so a list shorter than two yields
     * an empty sender.
     */
    private List<String> regPhoneNumbers = new ArrayList<>();
    private List<String> oicallSenderNumbers;   //그룹별 OICALL 번호 목록
    /**
     * -1 when the launching intent has no group_user_remaining_sec extra; that value decides the
     * enter_main flag passed on to other screens and which static holder receives a new
     * transaction id.
     */
    private int initialRemainingSec = 0;
    /**
     * Shown organization type from the database; 0 dims the organization button, 1 and 2 open the
     * expandable chart and any other value the plain chart.
     */
    private int orgType = 0;
    private boolean regChecked = false;         //대표발신번호 등록 검사 여부



    private String phoneNumberArg = "";        // 인자로 사용되는 전화번호 (원본 번호 문자열)
    private String orgUserName = "";        // 조직도 사용자 이름
    private String unusedStringA = "";
    private String unusedStringB = "";
    /**
     * lastTranId and lastReceiverPhoneNumber are the values handed back to the caller through this
     * activity's own intent before it finishes; lastReceiverPhoneNumber also feeds the end screen
     * when receiverPhoneNumber is empty.
     */
    private String lastTranId = "";
    private String lastReceiverPhoneNumber = "";

    private LinearLayout orgChartButton;
    private LinearLayout storeView;
    private LinearLayout storeButton;
    private LinearLayout storeDimView;
    private String officeTelEn164 = "";
    /**
     * Set by the call buttons so later steps, such as the confirm dialog result and a retry from
     * the end screen, know whether to dial the office number or the typed one.
     */
    private boolean storeCall = false;
    private List<Senders> senders = new ArrayList<>();

    private boolean regDone = false;  //대표자번호 등록 검사
    /**
     * Read from the database in onCreate. Mode 0 goes through the waiting screen unless the user
     * turned it off; mode 1 requests directly and waits for the phone to go idle before polling.
     * The button switches have no case for other values, so they start no call.
     */
    private int oicallMode = 0;

    private boolean enterMain = false;
    /**
     * oicallPending becomes true when the phone goes off-hook in mode 1 and is consumed in
     * onCallStateIdle; oicallTranid is the transaction the poller asks about and is cleared once a
     * result arrives or polling gives up.
     */
    private boolean oicallPending = false;
    private String oicallTranid = "";

    /**
     * Main-thread handler for the poller; onDestroy sets it to null and each poller callback
     * checks that, so polling stops once the screen is gone.
     */
    private Handler handler = new Handler();

    /**
     * Watches raw contacts; on a change it reloads the phone book and then runs a contact sync
     * whose completion does nothing further. The in-memory contactMap used for searching is
     * rebuilt by loadPhoneBookAsync on the next onResume.
     */
    ContentObserver contactObserver =  new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            PhoneBook.loadPhoneBook(OitalkPhoneActivity.this, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    OitalkPhoneActivity.this.syncContacts(new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                        }
                    });
                }
            });
        }
    };

    /**
     * Polls the server for the usage record of oicallTranid. Each run first removes queued copies
     * of itself, so a run posted twice does not poll twice. When the log has a call_result, it
     * stores the remaining seconds and receiver and opens the end screen; otherwise it reposts
     * itself every REQUEST_INTERVAL milliseconds up to REQUEST_MAX tries, 20 tries at 1000 ms,
     * about 20 seconds. An error or the last try clears the transaction id and the counter.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null)
                handler.removeCallbacks(retryRunnable);

            if (group == null)
                return;

            requestUsageHistory(group._id, oicallTranid, new Callbacks.Callback2() {
                @Override
                public void onDone(int err, final Object base) {
                    // The request is asynchronous; a null handler means onDestroy ran meanwhile,
                    // so nothing is touched.
                    if (handler == null)
                        return;

                    if (err == 0) {

                        Api.oiCallLogSub.Data data = (Api.oiCallLogSub.Data) base;
                        final OicallLog oicallLog = data.oicall_log;
                        if (oicallLog != null && oicallLog.call_result != null) {
                            oicallTranid = "";
                            retryCount = 0;

                            // Both values are formatted before the fields change; formatCallTime
                            // also overwrites availableTime with the remaining time as a side
                            // effect.
                            final String remainingTime = formatCallTime(data.oicall_remaining_sec);
                            final String calltime = formatCallTime(data.oicall_log.view_time_sec);

                            remainingSec = data.oicall_remaining_sec;
                            receiverName = data.oicall_log.receiver.name;
                            receiverPhoneNumber = data.oicall_log.receiver.phone_e164;
                            startOicallEndActivity(remainingTime, calltime, receiverName);

                            return;
                        }

                        if (handler == null)
                            return;

                        // Example: on the 19th answer without a result retryCount becomes 19,
                        // still below 20, so one more poll is posted; on the 20th it reaches 20,
                        // the counter resets, and execution falls through to clear the
                        // transaction.
                        retryCount++;
                        if (retryCount < REQUEST_MAX) {
                            handler.postDelayed(retryRunnable, REQUEST_INTERVAL);
                            return;
                        } else {
                            retryCount = 0;
                        }
                    }

                    oicallTranid = "";
                    retryCount = 0;
                }
            });
        }
    };

    /**
     * Polling limits for retryRunnable: at most 20 requests, one second apart.
     */
    private final int REQUEST_MAX = 20;
    private final long REQUEST_INTERVAL = 1000;
    private int retryCount = 0;

    //객체 선언부
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Target height of the call-time panel in pixels: 53dp from initAnimators until the first
     * layout, then the measured height from layoutListener.
     */
    private int callTimeHeight = 0;

    /**
     * Runs once after the first layout: records the panel's real height, hides it, and unregisters
     * itself so later layouts, including those driven by the height animation, do not overwrite
     * the value.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            callTimeHeight = callTimeView.getHeight();
            callTimeView.setVisibility(View.GONE);
            callTimeView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    };

    /**
     * Listeners held in fields so the same instances can be removed in onPause and added again in
     * onResume.
     */
    private ValueAnimator.AnimatorUpdateListener timeUpdateListener = animation -> onTimeAnimationUpdate(animation);
    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = animation -> onAlphaAnimationUpdate(animation);

    /**
     * At the start of a show animation the panel is made visible. At the end the tag still holds
     * the state from before the animation, so the toggle's selected state and the tag are both set
     * to its negation, flipping the stored visibility; the set is then cancelled.
     */
    private Animator.AnimatorListener timeAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (callTimeView == null) return;
            if (!isCallTimeVisible()) {
                callTimeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (callTimeView == null) return;
            boolean visible = isCallTimeVisible();
            toggleView.setSelected(!visible);
            callTimeView.setTag(!visible);
            animatorSet.cancel();
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Hides the dimmed container after a fade when the tag says the panel is not visible.
     */
    private Animator.AnimatorListener alphaAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationEnd(Animator animation) {
            if (callTimeView == null) return;
            if (!isCallTimeVisible()) {
                callTimeContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Reads the group's last sync timestamp for the given field, such as group_user_sync_dt or
     * department_sync_dt, used as the since-value for incremental syncs.
     */
    public String getGroupUserSyncDate(String groupId, String field) {
        return DBManager.getInstance().getGroupPartySyncDate(groupId, "", field);
    }

    /**
     * No IntentFilter is supplied; the method returns null.
     */
    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    /**
     * Installs a custom action bar showing the oicall label and the group name. The back area
     * first gets this activity as click listener and then an anonymous one; the later call
     * replaces the first, so a tap simply finishes.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        View view = LayoutInflater.from(this).inflate(R.layout.oicall_setting_actionbar_custom, null);
        actionBar.setCustomView(view);

        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        final LinearLayout layoutAction = (LinearLayout) view.findViewById(R.id.action_back);
        layoutAction.setOnClickListener(this);

        text1.setText(getResources().getString(R.string.label_oicall));
        text2.setText(groupName);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(view, params);

        layoutAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only a FrameLayout root is filled; the menu layout's second icon becomes a settings button
     * that opens the group's more screen.
     */
    @Override
    protected void setActionBarActionMenu(@NonNull View actionRoot) {
        if (!(actionRoot instanceof FrameLayout)) {
            return;
        }

        actionRoot.setVisibility(View.VISIBLE);
        FrameLayout root = (FrameLayout)actionRoot;
        View menuView = LayoutInflater.from(actionRoot.getContext()).inflate(R.layout.layout_main_action_menu, null);
        root.addView(menuView);

        FrameLayout icon2Layout = (FrameLayout) menuView.findViewById(R.id.btn_icon2);

        View setting = icon2Layout.findViewById(R.id.v_icon2);
        setting.setBackgroundResource(R.drawable.icon_organization_setting_n);

        icon2Layout.setVisibility(View.VISIBLE);

        icon2Layout.setOnClickListener(this::onSettingsClicked);
    }

    private void onSettingsClicked(View v) {
        openGroupMore(groupId, groupName, getCurrentGroupUserId());
    }

    /**
     * Starts the group more screen with only the group id; CLEAR_TOP and SINGLE_TOP reuse an
     * instance already on the back stack.
     */
    private void openGroupMore(String groupId, String groupName, String groupUserId) {
        Intent intent = new Intent(this, GroupMoreActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * Walks the phone-book contacts in sort-key order and returns the name of the first whose
     * number, with dashes removed, matches the dashless input by SoundSearcher.matchStringSub;
     * returns an empty string when none matches or no phone book is loaded.
     */
    private String findContactName(String phoneNumber) {
        String name = "";
        List<Contact> items = getMatchedContacts();
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            LocalContact item = (LocalContact) items.get(i);
            if (SoundSearcher.matchStringSub(item.phone_num.replace("-", ""), phoneNumber.replace("-", ""))) {
                return item.name;
            }
        }
        return name;
    }

    /**
     * Converts a number to E.164 using the SIM's region code as the default region.
     */
    private String toE164(String phoneNumber) {
        return DeviceUtil.getPhoneNumberE164(phoneNumber, DeviceUtil.getSimRegionCode(this));
    }

    /**
     * Binds the views and listeners, decides between the store and organization panels, and
     * prepares the keypad animations, the contact list and the call-time panel. It runs in
     * onCreate after group, orgType and groupUser are loaded, since those decide which buttons are
     * shown and the initial remaining time.
     */
    private void initView() {
        numberInput = (EditText) findViewById(R.id.et_select_num);
        oneButton = (RelativeLayout) findViewById(R.id.btn_one);
        twoButton = (RelativeLayout) findViewById(R.id.btn_two);
        threeButton = (RelativeLayout) findViewById(R.id.btn_three);
        fourButton = (RelativeLayout) findViewById(R.id.btn_four);
        fiveButton = (RelativeLayout) findViewById(R.id.btn_five);
        sixButton = (RelativeLayout) findViewById(R.id.btn_six);
        sevenButton = (RelativeLayout) findViewById(R.id.btn_seven);
        eightButton = (RelativeLayout) findViewById(R.id.btn_eight);
        nineButton = (RelativeLayout) findViewById(R.id.btn_nine);
        zeroButton = (RelativeLayout) findViewById(R.id.btn_zero);
        starButton = (LinearLayout) findViewById(R.id.btn_star);
        sharpButton = (LinearLayout) findViewById(R.id.btn_sharp);
        contactButton = (LinearLayout) findViewById(R.id.btn_contact);
        callButton = (LinearLayout) findViewById(R.id.btn_call);
        callSubButton = (FrameLayout) findViewById(R.id.btn_call_sub);
        callMenuButton = (FrameLayout) findViewById(R.id.btn_call_menu);

        organizationButton = (LinearLayout) findViewById(R.id.btn_organization);
        organizationDimView = (LinearLayout) findViewById(R.id.btn_organization_dim);

        deleteIcon = findViewById(R.id.iv_delete);
        listContainer = (RelativeLayout) findViewById(R.id.ll_list);
        topLine = findViewById(R.id.v_top_line);
        deleteButtonLayout = (LinearLayout) findViewById(R.id.ll_delete_btn);
        keypadLayout = (LinearLayout) findViewById(R.id.key_pad);
        contactList = (RecyclerView) findViewById(R.id.rc_conatct_list);
        addContactLayout = (FrameLayout) findViewById(R.id.rl_add_contact);
        lineView = findViewById(R.id.v_line);

        //콜타임 View 객체
        callTimeContainer = (FrameLayout) findViewById(R.id.v_call_time_container);
        callTimeContainer.setOnClickListener(this);
        callTimeView = findViewById(R.id.v_call_time);
        callTimeView.setOnClickListener(this);
        callTimeText = (TextView) findViewById(R.id.tv_call_time);
        toggleView = findViewById(R.id.v_toggle);
        toggleView.setOnClickListener(this);

        orgChartView = (LinearLayout) findViewById(R.id.org_chart);
        storeView      = (LinearLayout) findViewById(R.id.store);
        storeButton    = (LinearLayout) findViewById(R.id.btn_store);
        storeDimView   = (LinearLayout) findViewById(R.id.btn_store_dim);
        storeButton.setOnClickListener(this);

        // A group of type call shows the store panel instead of the organization chart; its call
        // button is enabled only when the office has an E.164 number, otherwise the dim
        // placeholder is shown.
        if(group != null && group.type.equals("call")) {
            orgChartView.setVisibility(View.GONE);
            storeView.setVisibility(View.VISIBLE);
            officeTelEn164 = group.office.tel_e164;

            if (Utils.isEmpty(officeTelEn164)) {
                storeButton.setVisibility(View.GONE);
                storeDimView.setVisibility(View.VISIBLE);
            } else {
                storeButton.setVisibility(View.VISIBLE);
                storeDimView.setVisibility(View.GONE);
            }
        }
        else{
            orgChartView.setVisibility(View.VISIBLE);
            storeView.setVisibility(View.GONE);

            // The organization button is dimmed when no organization view is shown, orgType 0, or
            // when the group's UI hides mobile numbers.
            if (orgType == 0 || isHideMobiPhone()) {
                organizationButton.setVisibility(View.GONE);
                organizationDimView.setVisibility(View.VISIBLE);
            } else {
                organizationButton.setVisibility(View.VISIBLE);
                organizationDimView.setVisibility(View.GONE);
            }
        }

        //키패드 기본 화면 숨김 에니메이션
        keypadHideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_keypad_hide);
        keypadHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                keypadLayout.setVisibility(View.GONE);
                keypadHidden = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        keypadShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_keypad_show);
        keypadShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        callButtonAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_call_btn);
        callButtonAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callSubButton.setVisibility(View.GONE);
                callMenuButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Picking a contact restores the keypad at once without animation, clears the input and
        // shows the contact's number formatted; setNumberText triggers afterTextChanged, and
        // searchContacts then refreshes the list for that number.
        contactAdapter = new SelectContactListAdapter(this, null,new SelectContactListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Contact contact) {
                //연락처 항목 클릭 - 키패드 표시
                keypadLayout.setVisibility(View.VISIBLE);
                callMenuButton.setVisibility(View.GONE);
                keypadHidden = false;
                inputNumber = "";

                setNumberText(contact.phone_num);
                searchContacts(contact.phone_num);
            }

            @Override
            public void onClickProfile(Contact contact) {
                //프로필 페이지로
                openUserProfile(contact.name, contact.phone_num);

            }
        });
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setAdapter(contactAdapter);
        contactList.setOnClickListener(this);

        //컨택트 리스트 스크롤 이벤트 핸들러 - 키패드 숨김 처리
        contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any scroll state change while the keypad is shown slides it away and animates the
            // call button; callButtonAnim's end swaps the sub call button for the menu button. The
            // flag is set here as well as in keypadHideAnim's end so further scroll events during
            // the animation do not restart it.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //스크롤되면 키패드 숨김 시작
                if (!keypadHidden) {
                    keypadLayout.startAnimation(keypadHideAnim);
                    callSubButton.startAnimation(callButtonAnim);
                    keypadHidden = true;
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        starButton.setOnClickListener(this);
        sharpButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        callSubButton.setOnClickListener(this);
        organizationButton.setOnClickListener(this);
        deleteButtonLayout.setOnClickListener(this);

        numberInput.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);
        numberInput.setOnTouchListener(this);

        //전화번호 전체 삭제 (길게 누르기)
        deleteButtonLayout.setOnLongClickListener(new View.OnLongClickListener() {
            // Clears the whole number in the focused field, which must be an EditText, and hides
            // the list; returning false leaves the long click unconsumed.
            @Override
            public boolean onLongClick(View v) {
                EditText focusedEdit = (EditText) getWindow().getCurrentFocus();
                if (focusedEdit != null) {
                    Editable text = focusedEdit.getText();
                    if (text != null) {
                        text.clear();
                        inputNumber = "";
                        contactList.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // Tapping the menu button only plays its animation; the animation's listener brings back
        // the keypad.
        callMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMenuButton.startAnimation(menuButtonAnim);
            }
        });
        menuButtonAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_menu_btn);
        // The keypad show animation starts together with the menu button animation; at its end the
        // buttons are swapped back, the keypad is made visible and focus returns to the number
        // field.
        menuButtonAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                keypadLayout.startAnimation(keypadShowAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callMenuButton.setVisibility(View.GONE);
                keypadLayout.setVisibility(View.VISIBLE);
                callSubButton.setVisibility(View.VISIBLE);
                numberInput.requestFocus();
                keypadHidden = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        //전화번호 입력란 - 타입 변경 감시
        if (numberInput != null) {
            numberInput.setLongClickable(false);
            numberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Every edit, typed or set by code, copies the text into inputNumber; appendDigit
                // relies on this to pick up the formatted text after its setText. A non-empty
                // number shows the list area and searches; an empty one hides the list and the
                // add-contact row and restores the divider line.
                @Override
                public void afterTextChanged(Editable editable) {
                    inputNumber = editable.toString();
                    if (inputNumber.length() > 0) {
                        listContainer.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.GONE);
                        searchContacts(editable.toString());
                    } else {
                        contactList.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                        lineView.setVisibility(View.VISIBLE);
                        addContactLayout.setVisibility(View.GONE);
                    }
                }

            });
        }

        initAnimators();

        // Shows the stored group user's remaining time until onResume replaces it with the server
        // value.
        callTimeText.setText(getOicallRemainingTime());

        // 레이아웃 후 콜타임 영역 높이를 측정하고 숨김
        callTimeView.setVisibility(View.VISIBLE);
        // The panel is made visible so the first layout can measure it; layoutListener then hides
        // it again.
        callTimeView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Both animators run together for 300 ms in animatorSet: one animates the panel height, the
     * other the container alpha up to 0.83. Their start values are 0 and are replaced on each
     * toggle by toggleCallTimeView.
     */
    private void initAnimators() {

        timeAnimator   = ValueAnimator.ofInt(0,0);
        timeAnimator.addUpdateListener(timeUpdateListener);

        alphaAnimator  = ValueAnimator.ofFloat(0, 0.83f);

        animatorSet.playTogether(timeAnimator, alphaAnimator);
        animatorSet.setDuration(300);

        callTimeHeight = DisplayUtil.dipTopx(this, 53.0f);
    }

    public String getOicallRemainingTime() {
        return formatCallTime(getRemainingSec());
    }

    public int getRemainingSec() {
        int remainingSec = 0;
        if (groupUser != null && groupUser.oicall != null) {
            remainingSec = groupUser.oicall.remaining_sec;
        }

        // Side effect: this overwrites totalCallTime with the stored group user's remaining
        // seconds, or 0 when there is no group user or oicall data. It replaces the intent
        // value from onCreate.
        totalCallTime = remainingSec;

        return remainingSec;

    }

    /**
     * Splits seconds into hours, minutes and seconds and picks a label by which parts are
     * non-zero; the result is also stored in availableTime, which the waiting screen receives.
     * Examples: 3725 gives 1, 2, 5 and the hour-minute-second label; 3605 gives 1, 0, 5 and the
     * same label with 0 minutes, because the first test checks only hours and seconds; 3660 uses
     * the hour-minute label; 125 the minute-second label; 0 or any negative value falls to the
     * last branch and shows 0 seconds.
     */
    private String formatCallTime(int remainingSec) {

        String callTime = "";

        int hour = remainingSec / 3600;
        int min  = remainingSec % 3600 / 60;
        int sec  = remainingSec % 3600 % 60;

        if(hour > 0 && sec > 0)      //시,분,초
            callTime = String.format(getResources().getString(R.string.label_call_time_4), Integer.toString(hour), Integer.toString(min), Integer.toString(sec));
        else if(hour > 0 && min > 0 && sec == 0) //시, 분
            callTime = String.format(getResources().getString(R.string.label_call_time_5), Integer.toString(hour), Integer.toString(min));
        else if(hour > 0 && min == 0 && sec == 0) //시
            callTime = String.format(getResources().getString(R.string.label_call_time_6), Integer.toString(hour));
        else if(hour == 0 && min > 0 && sec > 0) //분, 초
            callTime = String.format(getResources().getString(R.string.label_call_time_3), Integer.toString(min), Integer.toString(sec));
        else if(hour == 0 && min == 0 && sec > 0) //초
            callTime = String.format(getResources().getString(R.string.label_call_time_1), Integer.toString(sec));
        else if(hour == 0 && min > 0 && sec == 0) //분
            callTime = String.format(getResources().getString(R.string.label_call_time_2), Integer.toString(min));
        else                                     //기본
            callTime = String.format(getResources().getString(R.string.label_call_time_1), "0");

        availableTime = callTime;
        return callTime;
    }

    /**
     * Drives the panel's height frame by frame; requestLayout is needed for the new height to take
     * effect.
     */
    private void onTimeAnimationUpdate(ValueAnimator animator) {

        Integer val = (Integer) animator.getAnimatedValue();
        callTimeView.getLayoutParams().height = val;
        callTimeView.requestLayout();
        callTimeView.setVisibility(View.VISIBLE);

    }

    /**
     * Fades the container and makes it visible on the first frame if it was hidden, so showing
     * needs no separate step.
     */
    private void onAlphaAnimationUpdate(ValueAnimator animator) {
        Float alpha = (Float) animator.getAnimatedValue();
        callTimeContainer.setAlpha(alpha);
        callTimeContainer.requestLayout();

        if (!callTimeContainer.isShown()) {
            callTimeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility is kept in the view's tag as a Boolean rather than read from the view, because
     * the view stays visible during the hide animation; a missing tag counts as hidden.
     */
    private boolean isCallTimeVisible() {
        if (callTimeView == null) {
            return false;
        }

        Object tag = callTimeView.getTag();
        return (tag != null && (Boolean)tag == true);
    }

    /**
     * Called from onResume; removeAnimationListeners takes the same instances off again in
     * onPause.
     */
    private void addAnimationListeners() {
        if (timeAnimator != null) {
            timeAnimator.addUpdateListener(timeUpdateListener);
            timeAnimator.addListener(timeAnimListener);
        }

        if (alphaAnimator != null) {
            alphaAnimator.addUpdateListener(alphaUpdateListener);
            alphaAnimator.addListener(alphaAnimListener);
        }
    }

    private void removeAnimationListeners() {
        if (timeAnimator != null) {
            timeAnimator.removeUpdateListener(timeUpdateListener);
            timeAnimator.removeListener(timeAnimListener);
        }

        if (alphaAnimator != null) {
            alphaAnimator.removeUpdateListener(alphaUpdateListener);
            alphaAnimator.removeListener(alphaAnimListener);
        }
    }

    /**
     * Sets each animator's range from the current state and runs both: hidden goes from 0 to
     * callTimeHeight and alpha from 0 to 0.83, visible runs the reverse. The stored state flips
     * only when the time animation ends.
     */
    private void toggleCallTimeView() {

        if (callTimeView == null || timeAnimator == null) {
            return;
        }

        boolean visible = isCallTimeVisible();
        int height = callTimeHeight;

        if (!visible) {
            timeAnimator.setIntValues(0, height);
            alphaAnimator.setFloatValues(0, 0.83f);
            callTimeView.setVisibility(View.VISIBLE);
        } else {
            timeAnimator.setIntValues(height, 0);
            alphaAnimator.setFloatValues(0.83f, 0);
        }

        animatorSet.start();
    }


    /**
     * Central click handler for keypad keys, call buttons, the call-time panel and navigation;
     * unknown ids go to the base activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the number field only hides the soft keyboard; input comes from the
            // on-screen keypad.
            case R.id.et_select_num:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.btn_one:
                appendDigit("1");
                break;

            case R.id.btn_two:
                appendDigit("2");
                break;

            case R.id.btn_three:
                appendDigit("3");
                break;

            case R.id.btn_four:
                appendDigit("4");
                break;

            case R.id.btn_five:
                appendDigit("5");
                break;

            case R.id.btn_six:
                appendDigit("6");
                break;

            case R.id.btn_seven:
                appendDigit("7");
                break;

            case R.id.btn_eight:
                appendDigit("8");
                break;

            case R.id.btn_nine:
                appendDigit("9");
                break;

            case R.id.btn_zero:
                appendDigit("0");
                break;

            case R.id.btn_star:
                appendDigit("*");
                break;

            case R.id.btn_sharp:
                appendDigit("#");
                break;

            case R.id.btn_call:
            case R.id.btn_call_sub:

                // Dialing the typed number: nothing happens on an empty input, and a number equal
                // to the user's own national number, dashes removed, is refused with a toast.
                storeCall = false;

                if (!inputNumber.isEmpty()) {

                    final String mNumber = inputNumber.replace("-", "");

                    if (mNumber.equals(ownPhoneNumber)) {
                        Toast.makeText(this, getString(R.string.label_do_not_called_user_number), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Remaining seconds decide the path: 1 to 300, five minutes or less, asks for
                    // confirmation and continues in onRetryResult; 0 or less shows a plain message
                    // and dials nothing; above 300 dials at once. Example: 240 seconds shows the
                    // confirm box with the minutes-only text for 4.
                    if (totalCallTime > 0 && totalCallTime <= 300) {
                        String title = getString(R.string.label_oicall_call_time_title);
                        String message = String.format(getString(R.string.label_oicall_call_time_comment), formatCallTime(totalCallTime));
                        showConfirmBox(title, message, true);

                    }
                    else if (totalCallTime <= 0) {
                        showConfirmBox(getString(R.string.label_oicall_call_time_lack_title),
                                getString(R.string.label_oicall_call_time_lack_comment), false);

                    }
                    else {
                        // Mode 0 shows the waiting screen unless the preference to skip it is set,
                        // in which case the request goes straight to the server; mode 1 always
                        // requests directly.
                        switch (oicallMode) {
                            case 0: {
                                boolean bUse = PreferenceUtil.getInstance(this).getOiPhoneWationgDoNotDisplay();
                                if (!bUse) {
                                    startWaitingActivity(storeCall);
                                }
                                else {
                                    requestOicallForInput();
                                }
                            }
                            break;
                            case 1: {
                                requestOicallForInput();
                            }
                            break;
                        }
                    }
                }

                break;

            case R.id.btn_contact:
                openContacts(groupId, groupName);
                break;

            case R.id.btn_organization:

                openOrganizationChart();
                break;

            case R.id.v_call_time:
            case R.id.v_call_time_container:
            case R.id.v_toggle:
                toggleCallTimeView();
                break;

            case R.id.rl_add_contact:
                insertContact();
                break;

            case R.id.ll_delete_btn:
                deleteLastDigit();
                break;

            case R.id.btn_store:

                // Same checks and paths as the call button, but the target is the group's office
                // number, so no typed input or own-number check is involved.
                storeCall = true;

                if (totalCallTime > 0 && totalCallTime <= 300) {
                    String title = getString(R.string.label_oicall_call_time_title);
                    String message = String.format(getString(R.string.label_oicall_call_time_comment), formatCallTime(totalCallTime));
                    showConfirmBox(title, message, true);

                }
                else if (totalCallTime <= 0) {
                    showConfirmBox(getString(R.string.label_oicall_call_time_lack_title),
                            getString(R.string.label_oicall_call_time_lack_comment), false);

                }
                else {
                    switch (oicallMode) {
                        case 0: {
                            boolean bUse = PreferenceUtil.getInstance(this).getOiPhoneWationgDoNotDisplay();
                            if (!bUse) {
                                startWaitingActivity(storeCall);
                            }
                            else {
                                requestOicallForStore();
                            }
                        }
                        break;
                        case 1 : {
                            requestOicallForStore();
                        }
                        break;
                    }
                }

                break;

            default: {
                super.onClick(v);
            }
            break;

        }
    }

    /**
     * Opens the waiting screen with request code 1, whose result is handled in onActivityResult
     * case 1. For a store call the receiver is the office number and the group name; otherwise the
     * typed number in E.164 form and its phone-book name, empty when none. enter_main is true when
     * the launching intent carried the remaining-seconds extra.
     */
    private void startWaitingActivity(boolean store) {

        Intent intent = new Intent(this, OicallWatingForConnectionActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_user_id", getCurrentGroupUserId());
        intent.putExtra("recevier_phone_number", store ? group.office.tel_e164  : toE164(inputNumber));
        intent.putExtra("recevier_name", store ?  group.name : findContactName(inputNumber));
        intent.putExtra("org_user_name", orgUserName);
        intent.putExtra("available_time", availableTime);
        intent.putExtra("isStoreCall", store);
        intent.putExtra("store_thumb", group != null ? group.photo.getThumbUrl() : "");
        if(initialRemainingSec != -1)
            intent.putExtra("enter_main", true);
        else
            intent.putExtra("enter_main", false);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1);
    }

    /**
     * Same extras as the waiting screen plus the given number as virtual_num and the enterMain
     * flag from the intent; request code 3 leads to polling in onActivityResult.
     */
    private void startWaitingInboundActivity(boolean store, String phoneNumber) {

        Intent intent = new Intent(this, OicallWatingForConnectionInboundActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_user_id", getCurrentGroupUserId());
        intent.putExtra("recevier_phone_number", store ? group.office.tel_e164 : toE164(inputNumber));
        intent.putExtra("recevier_name", store ? group.name : findContactName(inputNumber));
        intent.putExtra("org_user_name", orgUserName);
        intent.putExtra("available_time", availableTime);
        intent.putExtra("isStoreCall", store);
        intent.putExtra("store_thumb", group != null ? group.photo.getThumbUrl() : "");
        intent.putExtra("enter_main", enterMain);
        intent.putExtra("virtual_num", phoneNumber);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 3);
    }

    /**
     * Opens the end screen with request code 2. The receiver number prefers the one set by the
     * poller and falls back to the E.164 form of lastReceiverPhoneNumber.
     */
    private void startOicallEndActivity(String availabletime, String calltime, String receivername)
    {
        Intent intent = new Intent(this, OicallEndActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_user_id", getCurrentGroupUserId());
        intent.putExtra("recevier_phone_number", !receiverPhoneNumber.isEmpty() ? receiverPhoneNumber : toE164(lastReceiverPhoneNumber));
        intent.putExtra("recevier_name", receivername);
        intent.putExtra("org_user_name", orgUserName);
        intent.putExtra("available_time", availabletime);
        intent.putExtra("total_call_time", calltime);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 2);
    }


    /**
     * Removes the character before the cursor in the focused field; at position 0 nothing is
     * deleted. The edit fires afterTextChanged, which updates inputNumber and the search.
     * Separators count as characters, so deleting right after a dash removes only the dash.
     */
    private void deleteLastDigit() {
        EditText focusedEdit = (EditText) getWindow().getCurrentFocus();
        if (focusedEdit != null) {
            Editable text = focusedEdit.getText();
            final int pos = focusedEdit.getSelectionStart();
            if (text != null) {
                // should not clear contents
                if (pos > 0) {
                    text.delete(pos - 1, pos);
                }
            }
        }
    }

    /**
     * Opens the system contact editor with the current input prefilled as the phone number.
     */
    private void insertContact() {
        Intent insertContact = new Intent(Intent.ACTION_INSERT);
        insertContact.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        insertContact.putExtra(ContactsContract.Intents.Insert.PHONE, inputNumber);
        startActivity(insertContact);
    }

    /**
     * Formats a number in national format, parsing with the SIM region or, when that is empty, the
     * region from CountryCodeUtil; an unparseable number is shown as given. Clearing first makes
     * afterTextChanged fire even when the same text is set again, and the cursor is moved to the
     * end.
     */
    private void setNumberText(String number) {
        numberInput.requestFocus();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        if (!Utils.isEmpty(number)) {
            try {
                parsedPhoneNumber = phoneUtil.parse(number, !DeviceUtil.getSimRegionCode(OitalkPhoneActivity.this).isEmpty() ? DeviceUtil.getSimRegionCode(OitalkPhoneActivity.this) : CountryCodeUtil.getRegionCode(OitalkPhoneActivity.this));
                displayNumber = phoneUtil.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
                displayNumber = number;
            }
        }
        numberInput.setText("");
        numberInput.setText(displayNumber);
        numberInput.setSelection(displayNumber.length());
    }

    /**
     * Formats with the same region rule as setNumberText and returns the national form; used for
     * the sender numbers shown in error messages. On a parse failure parsedNumber is left as it
     * was.
     */
    private String formatPhoneNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        if (!Utils.isEmpty(number)) {
            try {
                parsedPhoneNumber = phoneUtil.parse(number, !DeviceUtil.getSimRegionCode(OitalkPhoneActivity.this).isEmpty() ? DeviceUtil.getSimRegionCode(OitalkPhoneActivity.this) : CountryCodeUtil.getRegionCode(OitalkPhoneActivity.this));
                parsedNumber = phoneUtil.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return parsedNumber;
    }

    // Search contacts for keyword
    private void searchContacts(String keyword) {

        // Collects phone-book contacts whose dashless number matches the dashless keyword by
        // SoundSearcher.matchString, then shows the list if any match, or the add-contact row when
        // the keyword is non-empty and nothing matches. The adapter receives the list, empty for
        // an empty keyword, together with the keyword.
        List<Contact> matches = new ArrayList<>();

        if (Utils.isEmpty(keyword)) {
            contactList.setVisibility(View.GONE);
        } else {
            List<Contact> contacts = getMatchedContacts();
            for (int i = 0, l = contacts.size(); i < l; i++) {
                LocalContact ci = (LocalContact) contacts.get(i);
                if (SoundSearcher.matchString(ci.phone_num.replace("-", ""), keyword.replace("-", ""))) {
                    matches.add((Contact) ci);
                }
            }
        }

        if (matches.size() > 0) {
            contactList.setVisibility(View.VISIBLE);
            addContactLayout.setVisibility(View.GONE);
        } else {
            contactList.setVisibility(View.GONE);
            if (!keyword.isEmpty()) {
                addContactLayout.setVisibility(View.VISIBLE);
            }
        }

        setContactItems(matches, keyword);
        notifyAdapter();
    }

    /**
     * Back first closes an open call-time panel, then, if the keypad is hidden behind the menu
     * button, brings it back; only when neither applies does it leave the screen.
     */
    @Override
    public void onBackPressed() {

        if (callTimeContainer != null && callTimeContainer.isShown()) {
            toggleCallTimeView();
            return;
        }

        if (callMenuButton.getVisibility() == View.VISIBLE) {
            callMenuButton.startAnimation(menuButtonAnim);
            return;
        }

        finish();
    }

    /**
     * Null-safe callback helpers; invokeCallback1 passes only the error code and drops base.
     */
    private static void invokeCallback1(final Callbacks.Callback1 callback, final int err, final Object base) {
        if (callback != null)
            callback.onDone(err);
    }

    private static void invokeCallback0(final Callbacks.Callback0 callback) {
        if (callback != null)
            callback.onDone();
    }

    /**
     * Builds the contact map on the disk I/O executor and delivers it on the main thread.
     */
    private void loadPhoneBookAsync(final Callbacks.Callback0 callback) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> loadPhoneBookData(callback));
    }

    /**
     * Reloads the phone book on the calling worker thread, then copies each key's contacts into a
     * sorted list; keys missing from the book are skipped. The map is built locally and swapped
     * into the fields only on the main thread, so main-thread searches see either the old map or
     * the complete new one.
     */
    private void loadPhoneBookData(final Callbacks.Callback0 callback) {

        PhoneBook.loadPhoneBook(this, null);

        ConcurrentHashMap<String, ConcurrentHashMap<String, Contact>> phonBook = PhoneBook.getPhonBook();
        final List<String> keys = new ArrayList<>(PhoneBook.getSortedKeys());
        final HashMap<String, List<Contact>> map = new HashMap<>();
        for (String key : keys) {
            if (!phonBook.containsKey(key)) {
                continue;
            }
            List<Contact> list = new ArrayList<Contact>();
            list.addAll(phonBook.get(key).values());
            PhoneBook.sort(list);
            map.put(key, list);
        }

        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> {
            // contactMap is null once onDestroy has run.
            if (contactMap == null)
                return;
            sortedKeys = keys;
            contactMap = map;
            invokeCallback0(callback);
        });
    }

    /**
     * Empty string when no group user was found for this group.
     */
    private String getCurrentGroupUserId() {
        return groupUser != null ? groupUser._id : "";
    }



    private SelectContactListAdapter getContactAdapter() {
        return contactAdapter;
    }



    /**
     * Flattens contactMap in sortedKeys order into a new list. Before the first load sortedKeys is
     * null; the resulting exception is caught and printed, and an empty list is returned.
     */
    private List<Contact> getMatchedContacts() {
        List<Contact> items = new ArrayList<Contact>();

        try {
            for (String key : sortedKeys) {
                if (!contactMap.containsKey(key)) {
                    continue;
                }

                items.addAll(contactMap.get(key));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    private void notifyAdapter() {

        if (getContactAdapter() != null) {
            getContactAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens a profile only for a number linked to an account; otherwise a toast says the member
     * has no profile. The group profile screen is used when the group's UI enables profiles, the
     * plain profile screen otherwise.
     */
    private void openUserProfile(String user_name, String user_phone_number) {

        AccountContact contact = AccountContacts.getAccountContact(App.getAccountId(), user_phone_number);
        if (contact == null || TextUtils.isEmpty(contact.getAccountId())) {
            String error = getString(R.string.label_not_exist_member_profile_toast);
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        String phone_e164 = contact.getPhoneNumberE164();
        Intent intent = new Intent(this, !isProfileUsable(groupId) ? ProfileActivity.class : GroupUserProfileActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("account_id", contact.getAccountId());
        intent.putExtra("name", user_name);
        intent.putExtra("phone_num", user_phone_number);
        intent.putExtra("phone_num_e164", phone_e164);
        intent.putExtra("group_name", groupName);
        intent.putExtra("oicall_extra", true);
        intent.putExtra("oicall_contact", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The do-while(false) lets break jump to the false result: B2C groups and groups missing from
     * the local database use the plain profile.
     */
    private boolean isProfileUsable(String groupId) {
        do {

            Group group = GroupDB.getInstance().get(groupId);
            if (Group.isB2C(groupId) || group == null) {
                break;
            }

            Ui ui = group.ui;
            if (ui != null && ui.isUseProfile()) {
                return true;
            }

        } while (false);

        return false;
    }

    /**
     * Opens the expandable chart for orgType 1 or 2 and the plain chart otherwise, passing the
     * remaining seconds and the entry flag, then finishes this screen so the chart replaces it.
     */
    private void openOrganizationChart() {

        Intent intent = new Intent(this, orgType != 1 && orgType != 2 ? OrganizationChartActivity.class : OrganiChartExpandableActivity.class);
        intent.putExtra("oicall_extra", true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("total_time", totalCallTime);
        intent.putExtra("group_user_id", getCurrentGroupUserId());

        if(initialRemainingSec != -1)
            intent.putExtra("enter_main", true);
        else
            intent.putExtra("enter_main", false);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the contacts screen with the remaining seconds and the entry flag and finishes this
     * screen.
     */
    private void openContacts(final String groupId, final String groupName) {
        Intent intent = new Intent(this, OiphoneContactsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);

        intent.putExtra("total_time", totalCallTime);
        intent.putExtra("enter_main", initialRemainingSec != -1);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    private void setContactItems(List<Contact> items, String query) {
        if (getContactAdapter() != null) {
            getContactAdapter().setItems(items, query);
        }
    }

    // Append a key from keypad.
    private void appendDigit(String digit) {
        // The digit goes in at the cursor of the focused field. inputNumber already holds the
        // formatted text, so the cursor index and the string share positions: cursor 0 prepends,
        // the end appends, and anything between splits the string.
        numberInput.requestFocus();

        int cursorPos = 0;
        EditText focusedEdit = (EditText) getWindow().getCurrentFocus();
        if (focusedEdit != null) {
            Editable text = focusedEdit.getText();
            cursorPos = focusedEdit.getSelectionStart();

            if (cursorPos > 0 && cursorPos < inputNumber.length()) {
                inputNumber = inputNumber.substring(0, cursorPos) + digit
                        + inputNumber.substring(cursorPos, inputNumber.length());
            } else if (cursorPos == 0) {
                inputNumber = digit + inputNumber.substring(cursorPos, inputNumber.length());
            } else if (cursorPos == inputNumber.length()) {
                inputNumber = inputNumber + digit;
            }
        } else {
            inputNumber = inputNumber + digit;
        }

        // previousLength is the raw length after the insert. The setText below re-enters
        // afterTextChanged and replaces inputNumber with the formatted text, so currentLength is
        // the formatted length.
        previousLength = inputNumber.length();
        // Keys up to and including the new one: the cursor goes right after as many keys in the
        // formatted text, wherever formatting moved its separators.
        int keysBefore = 0;
        // Example: with 010-12 and the cursor at 3, before the dash, pressing 5 gives 0105-12; the
        // loop covers indexes 0 to 3 and counts four keys, so after formatting the cursor lands
        // just after the fourth digit wherever the dash moves. With cursor 0 only the new digit is
        // counted.
        for (int i = 0; i < Math.min(cursorPos + 1, previousLength); i++) {
            if (PhoneNumberUtils.isNonSeparator(inputNumber.charAt(i))) keysBefore++;
        }

        // On Lollipop and later the SIM region, or the locale's country when the SIM has none,
        // guides formatting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String formatted = PhoneNumberUtils.formatNumber(inputNumber, !DeviceUtil.getSimRegionCode(OitalkPhoneActivity.this).isEmpty() ? DeviceUtil.getSimRegionCode(OitalkPhoneActivity.this) : Locale.getDefault().getCountry());
            // formatNumber gives null for a number too short to parse (the first digits typed).
            numberInput.setText(formatted != null ? formatted : inputNumber);
        } else {
            numberInput.setText(PhoneNumberUtils.formatNumber(inputNumber));
        }
        currentLength = inputNumber.length();
        try {
            // Walks the formatted text until keysBefore keys are passed; pos is then the index
            // just after the new digit. Example: eight keys in 010-12345 end at index 9. A
            // selection out of range falls back to the end of the text.
            int pos = 0;
            for (int keys = 0; pos < currentLength && keys < keysBefore; pos++) {
                if (PhoneNumberUtils.isNonSeparator(inputNumber.charAt(pos))) keys++;
            }
            numberInput.setSelection(pos);
        } catch (IndexOutOfBoundsException e) {
            numberInput.setSelection(inputNumber.length());
            e.printStackTrace();
        }

        // When the text wraps, the last line's baseline is below the first, so the size is set to
        // 24sp; this method does not enlarge it again.
        int numLines = numberInput.getLineCount();
        Rect r = new Rect();

        //First Line
        int firstLineY = numberInput.getLineBounds(0, r);

        //Last Line
        int lastLineY = numberInput.getLineBounds(numLines - 1, r);
        if (firstLineY < lastLineY) {
            numberInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
    }

    /**
     * Dispatches results by request code: 1 from the waiting screen, 2 from the end screen, 3 from
     * the inbound waiting screen, 1000 and 1001 carrying a picked number, and 900 passed to the
     * base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 900: {

                super.onActivityResult(requestCode, resultCode, data);
            }
            break;

            case 3: {       //인바운드 대기 화면 결과

                if(data == null)
                    return;

                final String oicallReceiverPhoneNumber = getIntentStr(data, "oicall_receiver_phone_number");
                // Polling starts only when the inbound screen returned a transaction id.
                oicallTranid = getIntentStr(data, "oicall_tran_id");

                if(handler == null)
                    return;

                if(!oicallTranid.isEmpty())
                    handler.post(retryRunnable);
            }
            break;
            // A successful waiting screen ends this screen as well: the receiver number, or the
            // typed input when no data came back, and the transaction id are written into this
            // activity's own intent and returned as the result. OrganizationInfoSlideActivity gets
            // the transaction id only when the remaining-seconds extra was absent, and the
            // receiver number in either case.
            case 1: {

                if (resultCode != RESULT_OK) {
                    return;
                }

                final String oicallReceiverPhoneNumber = data != null ? getIntentStr(data, "oicall_receiver_phone_number") : inputNumber;
                lastReceiverPhoneNumber = oicallReceiverPhoneNumber;

                numberInput.setText("");
                if (data != null) {
                    final String oicallTranId = getIntentStr(data, "oicall_tran_id");
                    lastTranId = oicallTranId;
                }

                if(initialRemainingSec == -1)
                    OrganizationInfoSlideActivity.mOicallTranId = lastTranId;
                OrganizationInfoSlideActivity.mReceiverPhonenumber = lastReceiverPhoneNumber;

                getIntent().putExtra("oicall_tran_id", lastTranId);
                getIntent().putExtra("oicall_receiver_phone_number", lastReceiverPhoneNumber);
                setResult(RESULT_OK, getIntent());
                finish();
            }
            break;

            // From the end screen: without retry the field is cleared; with retry the same number
            // is dialed again using the stored storeCall choice. In mode 0 that repeats the button
            // path; any other mode starts polling for the transaction id the end screen returned.
            case 2: {

                if (resultCode != RESULT_OK || data == null) {
                    return;
                }

                final boolean retryCall = data.getBooleanExtra("retry_call", false);
                final String oicallReceiverphoneNumber = getIntentStr(data, "recevier_phone_number");

                inputNumber = oicallReceiverphoneNumber;
                lastReceiverPhoneNumber = inputNumber;

                if (!retryCall) {
                    numberInput.setText("");
                }
                else {
                    switch (oicallMode) {
                        case 0 : {

                            boolean bUse = PreferenceUtil.getInstance(this).getOiPhoneWationgDoNotDisplay();
                            if (!bUse) {
                                startWaitingActivity(storeCall);
                            }
                            else {

                                if(storeCall)
                                    requestOicallForStore();
                                else
                                    requestOicallForInput();
                            }
                        }
                        break;

                        default : {

                            oicallTranid = getIntentStr(data, "oicall_tran_id");

                            if(handler == null)
                                return;

                            if(!oicallTranid.isEmpty())
                                handler.post(retryRunnable);
                        }
                        break;
                    }
                }
            }
            break;

            // A number picked on another screen. The caller may ask this screen to finish and hand
            // a dialed or direct-connect call back through its own intent; the picked number is
            // then shown formatted on the keypad.
            case 1001:
            case 1000:      // 전화걸기 with tranID
            {
                // Both arguments are cleared first, so a cancelled pick leaves no earlier name or
                // number behind.
                phoneNumberArg = "";
                orgUserName = "";

                if (resultCode != RESULT_OK || data == null) {
                    return;
                }

                final String phoneNumber = getIntentStr(data, "phone_num");

                orgUserName = getIntentStr(data, "org_user_name");

                boolean dial = data.getBooleanExtra("oicall_connect", false);
                boolean startFormful = data.getBooleanExtra("oicall_direct_connect", false);
                String receivername = getIntentStr(data, "receiver_name");

                if (dial) {
                    lastTranId = getIntentStr(data, "oicall_tran_id");
                    lastReceiverPhoneNumber = getIntentStr(data, "oicall_receiver_phone_number");

                    getIntent().putExtra("oicall_tran_id", lastTranId);
                    getIntent().putExtra("oicall_receiver_phone_number", lastReceiverPhoneNumber);
                    getIntent().putExtra("receiver_name", receivername);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }

                if (startFormful) {
                    lastReceiverPhoneNumber = getIntentStr(data, "oicall_receiver_phone_number");
                    getIntent().putExtra("oicall_receiver_phone_number", lastReceiverPhoneNumber);
                    getIntent().putExtra("oicall_direct_connect", true);
                    getIntent().putExtra("receiver_name", receivername);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }

                setNumberText(phoneNumber);
            }
            break;
        }
    }

    /**
     * In mode 1 the call is set up through the phone; when the phone returns to idle after going
     * off-hook and this screen is on top, polling starts after 100 ms. Removing queued copies
     * first keeps a single poller running.
     */
    @Override
    public void onCallStateIdle() {
        boolean topActivityActived = SysUtil.isTopActivityActived(this, getPackageName() + ".oiphone.OitalkPhoneActivity");
        if (oicallPending && topActivityActived) {
            oicallPending = false;
            if (handler != null) {
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 100);
            }
        }
    }

    /**
     * Only mode 1 marks a call as pending.
     */
    @Override
    public void onCallStateOffHook() {
        if (oicallMode == 1) {
            oicallPending = true;
        }
    }

    @Override
    public void onCallStateRunning() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView to take effect.
        setTheme(isB2C() ? R.style.DefaultTheme : R.style.DefaultTheme_OitalkTelephone);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oitalk_phone);

        // Reads the intent arguments and per-group settings; totalCallTime starts from the intent
        // value and is replaced later, first from the stored group user and then from the server.
        groupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        receiver = new Receiver();
        orgType = DBManager.getInstance().getShownOrg(groupId);
        phoneNumberArg = getIntentStr(getIntent(), "phone_num");
        orgUserName = getIntentStr(getIntent(), "org_user_name");
        receiverPhoneNumber = getIntentStr(getIntent(), "receiver_phone_number");
        initialRemainingSec = getIntent().getIntExtra("group_user_remaining_sec", -1);
        enterMain = getIntent().getBooleanExtra("enter_main", false);
        oicallMode = DBManager.getInstance().getOicallMode();
        regChecked = DBManager.getInstance().getOicallRegCheck(groupId);
        totalCallTime = initialRemainingSec;

        if (!Utils.isEmpty(groupId)) {
            // group and groupUser come from the local database and stay null when the group id is
            // empty or unknown locally.
            group = GroupDB.getInstance().get(groupId);
            if (group != null) {
                groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
            }
        }

        // Group sender numbers: the first is the fallback registered below and shown in the
        // delegator error message.
        oicallSenderNumbers = DBManager.getInstance().getGroupOicallData(groupId);
        // The representative-sender check runs once per group: it is skipped after a successful
        // registration or the settings dialog records it. Call-type groups get a dialog pointing
        // to the number list; others load stored senders on a background thread, register a sender
        // equal to regPhoneNumbers index 1 as prereg, or else register the first group sender
        // number as oicall.
        regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);

        //대표발신번호 등록 검사
        if (regPhoneNumbers != null && regPhoneNumbers.size() > 0 && !regChecked) {
            if (group != null && group.type.equals("call")) {
                showRetryRegPhonenum();
            } else {
                loadSenders(new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        if (senders != null && senders.size() > 0) {
                            for (int i = 0; i < senders.size(); i++) {
                                if (regPhoneNumbers.size() > 1 && regPhoneNumbers.get(1).equals(senders.get(i).phone_e164)) {
                                    regDone = true;
                                    putOicallSender2(getCurrentGroupUserId(), "prereg", senders.get(i).phone_e164, new Callbacks.Callback1() {
                                        @Override
                                        public void onDone(int err) {
                                            if (err == 0) {
                                                DBManager.getInstance().insertOicallRegCheck(groupId);
                                            }
                                        }
                                    });
                                    break;
                                }
                            }

                            // A matched sender stops here so the fallback registration is skipped.
                            if (regDone) {
                                return;
                            }
                        }

                        putOicallSender2(getCurrentGroupUserId(), "oicall", oicallSenderNumbers.get(0), new Callbacks.Callback1() {
                            @Override
                            public void onDone(int err) {
                                if (err == 0) {
                                    DBManager.getInstance().insertOicallRegCheck(groupId);
                                }
                            }
                        });
                    }
                });
            }
        }

        // Own number in national form without dashes, compared with the typed input to refuse
        // calls to oneself.
        ownPhoneNumber = DeviceUtil.getNationalPhoneNumberSelf(this).replaceAll("-", "");

        initView();

        // Registered here and unregistered in onDestroy; the telephony helper is likewise set up
        // here and released there.
        getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, false, contactObserver);

        TelephonyManagerHelper.init(this, this);
        TelephonyManagerHelper.onResume(this);
    }

    /**
     * Each resume reloads the phone book, then applies a number passed in the intent and asks the
     * server for the group. A group whose oicall is disabled for this user shows a message and
     * finishes on dismiss; otherwise the group, group user and remaining seconds are refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        addAnimationListeners();

        String title = getString(R.string.label_oicall);
        setTitle(title, getGroupDisplayName());

        loadPhoneBookAsync(new Callbacks.Callback0() {
            @Override
            public void onDone() {

                if (!TextUtils.isEmpty(phoneNumberArg)) {
                    setNumberText(phoneNumberArg);
                }

                fetchGroup(groupId, (err, base) -> onGroupInfoLoaded(err, base));
            }

            private void onGroupInfoLoaded(int err, Object base) {

                if (err == 0 && base != null) {

                    final Api.GroupInfo.Data data = (Api.GroupInfo.Data) base;

                    if (!data.group_user.oicall.enabled) {

                        String message = String.format(getString(R.string.label_oicall_user_disable), data.group.name);
                        ((MessageBox.Builder) MessageBox.with(OitalkPhoneActivity.this)
                                .setTitle(getString(R.string.label_alert))
                                .setMessage(message)
                                .setOnDismissListener((which -> finishActivity(which)))).show();

                        return;
                    }

                    group = data.group;
                    groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
                    totalCallTime = data.group_user.oicall.remaining_sec;
                    // The server value, data.group_user.oicall.remaining_sec, is shown and gates
                    // the call buttons afterwards.
                    callTimeText.setText(formatCallTime(totalCallTime));
                    fetchGroupUser(getCurrentGroupUserId(), null);
                }
            }

            private void finishActivity(int which) {
                OitalkPhoneActivity.this.finish();
            }
        });
    }

    /**
     * Pairs with addAnimationListeners in onResume.
     */
    @Override
    protected void onPause() {
        removeAnimationListeners();
        super.onPause();
    }

    /**
     * Teardown order matters for async work: nulling handler stops the poller's callbacks, and
     * nulling contactMap makes a late loadPhoneBookData delivery return early. The screen name is
     * finally recorded as the group's last display.
     */
    @Override
    protected void onDestroy() {
        if (animatorSet != null) {
            animatorSet.end();
        }
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
            handler = null;
        }
        if (contactMap != null) {
            contactMap.clear();
            contactMap = null;
        }
        if (sortedKeys != null) {
            sortedKeys.clear();
            sortedKeys = null;
        }

        if (contactObserver != null)
            getContentResolver().unregisterContentObserver(contactObserver);

        TelephonyManagerHelper.uninit(OitalkPhoneActivity.this);

        OicallDB.getInstance().insertLastDisplay(groupId, "OitalkPhoneActivity");

        super.onDestroy();
    }

    /**
     * A drag on the number field hides the soft keyboard and consumes the move; down and other
     * events pass through so taps still reach onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Registers a sender number of the given type for the group user on the server, passing on
     * only the error code.
     */
    private void putOicallSender2(final String groupUserId, final String type, final String phoneNumber, final Callbacks.Callback1 callback) {

        ApiClient.getInstance().putOicallSender(groupUserId, type, phoneNumber, new Callbacks.Callback2() {
            @Override
            public void onDone(int err, final Object base) {
                invokeCallback1(callback, err, base);
            }
        });
    }

    /**
     * Reads the group's stored senders on a background thread and invokes the callback on that
     * same thread, so the callback runs off the main thread.
     */
    private void loadSenders(final Callbacks.Callback0 callback) {

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                senders = DBManager.getInstance().getOiphoneSenders(groupId);
                invokeCallback0(callback);
            }
        });
    }

    private void fetchGroup(final String groupId, final Callbacks.Callback2 callback) {

        ApiClient.getInstance().getGroup(groupId, true, callback);
    }

    private void fetchGroupUser(final String groupUserId, final Callbacks.Callback2 callback) {

        ApiClient.getInstance().getGroupUser(groupUserId, callback);
    }

    /**
     * Prefers the loaded group's name over the name from the intent.
     */
    private String getGroupDisplayName() {
        return group != null ? group.getName() : groupName;
    }

    /**
     * Runs a contact sync and reports completion without the result.
     */
    private void syncContacts(final Callbacks.Callback0 callback) {

        ApiManager.getInstance().doSyncContacts(false, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object base, Object obj) {
                invokeCallback0(callback);
            }
        });
    }

    /**
     * When the shown organization type stored for this screen's group differs from the one given,
     * the new type is saved and the timestamp cleared, forcing a full scan. Example: stored 1,
     * given 2, so the sync starts with an empty timestamp and fullScan true. The callback gets the
     * group_users list, or null on error.
     */
    private void syncGroupUsers(final String groupId, final int orgType, final Callbacks.Callback2 callback) {

        String timestamp = getGroupUserSyncDate(groupId, "group_user_sync_dt");
        if (!TextUtils.isEmpty(this.groupId)) {
            int type = DBManager.getInstance().getShownOrg(this.groupId);
            if (type != orgType) {
                DBManager.getInstance().insertShownOrg(this.groupId, orgType, false);
                timestamp = "";
            }
        }

        syncGroupUser(groupId, timestamp, 0, 0, (Utils.isEmpty(timestamp)), new Callbacks.Callback2() {
            @Override
            public void onDone(int err, Object base) {
                Api.GroupUsers.Data data = null;
                if (err == 0 && base != null) {
                    data = (Api.GroupUsers.Data) base;
                }

                if (callback != null) {
                    callback.onDone(err, (data != null ? data.group_users : null));
                }
            }
        });
    }

    /**
     * Syncs departments changed since the stored department timestamp and reports only the error
     * code.
     */
    private void syncDepartmentList(final String groupId, final Callbacks.Callback1 callback) {

        final String dateTime = getGroupUserSyncDate(groupId, "department_sync_dt");
        ApiClient.getInstance().SyncDepartmentList(groupId, dateTime, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object base, Object obj) {
                if (callback != null) {
                    callback.onDone(err);
                }
            }
        });
    }

    private void syncDepartmentListSub(final String groupId, final String departmentId, final Callbacks.Callback0 callback) {

        ApiClient.getInstance().SyncDepartmentListSub(groupId, departmentId, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object base, Object obj) {
                invokeCallback0(callback);
            }
        });
    }

    /**
     * Forwards the error and data of a group user sync, dropping the third value.
     */
    private void syncGroupUser(final String groupId, final String dateTime, final int offset, final int limit,
                               final boolean fullScan, final Callbacks.Callback2 callback) {

        ApiClient.getInstance().SyncGroupUser(groupId, dateTime, offset, limit, fullScan, null, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object base, Object obj) {
                if (callback != null) {
                    callback.onDone(err, base);
                }
            }
        });
    }

    /**
     * Requests a call to the group's office number. The sender is regPhoneNumbers index 1, read
     * again from the database, or empty when fewer than two numbers are stored. Mode 1 only
     * remembers the transaction id, and polling starts once the phone goes idle; other modes use
     * the group request, which finishes this screen on success.
     */
    private void requestOicallForStore() {

        regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);

        String sendPhoneNum = "";

        if(regPhoneNumbers != null && regPhoneNumbers.size() > 1)
        {
            sendPhoneNum = regPhoneNumbers.get(1);
        }

        // receiver is one object created in onCreate and reused for every request.
        receiver.name = group.name;
        receiver.phone_e164 = group.office.tel_e164;

        if(oicallMode == 1)
        {
            requestOicall(OitalkPhoneActivity.this, oicallMode, groupId, sendPhoneNum, receiver, false, new Callbacks.Callback2() {
                @Override
                public void onDone(int err, Object base) {

                    if(err == 0)
                    {
                        final OicallLog data = (OicallLog)base;
                        oicallTranid = data.tran_id;
                    }
                }
            });
        }
        else
        {
            String finalSendPhoneNum = sendPhoneNum;
            requestGroupOicall(groupId, sendPhoneNum, receiver, new Callbacks.Callback2() {
                @Override
                public void onDone(int err, Object base) {
                    if (err == 0) {
                        final OicallLog data = (OicallLog) base;

                        // Which static holder gets the id depends on how this screen was entered:
                        // without the remaining-seconds extra it goes to
                        // OrganizationInfoSlideActivity, otherwise to MainActivity.
                        if (initialRemainingSec == -1)
                            OrganizationInfoSlideActivity.mOicallTranId = data.tran_id;
                        else
                            MainActivity.mMainActivityOicallTranId = data.tran_id;

                        lastTranId = data.tran_id;

                        getIntent().putExtra("oicall_tran_id", lastTranId);
                        getIntent().putExtra("oicall_receiver_phone_number", receiver.phone_e164);
                        setResult(RESULT_OK, getIntent());

                        //전화발신 성공
                        finish();

                    } else if (err == -1) {
                        // err -1 carries an Integer code in base; each known code maps to a
                        // message, and any other code shows the generic IVR message. For the
                        // delegator code, when the group has more than one sender number, the
                        // first is also stored as the representative number.
                        if (base == null) {
                            return;
                        }
                        final int value = (Integer) base;
                        if (value == -4400) {       //DELEGATOR
                            String errorMessage = getString(R.string.label_invalid_delegator);
                            showErrorBox(String.format(errorMessage, formatPhoneNumber(finalSendPhoneNum), oicallSenderNumbers.isEmpty() ? "" : formatPhoneNumber(oicallSenderNumbers.get(0))));
                            if (oicallSenderNumbers.size() > 1)
                                DBManager.getInstance().insertRegPhoneNumber(groupId, oicallSenderNumbers.get(0), getString(R.string.label_oitalk_representative_number), false);

                        } else if (value == -4401)
                        {
                            showErrorBox(getString(R.string.label_ivr_internal));
                        } else if (value == -4402)      //NOT ENOUGH SEC
                        {
                            showErrorBox(getString(R.string.label_not_enough_sec));
                        } else if (value == -4403)      //PREVIOUS CALL
                        {
                            showErrorBox(getString(R.string.label_previous_call));
                        } else if (value == -34) {
                            showErrorBox(getString(R.string.label_access_fail));
                        } else if (value == -37) {
                            showErrorBox(getString(R.string.label_only_support_domestic_phone));
                        } else {
                            showErrorBox(getString(R.string.label_ivr_internal));
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests a call to the typed number, converted to E.164. The receiver name is chosen in
     * order: phone-book name, account contact name, group member name, then the unknown label.
     * Sender choice and modes work as in requestOicallForStore; on success the typed text, not the
     * E.164 form, is returned as the receiver number.
     */
    private void requestOicallForInput() {

        if(inputNumber.isEmpty())
            return;

        accountContact = DBManager.getInstance().getAccountPhonenumberContact(App.getAccountId(), toE164(inputNumber), false);
        groupUserByPhone = DBManager.getInstance().findPhonenumberGroupUser(groupId, toE164(inputNumber));

        regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
        String oicallSendPhoneNum = "";

        if(regPhoneNumbers != null && regPhoneNumbers.size() > 1)
            oicallSendPhoneNum = regPhoneNumbers.get(1);

        final String sendPhoneNum = oicallSendPhoneNum;
        String dispname = findContactName(inputNumber);
        if(!dispname.isEmpty())     //연락처에 이름이 있을 경우
            receiver.name = dispname;
        else
        {
            if(accountContact != null && !accountContact.getName().isEmpty())   //통합연락처 표시 이름이 있을 경우 -> receiver에 표시 이름
                receiver.name = accountContact.getName();
            else    //accountContact 표시 이름이 없을 경우 -> 멤버정보에서 표시 이름 가져오기
            {
                if(groupUserByPhone != null && !groupUserByPhone.getName().isEmpty())
                    receiver.name = groupUserByPhone.getName();
                else
                    receiver.name = getString(R.string.label_unknown);
            }
        }

        // receiverPhoneNumber is kept so the end screen can show it later.
        receiverPhoneNumber = toE164(inputNumber);
        receiver.phone_e164 = receiverPhoneNumber;

        if(oicallMode == 1)
        {
            requestOicall(OitalkPhoneActivity.this, oicallMode, groupId, sendPhoneNum, receiver, false, new Callbacks.Callback2() {
                @Override
                public void onDone(int err, Object base) {

                    if(err == 0)
                    {
                        final OicallLog data = (OicallLog)base;
                        oicallTranid = data.tran_id;
                    }
                    else
                        showToast("fail");
                }
            });
        }
        else
        {
            requestGroupOicall(groupId, sendPhoneNum, receiver, new Callbacks.Callback2() {
                @Override
                public void onDone(int err, Object base) {
                    if (err == 0) {
                        final OicallLog data = (OicallLog) base;

                        if (initialRemainingSec == -1)
                            OrganizationInfoSlideActivity.mOicallTranId = data.tran_id;
                        else
                            MainActivity.mMainActivityOicallTranId = data.tran_id;

                        lastTranId = data.tran_id;

                        getIntent().putExtra("oicall_tran_id", lastTranId);
                        getIntent().putExtra("oicall_receiver_phone_number", inputNumber);
                        setResult(RESULT_OK, getIntent());

                        //전화발신 성공
                        finish();

                    } else if (err == -1) {
                        if (base == null) {
                            return;
                        }
                        final int value = (Integer) base;
                        if (value == -4400) {       //DELEGATOR
                            String errorMessage = getString(R.string.label_invalid_delegator);
                            showErrorBox(String.format(errorMessage, formatPhoneNumber(sendPhoneNum), oicallSenderNumbers.isEmpty() ? "" : formatPhoneNumber(oicallSenderNumbers.get(0))));
                            if (oicallSenderNumbers.size() > 1)
                                DBManager.getInstance().insertRegPhoneNumber(groupId, oicallSenderNumbers.get(0), getString(R.string.label_oitalk_representative_number), false);

                        } else if (value == -4401)
                        {
                            showErrorBox(getString(R.string.label_ivr_internal));
                        } else if (value == -4402)      //NOT ENOUGH SEC
                        {
                            showErrorBox(getString(R.string.label_not_enough_sec));
                        } else if (value == -4403)      //PREVIOUS CALL
                        {
                            showErrorBox(getString(R.string.label_previous_call));
                        } else if (value == -34) {
                            showErrorBox(getString(R.string.label_access_fail));
                        } else if (value == -37) {
                            showErrorBox(getString(R.string.label_only_support_domestic_phone));
                        } else {
                            showErrorBox(getString(R.string.label_ivr_internal));
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the message under a warning title.
     */
    private void showErrorBox (final String message) {

        String title = getString(R.string.alert_warning);
        showMessageBox(title, message);
    }

    /**
     * type true shows an OK/Cancel box whose dismissal goes to onRetryResult; false shows a plain
     * message with no follow-up.
     */
    private void showConfirmBox (final String title, final String message, final boolean type) {

        if (type) {
            ((MessageBox.Builder) MessageBox.with(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setOnDismissListener(which -> onRetryResult(type, which))).show();
        } else {
            showMessageBox(title, message);
        }
    }

    /**
     * Continues a call only when the box was a confirmation and the dismiss result is -1; then it
     * follows the same mode rules as the buttons, using storeCall to choose the target.
     */
    private void onRetryResult(boolean confirm, int result) {

        if (result != -1 || !confirm) {
            return;
        }

        switch (oicallMode) {
            case 0 : {

                boolean bUse = PreferenceUtil.getInstance(this).getOiPhoneWationgDoNotDisplay();
                if (!bUse) {
                    startWaitingActivity(storeCall);
                }
                else {
                    if (storeCall) {
                        requestOicallForStore();
                    }
                    else {
                        requestOicallForInput();
                    }
                }
            }
            break;
            case 1 : {

                if (storeCall) {
                    requestOicallForStore();
                }
                else {
                    requestOicallForInput();
                }
            }
            break;
        }
    }

    /**
     * false when the group or its UI settings are missing.
     */
    public boolean isHideMobiPhone() {
        if(group == null || group.ui == null)
            return false;

        return group.ui.hide_mobi_phone;
    }

    /**
     * Sends the group call request. In modeNormal the outgoing display screen opens when the
     * server answers, before the callback runs and whatever err holds.
     */
    private void requestGroupOicall(final String groupId, final String fromPhoneNumber, final Receiver receiver, final Callbacks.Callback2 callback) {

        ApiClient.getInstance().groupOiCallRequest(groupId, fromPhoneNumber, receiver, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object base, Object obj) {

                if(oicallMode == modeNormal) {
                    Intent intent = new Intent(OitalkPhoneActivity.this, OiCallOutgoingDisplayActivity.class);
                    intent.putExtra("sender_name", receiver.name);
                    intent.putExtra("phone_number", receiver.phone_e164);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    OitalkPhoneActivity.this.startActivity(intent);
                }
                if (callback != null) {
                    callback.onDone(err, base);
                }
            }
        });
    }

    /**
     * Fetches the call log for a transaction; retryRunnable reads oicall_log and
     * oicall_remaining_sec from the data.
     */
    private void requestUsageHistory(final String groupId, final String tranId, final Callbacks.Callback2 callback) {

        ApiClient.getInstance().requestOiCallUsageHistory(groupId, tranId, new Callbacks.Callback3() {
            @Override
            public void onDone(int err, Object base, Object obj) {
                if (callback != null) {
                    callback.onDone(err, base);
                }
            }
        });
    }

    /**
     * Asks the user to update the registered number, with a settings button and an end button; the
     * result goes to onRetryDialogResult.
     */
    public void showRetryRegPhonenum(){

        String message = getString(R.string.label_update_call_org_reg_phone_num);
        ((MessageBox.Builder) ((MessageBox.Builder) MessageBox.with(OitalkPhoneActivity.this)
                .setTitle(getString(R.string.label_alert))
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.label_setting))
                .setNagativeButton(getString(R.string.label_live_chat_end)))
                .setOnDismissListener((which -> onRetryDialogResult(which)))).show();
    }

    /**
     * -1, the settings choice, records the check for the group and opens the number list; any
     * other result closes this screen.
     */
    private void onRetryDialogResult(int result) {

        if(result == -1)
        {
            DBManager.getInstance().insertOicallRegCheck(groupId);
            //oicall 정보 화면 이동
            Intent intent = new Intent(OitalkPhoneActivity.this, OiPhoneRegNumberListActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_user_id", getCurrentGroupUserId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            OitalkPhoneActivity.this.startActivity(intent);
            return;
        }
        finish();
    }

}
