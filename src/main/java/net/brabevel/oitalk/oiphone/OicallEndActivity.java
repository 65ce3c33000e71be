/*
 * Shows the result screen after a call ends, and hands a "retry or not" decision back to the
 * activity that started it through setResult extras. onCreate reads the call details from the
 * launching intent, looks up the contact, group user, call mode and registered numbers in
 * DBManager, normalises the receiver number to E.164 and fills the views. A one-second Timer
 * closes the screen on its own with retry_call false unless the user acts first. Telephony
 * callbacks and the retry button can instead return retry_call true with the transaction id, and
 * every result also carries the E.164 receiver number.
 */
package net.brabevel.oitalk.oiphone;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;

public class OicallEndActivity extends BasePermissionActivity
        implements TelephonyManagerHelper.OnPhoneStateListener, View.OnClickListener {

    /**
     * Request code for the waiting-for-connection screen; onActivityResult matches on it to
     * forward that screen's transaction id to this screen's caller.
     */
    private static final int REQUEST_WAITING_CONNECTION = 20002;

    private String groupId = "";
    private String availableTime = "";
    private String groupName = "";
    private String groupUserId = "";
    private String receiverName = "";
    private String orgUserName = "";
    private GroupUser groupUser = null;
    private AccountContact accountContact = null;
    private String pendingText = "";
    private Phonenumber.PhoneNumber phoneNumber = null;
    private String formattedNumber = "";
    private String totalCallTime = "";
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Ticks left for the auto-close timer; it is decremented before it is checked, so the screen
     * closes on the tick that brings it to 1.
     */
    private int countdown = 5;
    private String displayPhoneNumber = "";
    /**
     * Call mode read from DBManager; only value 1 is treated specially, by the retry button and by
     * the off-hook callback.
     */
    private int oicallMode = 0;
    private List<String> regPhoneNumbers = new ArrayList<>();
    private Receiver receiver = new Receiver();
    private String virtualNumber = "";
    private String receiverPhoneNumber = "";
    /**
     * Set when the phone goes off hook in mode 1, and consumed by onCallStateIdle to finish with a
     * retry result once the phone call is over.
     */
    private boolean callEnded = false;
    /**
     * Filled from the requestOicall callback or from the waiting screen's result, and sent back as
     * oicall_tran_id.
     */
    private String tranId = "";
    private String enterPath = "";

    private RoundedImageView ivReceiverPic;
    private TextView tvReceiverName, tvReceiverNumber, tvAvailableTime, tvEndReason, tvTotalCallTime;
    private LinearLayout btnRetryCall, btnFavorite, btnAddContact;
    private RelativeLayout rlCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate so the window is built with it.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);

        setContentView(net.brabevel.oitalk.R.layout.activity_oicall_end);

        groupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        groupUserId = getIntentStr(getIntent(), "group_user_id");
        receiverPhoneNumber = getIntentStr(getIntent(), "recevier_phone_number");
        receiverName = getIntentStr(getIntent(), "recevier_name");
        availableTime = getIntentStr(getIntent(), "available_time");
        orgUserName = getIntentStr(getIntent(), "org_user_name");
        totalCallTime = getIntentStr(getIntent(), "total_call_time");
        // A missing duration still gets a readable label, for example "0" plus the seconds label,
        // instead of an empty span target.
        if(totalCallTime.isEmpty()) {
            totalCallTime = "0" + getString(R.string.label_second);
        }
        enterPath = getIntentStr(getIntent(), "enter_path");

        // Both lookups use the number exactly as it came in the intent, because the E.164
        // conversion only happens further down.
        accountContact = DBManager.getInstance().getAccountPhonenumberContact(App.getAccountId(), receiverPhoneNumber, false);
        groupUser = DBManager.getInstance().findPhonenumberGroupUser(groupId, receiverPhoneNumber);

        oicallMode = DBManager.getInstance().getOicallMode();

        // A second registered number, at index 1, becomes the virtual number passed to
        // requestOicall; with zero or one entries it stays empty.
        regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
        if(regPhoneNumbers != null && regPhoneNumbers.size() > 1) {
            virtualNumber = regPhoneNumbers.get(1);
        }
        receiver.name = receiverName;
        // From here on receiverPhoneNumber is in E.164 form, so the display formatting and every
        // result intent use the normalised number.
        receiverPhoneNumber = toE164(receiverPhoneNumber);
        receiver.phone_e164 = receiverPhoneNumber;

        // initView needs receiverPhoneNumber, accountContact and groupUser already set, so it runs
        // after the lookups and the conversion.
        initView();

        // Registers this activity for call-state callbacks; onDestroy undoes it with uninit.
        TelephonyManagerHelper.init(this, this);
        TelephonyManagerHelper.onResume(this);

        timer = new Timer();
        // The task runs on the Timer's background thread. Scheduled with no delay and a one-second
        // period from countdown 5, it runs at 0 s (4), 1 s (3), 2 s (2) and 3 s (1), so the screen
        // finishes after about three seconds.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if(countdown <= 1) {
                    // Cancelling before finish stops any further ticks from setting the result
                    // again.
                    timer.cancel();

                    getIntent().putExtra("retry_call", false);
                    getIntent().putExtra("recevier_phone_number", receiverPhoneNumber);
                    setResult(RESULT_OK, getIntent());

                    finish();
                }
            }
        };

        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown if the screen is destroyed another way, so the task cannot finish an
        // activity that is already gone.
        if(timer != null) {
            timer.cancel();
        }
        TelephonyManagerHelper.uninit(this);
    }

    private void initView() {
        ivReceiverPic = findViewById(R.id.ni_receiver_pic);
        tvReceiverName = findViewById(R.id.tv_receiver_name);
        tvReceiverNumber = findViewById(R.id.tv_receiver_number);
        tvAvailableTime = findViewById(R.id.tv_available_time);
        tvEndReason = findViewById(R.id.tv_end_reason);
        tvTotalCallTime = findViewById(R.id.total_call_time);
        btnRetryCall = findViewById(R.id.btn_retry_call);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnAddContact = findViewById(R.id.btn_add_contact);
        rlCancel = findViewById(R.id.v_cancel);

        rlCancel.setOnClickListener(this);
        btnRetryCall.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnAddContact.setOnClickListener(this);

        // The name falls back in order: the intent's receiver name, then the account contact's
        // name, then the group user's non-empty name, then the unknown label.
        if(!TextUtils.isEmpty(receiverName)) {
            tvReceiverName.setText(receiverName);
        } else {
            if(accountContact != null) {
                tvReceiverName.setText(accountContact.getName());
            } else {
                tvReceiverName.setText(groupUser != null && !groupUser.getName().isEmpty() ? groupUser.getName() : getString(R.string.label_unknown));

            }
        }

        // The national-format number is shown to the user, and with dashes removed it is also the
        // key for the phone-book check, the favorite check and the favorite insert.
        displayPhoneNumber = formatPhoneNumber(receiverPhoneNumber);
        tvReceiverNumber.setText(displayPhoneNumber);

        boolean isExistUCContact = PhoneBook.isExistContact(displayPhoneNumber.replaceAll("-",""));
        boolean isExistOiphoneContact = DBManager.getInstance().isExistOiphoneContactFavorite(displayPhoneNumber.replaceAll("-",""), false);

        // Three outcomes: a number not in the phone book shows only Add contact; a phone-book
        // number that is not yet a favorite shows only Favorite; a number that is both hides both
        // buttons.
        if(isExistUCContact) {
            btnAddContact.setVisibility(View.GONE);
            if(isExistOiphoneContact) {
                btnFavorite.setVisibility(View.GONE);
            } else {
                btnFavorite.setVisibility(View.VISIBLE);
            }
        } else {
            btnAddContact.setVisibility(View.VISIBLE);
            btnFavorite.setVisibility(View.GONE);
        }

        // Each label is null-checked because the layout may not contain every one of these views.
        if(tvAvailableTime != null) {
            String circleTimeText = String.format(getString(net.brabevel.oitalk.R.string.label_oicall_available_time), availableTime);
            SpannableStringBuilder spannableString = CommonUtil.getSpannableString(this, circleTimeText, availableTime, net.brabevel.oitalk.R.color.oicall_available_time_color, Typeface.BOLD);
            tvAvailableTime.setText(spannableString);
        }

        if(tvEndReason != null) {
            String totalCallTimeText = String.format(getString(net.brabevel.oitalk.R.string.label_oicall_total_call_time), totalCallTime);
            SpannableStringBuilder spannableString = CommonUtil.getSpannableString(this, totalCallTimeText, totalCallTime, net.brabevel.oitalk.R.color.font_level1, Typeface.NORMAL);
            tvEndReason.setText(spannableString);
        }

        if(tvTotalCallTime != null) {
            String totalCallTimeText = String.format(getString(net.brabevel.oitalk.R.string.label_oicall_total_call_time), totalCallTime);
            SpannableStringBuilder spannableString = CommonUtil.getSpannableString(this, totalCallTimeText, totalCallTime, net.brabevel.oitalk.R.color.font_level1, Typeface.NORMAL);
            tvTotalCallTime.setText(spannableString);
        }

        // The account contact's photo is used only when its name matches the intent's receiver
        // name. Otherwise the group user's photo is used if that user has an account id, and
        // anyone else gets the uninstalled placeholder.
        if(accountContact != null && accountContact.getName().equals(receiverName)) {
            if(isAccountContact(accountContact.getPhoneNumber())) {
                loadAvatar(accountContact != null ? accountContact.getThumbUrl() : "", ivReceiverPic);
            } else {
                loadDefaultAvatar(net.brabevel.oitalk.R.drawable.oitalk_profile_01_uninstall, ivReceiverPic);
            }
        } else {
            final boolean existAccount = hasAccountId(groupUser);
            if(existAccount) {
                loadAvatar(groupUser != null ? groupUser.getThumbUrl() : "", ivReceiverPic);
            } else {
                loadDefaultAvatar(net.brabevel.oitalk.R.drawable.oitalk_profile_01_uninstall, ivReceiverPic);
            }
        }
    }

    private void addContactToPhoneBook() {
        // Opens the system insert-contact screen with the displayed number filled in; nothing
        // comes back to this activity.
        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, displayPhoneNumber);
        startActivity(contactIntent);
    }

    /**
     * Loads a drawable resource into the view, with the installed profile image as the placeholder
     * and error image, and swallows any loader exception.
     */
    private void loadDefaultAvatar(int resourceId, RoundedImageView v) {
        try {
            PicassoImageLoader.loadImage(resourceId, v, net.brabevel.oitalk.R.drawable.oitalk_profile_01_install, net.brabevel.oitalk.R.drawable.oitalk_profile_01_install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null URL falls back to the installed default image, not the uninstalled one, so
     * a known user without a photo still looks installed.
     */
    private void loadAvatar(String url, RoundedImageView v) {
        try {
            if(!TextUtils.isEmpty(url)) {
                PicassoImageLoader.loadImage(url, v, net.brabevel.oitalk.R.drawable.oitalk_profile_01_install, net.brabevel.oitalk.R.drawable.oitalk_profile_01_install);
            } else {
                loadDefaultAvatar(net.brabevel.oitalk.R.drawable.oitalk_profile_01_install, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String toE164(String number) {
        // The region comes from the SIM, so a local-format number is read in the SIM's country
        // before it is converted.
        String simRegionCode = DeviceUtil.getSimRegionCode(OicallEndActivity.this);
        return DeviceUtil.getPhoneNumberE164(number, simRegionCode);
    }

    private boolean isAccountContact(String phoneNumber) {
        return AccountContacts.isExsit(App.getAccountId(), phoneNumber);
    }

    /**
     * Returns true only when the group user exists and has a non-empty account_id.
     */
    private boolean hasAccountId(GroupUser groupUser) {
        if(groupUser == null) {
            return false;
        }

        if(TextUtils.isEmpty(groupUser.account_id)) {
            return false;
        }
        return true;
    }

    /**
     * Parses with the region from CountryCodeUtil and formats in national style. On empty input or
     * a parse error it returns the last value held in formattedNumber, which starts as an empty
     * string.
     */
    private String formatPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        if(!isEmptyText(phoneNumber)){
            try {
                this.phoneNumber = phoneUtil.parse(phoneNumber, CountryCodeUtil.getRegionCode(this));
                formattedNumber = phoneUtil.format(this.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return formattedNumber;
    }

    private void startWaitingInbound(String virtualNumber) {
        Intent intent = new Intent(this, OicallWatingForConnectionInboundActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("recevier_phone_number", toE164(receiverPhoneNumber));
        intent.putExtra("recevier_name", receiverName);
        intent.putExtra("available_time", availableTime);
        intent.putExtra("virtual_num", virtualNumber);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_WAITING_CONNECTION);
    }

    private void startWaitingForConnection() {
        Intent intent = new Intent(this, OicallWatingForConnectionActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("recevier_phone_number", receiverPhoneNumber);
        intent.putExtra("recevier_name", receiverName);
        intent.putExtra("available_time", availableTime);
        intent.putExtra("retry_call", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Builds the call time label from a duration given in seconds
    private String formatCallTime(String seconds) {
        int totalSeconds = Integer.parseInt(seconds);
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds % 3600;
        int minutes = remainder / 60;
        int secs = remainder % 60;

        if(hours > 0 && secs > 0) {
            return String.format(getResources().getString(R.string.label_call_time_4), Integer.toString(hours), Integer.toString(minutes), Integer.toString(secs));
        } else if(hours > 0 && minutes > 0 && secs == 0) {
            return String.format(getResources().getString(R.string.label_call_time_5), Integer.toString(hours), Integer.toString(minutes));
        } else if(hours > 0 && minutes == 0 && secs == 0) {
            return String.format(getResources().getString(R.string.label_call_time_6), Integer.toString(hours));
        } else if(hours == 0 && minutes > 0 && secs > 0) {
            return String.format(getResources().getString(R.string.label_call_time_3), Integer.toString(minutes), Integer.toString(secs));
        } else if(hours == 0 && minutes == 0 && secs > 0) {
            return String.format(getResources().getString(R.string.label_call_time_1), Integer.toString(secs));
        } else if(hours == 0 && minutes > 0 && secs == 0) {
            return String.format(getResources().getString(R.string.label_call_time_2), Integer.toString(minutes));
        }
        return String.format(getResources().getString(R.string.label_call_time_1), "0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 900 goes to the superclass; any other code apart from
        // REQUEST_WAITING_CONNECTION is ignored.
        if(requestCode == 900) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == REQUEST_WAITING_CONNECTION) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    tranId = data.getStringExtra("oicall_tran_id");

                    getIntent().putExtra("retry_call", true);
                    getIntent().putExtra("oicall_tran_id", tranId);
                    getIntent().putExtra("recevier_phone_number", receiverPhoneNumber);
                    setResult(RESULT_OK, getIntent());
                }
            }

            // The waiting screen's answer ends this screen either way; only a RESULT_OK with data
            // sets a retry result first.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key replaces the default handling with a non-retry result, and the timer is
        // stopped so it cannot set a second result.
        if(timer != null) {
            timer.cancel();
        }

        getIntent().putExtra("retry_call", false);
        getIntent().putExtra("recevier_phone_number", receiverPhoneNumber);
        setResult(RESULT_OK, getIntent());

        finish();
    }

    @Override
    public void onCallStateRunning() {

    }

    @Override
    public void onCallStateOffHook() {
        // Only mode 1 tracks the phone going off hook, which marks a retried call as in progress.
        if(oicallMode == 1) {
            callEnded = true;
        }
    }

    @Override
    public void onCallStateIdle() {
        // The finish below only happens while this screen is the top activity, matched by its full
        // class name.
        boolean isJustActifity = SysUtil.isTopActivityActived(this, getPackageName() + ".oiphone.OicallEndActivity");

        // Resetting the flag first means a later idle callback cannot send the retry result a
        // second time.
        if(callEnded && isJustActifity) {
            callEnded = false;
            getIntent().putExtra("retry_call", true);
            getIntent().putExtra("oicall_tran_id", tranId);
            getIntent().putExtra("recevier_phone_number", receiverPhoneNumber);
            setResult(RESULT_OK, getIntent());

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_contact:
                addContactToPhoneBook();
                break;

            case R.id.btn_favorite:
                // The favorite key is the displayed number without dashes, the same key initView
                // checks when it decides whether to show this button.
                DBManager.getInstance().insertOiphoneContactFavorite(displayPhoneNumber.replaceAll("-",""), false);

                Toast.makeText(this, this.getString(net.brabevel.oitalk.R.string.toast_label_reg_oiphone_contact_favorite), Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_retry_call:
                // Any retry attempt stops the auto-close, so the screen stays up while the call is
                // set up.
                if (timer != null) {
                    timer.cancel();
                }

                // In mode 1 the call is requested here and the screen stays open; the transaction
                // id from the callback is returned later by onCallStateIdle. Other modes set a
                // retry result and then, with no break, fall through to the v_cancel case, which
                // finishes.
                if (oicallMode == 1) {
                    requestOicall(OicallEndActivity.this, oicallMode, groupId, virtualNumber, receiver, false, new Callbacks.Callback2() {
                        @Override
                        public void onDone(int responseCode, Object result) {
                            if (responseCode == 0) {
                                OicallLog oicallLog = (OicallLog) result;
                                tranId = oicallLog.tran_id;
                            } else {
                                showToastMessage("fail");
                            }
                        }
                    });
                    break;
                } else {
                    getIntent().putExtra("retry_call", true);
                    getIntent().putExtra("recevier_phone_number", receiverPhoneNumber);
                    setResult(RESULT_OK, getIntent());
                }

            case R.id.v_cancel:
                finish();
                break;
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

    }
}
