/*
 * Shows a waiting screen for an inbound connection to a receiver, with caller and receiver
 * pictures, the receiver's name and formatted number, the available time, and explanation text
 * built around a virtual number. onCreate reads the intent extras, looks up the group user,
 * contact and registered numbers in DBManager, registers a call-state listener and only then
 * builds the views. Tapping the caller-id button sends a request whose returned transaction id is
 * kept in tranId. When a phone call that went off-hook ends while this screen is on top, the
 * listener returns the receiver number and tranId to the caller and closes the screen.
 */
package net.brabevel.oitalk.oiphone.inbound;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.customview.OicallWatingConnectionInboundProgress;
import net.brabevel.oitalk.database.DBManager;

public class OicallWatingForConnectionInboundActivity extends BasePermissionActivity implements View.OnClickListener {
    private RoundedImageView profilePic;
    private RoundedImageView receiverPic;
    private TextView receiverNameView;
    private TextView receiverNumberView;
    private TextView availableTimeView;
    private TextView explanationView;
    private TextView callForMeView;
    private FrameLayout callerIdSettingButton;
    private RelativeLayout doNotDisturbLayout;
    private CheckBox doNotDisturbCheckBox;
    private View cancelView;
    private FrameLayout cancelButton;

    private Phonenumber.PhoneNumber parsedPhoneNumber = null;
    private String formattedNumber = "";
    private Receiver receiver = new Receiver();
    private String groupId = "";
    private String receiverPhoneNumber = "";
    private String receiverName = "";
    private String availableTime = "";
    private int dialCount = 0;
    private int dialAttempts = 0;
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    private int countdownSeconds = 15;
    private String regPhoneNumber = "";
    private List<String> regPhoneNumbers = new ArrayList<>();
    private GroupUser groupUser = null;
    private GroupUser phoneGroupUser = null;
    private AccountContact accountContact = null;
    private boolean retryCall = false;
    private boolean enterMain = false;
    private boolean enterProfile = false;
    TelephonyManager telephonyManager;

    List<String> groupOicallData = new ArrayList<>();

    private boolean isStoreCall = false;
    private String storeThumb = "";
    private OicallWatingConnectionInboundProgress progressView = null;

    private Handler handler = new Handler();

    /**
     * Set on OFFHOOK and cleared once the ended call has been reported, so an IDLE state is only
     * acted on after a call really started.
     */
    private boolean wasInCall = false;
    /**
     * Filled from the request callback in requestCallerIdCall; it stays empty if that request
     * failed or was never made.
     */
    private String tranId = "";
    /**
     * Holds the national display form after onCreate reformats it; it is the bold part of the
     * explanation text.
     */
    private String virtualNumber = "";

    // Returns the receiver number and transaction id once a call that went off-hook ends while this screen is on top.
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                return;
            }

            switch (state) {
                // listen() reports the current state as soon as it is registered, usually IDLE,
                // but wasInCall is still false then, so that first report does not close the
                // screen.
                case TelephonyManager.CALL_STATE_IDLE:
                    boolean isActived = SysUtil.isTopActivityActived(OicallWatingForConnectionInboundActivity.this, getPackageName()+".oiphone.inbound.OicallWatingForConnectionInboundActivity");
                    if(wasInCall && isActived) {
                        wasInCall = false;
                        getIntent().putExtra("oicall_receiver_phone_number", receiverPhoneNumber);
                        getIntent().putExtra("oicall_tran_id", tranId);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    wasInCall = true;
                    break;
            }
        }
    };

    /**
     * True only for a non-null group user with a non-empty account_id; initView uses this to
     * choose between the user's thumbnail and the uninstalled placeholder.
     */
    private boolean hasAccountId(GroupUser groupUser) {
        if(groupUser == null) return false;

        if(TextUtils.isEmpty(groupUser.account_id)) return false;
        else return true;
    }

    private void startProgress() {
        if(progressView != null) progressView.start();
    }

    private void stopProgress() {
        if(progressView != null) progressView.stop();
        if(handler != null) handler.removeCallbacks(null);
    }

    /**
     * Does nothing when there is no receiver number. The name sent is chosen in order: the name
     * from the intent, then the contact name, then the group user's name, then the "unknown"
     * label.
     */
    private void requestCallerIdCall() {
        if (!receiverPhoneNumber.isEmpty()) {
            receiver.phone_e164 = receiverPhoneNumber;
            if (!TextUtils.isEmpty(receiverName)) {
                receiver.name = receiverName;
            } else {
                if (accountContact != null && !TextUtils.isEmpty(accountContact.getName())) {
                    receiver.name = accountContact.getName();
                } else {
                    receiver.name = phoneGroupUser != null && !phoneGroupUser.getName().isEmpty() ? phoneGroupUser.getName() : getString(R.string.label_unknown);
                }
            }
            // regPhoneNumber may still be empty here if onCreate found too few registered numbers
            // or too little group data.
            requestOicall(this, 1, groupId, regPhoneNumber, receiver, false, new Callbacks.Callback2() {
                @Override
                public void onDone(int err, Object data) {
                    // Only a successful response (err 0) replaces tranId, so a failed request
                    // keeps any earlier id.
                    if (err == 0) {
                        OicallLog item = (OicallLog) data;
                        tranId = item.tran_id;
                    }
                }
            });
        }
    }

    /**
     * Parses the number with the region from CountryCodeUtil and renders it in NATIONAL form; for
     * example "+14155552671" with region US becomes "(415) 555-2671". On empty input or a parse
     * error, the previous formattedNumber is returned, which is "" on first use, so the number
     * view is blank rather than raw.
     */
    private String formatPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        if (!isEmptyText(phoneNumber)) {
            try {
                parsedPhoneNumber = phoneNumberUtil.parse(phoneNumber, CountryCodeUtil.getRegionCode(this));
                formattedNumber = phoneNumberUtil.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return formattedNumber;
    }

    /**
     * An empty URL falls back to the bundled install drawable, which also serves as the
     * placeholder and error image. Loader exceptions are printed and swallowed, so a bad image
     * never stops the screen from building.
     */
    private void loadProfileImage(String profileImageUrl, RoundedImageView pic) {
        try {
            if (!TextUtils.isEmpty(profileImageUrl)) {
                PicassoImageLoader.loadImage(profileImageUrl, pic, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
            } else {
                loadResourceImage(R.drawable.oitalk_profile_01_install, pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadResourceImage(int profileImage, RoundedImageView pic) {
        try {
            PicassoImageLoader.loadImage(profileImage, pic, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Checks the number against the contacts stored for the signed-in account id.
     */
    private boolean isInContacts(String phoneNumber) {
        return AccountContacts.isExsit(App.getAccountId(), phoneNumber);
    }

    /**
     * Must run after onCreate has read the intent and database, because every text and image below
     * comes from those fields.
     */
    private void initView() {
        profilePic = (RoundedImageView) findViewById(R.id.ni_profile_pic);
        receiverPic = (RoundedImageView) findViewById(R.id.ni_receiver_pic);
        receiverNameView = (TextView) findViewById(R.id.tv_receiver_name);
        receiverNumberView = (TextView) findViewById(R.id.tv_receiver_number);
        availableTimeView = (TextView) findViewById(R.id.tv_available_time);
        explanationView = (TextView) findViewById(R.id.tv_explanation);
        callForMeView = (TextView) findViewById(R.id.tv_call_for_me);
        callerIdSettingButton = (FrameLayout) findViewById(R.id.btn_caller_id_setting);
        doNotDisturbLayout = (RelativeLayout) findViewById(R.id.ll_do_not_disturb);
        doNotDisturbLayout.setOnClickListener(this);
        doNotDisturbCheckBox = (CheckBox) findViewById(R.id.v_checkbox);
        cancelView = findViewById(R.id.v_cancel);
        cancelView.setOnClickListener(this);
        cancelButton = (FrameLayout) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        progressView = (OicallWatingConnectionInboundProgress) findViewById(R.id.dotsProgressBar);
        // The handler is given to the progress view before start() so it is in place when the
        // animation begins.
        if(progressView != null) progressView.setHandler(handler);
        startProgress();

        callerIdSettingButton.setOnClickListener(this);
        // Unlike requestCallerIdCall, a found contact's name is shown here even when it is empty,
        // and the "unknown" label is only used when neither a contact nor a group user exists.
        if (receiverName.isEmpty()) {
            if (accountContact != null) {
                receiverNameView.setText(accountContact.getName());
            } else {
                if (phoneGroupUser == null) {
                    receiverNameView.setText(getString(R.string.label_unknown));

                } else {
                    receiverNameView.setText(phoneGroupUser.getName());
                }
            }
        } else {
            receiverNameView.setText(receiverName);
        }


        receiverNumberView.setText(formatPhoneNumber(receiverPhoneNumber));

        // The format string receives availableTime, and that same substring is then styled bold in
        // the available-time colour.
        if (availableTimeView != null) {
            String availableTimePre = String.format(getString(R.string.label_oicall_available_time), availableTime);
            SpannableStringBuilder ssb = CommonUtil.getSpannableString(this, availableTimePre, availableTime, R.color.oicall_available_time_color, Typeface.BOLD);
            availableTimeView.setText(ssb);
        }

        loadProfileImage(groupUser != null ? groupUser.getThumbUrl() : "", profilePic);
        // Receiver picture choice: a contact whose name equals the intent name and who is in the
        // account's contacts shows the contact thumbnail. Otherwise a group user with an account
        // id shows its thumbnail, and anything else shows the uninstalled placeholder. Store calls
        // skip all of this and use storeThumb.
        if (!isStoreCall) {
            if (accountContact != null && accountContact.getName().equals(receiverName)) {
                if (isInContacts(accountContact.getPhoneNumber())) {
                    loadProfileImage(accountContact != null ? accountContact.getThumbUrl() : "", receiverPic);
                } else {
                    loadResourceImage(R.drawable.oitalk_profile_01_uninstall, receiverPic);
                }
            } else {
                if (hasAccountId(phoneGroupUser)) {
                    loadProfileImage(phoneGroupUser != null ? phoneGroupUser.getThumbUrl() : "", receiverPic);
                } else {
                    loadResourceImage(R.drawable.oitalk_profile_01_uninstall, receiverPic);
                }
            }
        } else {
            // An empty storeThumb goes through loadProfileImage's empty-URL branch, so the install
            // placeholder is shown.
            loadProfileImage(!isEmptyText(storeThumb) ? storeThumb : "", receiverPic);
        }
        if (explanationView != null) {
            String explanation = String.format(getString(R.string.label_explanation_inbound), virtualNumber);
            SpannableStringBuilder ssb = CommonUtil.getSpannableString(this, explanation, virtualNumber, R.color.oicall_explanation_reg_phone_color, Typeface.BOLD);
            explanationView.setText(ssb);
        }

        if(callForMeView != null) {
            String callMeHeader = getString(R.string.label_explanation_callme_btn_inbound);
            String callMeMsg = getString(R.string.label_request_call_me_explanation_inbound);
            SpannableStringBuilder ssb = CommonUtil.getSpannableString(this, callMeHeader, callMeMsg, R.color.oicall_request_call_for_me_color, Typeface.BOLD);
            callForMeView.setText(ssb);
        }
    }

    @Override
    public void initActionBar() {
        hideActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView, because a theme applies only
        // to views inflated after it is set.
        if (isB2C(getIntent())) {
            setTheme(R.style.DefaultTheme);
        } else {
            setTheme(R.style.DefaultTheme_B2B);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oicall_wating_for_connection_inbound);
        if(handler != null) handler.removeCallbacks(null);

        groupId = getIntentStr(getIntent(), "group_id");
        receiverPhoneNumber = getIntentStr(getIntent(), "recevier_phone_number");
        receiverName = getIntentStr(getIntent(), "recevier_name");
        availableTime = getIntentStr(getIntent(), "available_time");
        retryCall = getIntent().getBooleanExtra("retry_call", false);
        enterMain = getIntent().getBooleanExtra("enter_main", false);
        enterProfile = getIntent().getBooleanExtra("enter_profile", false);
        isStoreCall = getIntent().getBooleanExtra("isStoreCall", false);
        storeThumb = getIntentStr(getIntent(), "store_thumb");
        virtualNumber = getIntentStr(getIntent(), "virtual_num");
        // The raw virtual number is also passed as the fallback, so if it cannot be formatted for
        // the SIM region it is shown unchanged.
        virtualNumber = PhoneNumberUtils.getDisplayPhoneNumberFormatNational(virtualNumber, virtualNumber, DeviceUtil.getSimRegionCode(this));
        // These lookups fill groupUser, accountContact and phoneGroupUser, which initView and
        // requestCallerIdCall read later; any of them may be null.
        groupUser = DBManager.getInstance().findGroupUser(groupId, App.getAccountId());
        accountContact = DBManager.getInstance().getAccountPhonenumberContact(App.getAccountId(), receiverPhoneNumber, false);
        phoneGroupUser = DBManager.getInstance().findPhonenumberGroupUser(groupId, receiverPhoneNumber);
        regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
        // With two or more stored registered numbers, the second entry (index 1) is used.
        if(regPhoneNumbers != null && regPhoneNumbers.size() > 1) {
            regPhoneNumber = regPhoneNumbers.get(1);
        } else {
            // Otherwise, when the group data has more than one entry, its first entry is saved as
            // the representative registered number and used. With one entry or none,
            // regPhoneNumber stays empty.
            groupOicallData = DBManager.getInstance().getGroupOicallData(groupId);
            if (groupOicallData.size() > 1) {
                DBManager.getInstance().insertRegPhoneNumber(groupId, groupOicallData.get(0), getString(R.string.label_oitalk_representative_number), false);
                regPhoneNumber = groupOicallData.get(0);
            }
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registered before initView; onDestroy removes it with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        initView();
    }

    @Override
    public void onActionBarHomeButtonClicked() {

    }

    @Override
    public void onClick(View view) {
        // The do-not-disturb row toggles the checkbox itself, so a tap anywhere on the row flips
        // it. The new state is saved to preferences at once.
        switch (view.getId()) {
            case R.id.btn_caller_id_setting:
                requestCallerIdCall();
                break;
            case R.id.ll_do_not_disturb:
                doNotDisturbCheckBox.setChecked(!doNotDisturbCheckBox.isChecked());
                PreferenceUtil.getInstance(this).setInboundWationgDoNotDisplay(doNotDisturbCheckBox.isChecked());
                break;
            // Both cancel views return RESULT_OK without the receiver number or transaction id
            // extras that the call-ended path adds.
            case R.id.btn_cancel:
            case R.id.v_cancel:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress animation and unregisters the call-state listener, so the telephony
        // service no longer calls back into a destroyed screen.
        stopProgress();
        if(phoneStateListener != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IntentFilter getIntentFilter() { return null; }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, because a
        // result set after finishing would not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
