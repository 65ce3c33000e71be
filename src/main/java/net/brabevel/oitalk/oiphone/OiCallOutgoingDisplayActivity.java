/*
 * Shows a full-screen page with an outgoing call's sender name and phone number. The number is
 * formatted in national style for the device's region code. The page closes from its close button,
 * the back key, or a call-state change out of RINGING to OFFHOOK or IDLE. The call-state listener
 * is registered in onCreate and unregistered in onDestroy.
 */
package net.brabevel.oitalk.oiphone;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;

public class OiCallOutgoingDisplayActivity extends BasePermissionActivity implements View.OnClickListener {
    private TextView nameText;
    private TextView phoneNumberText;
    private FrameLayout closeButtonLayout;

    private String senderName = "";
    private String phoneNumber = "";
    /**
     * Filled by formatPhoneNumber; formattedPhoneNumber keeps its last good value when a later
     * parse fails.
     */
    private Phonenumber.PhoneNumber parsedPhoneNumber = null;
    private String formattedPhoneNumber = "";
    private boolean isCallActive = false;

    TelephonyManager telephonyManager;

    /**
     * Parses the number against the region code and formats it in national style; with region
     * "US", "6502530000" becomes "(650) 253-0000". Empty input or a parse failure returns the
     * stored value, which starts as an empty string, so the number view stays blank.
     */
    private String formatPhoneNumber(String phoneNumber) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();

        if (!isEmptyText(phoneNumber)) {
            try {
                String country = CountryCodeUtil.getRegionCode(this);
                parsedPhoneNumber = util.parse(phoneNumber, country);
                formattedPhoneNumber = util.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return formattedPhoneNumber;
    }


   /**
    * isCallActive turns true only on RINGING, so only a change from RINGING to OFFHOOK or IDLE
    * finishes the screen. A state reported directly as OFFHOOK does not close it.
    */
   PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isCallActive) finish();
                    isCallActive = false;

                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    isCallActive = true;
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Left empty, so the app bar home button does not close this screen.
     */
    @Override
    public void onActionBarHomeButtonClicked() {

    }

    @Override
    public void initActionBar() {

    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_close) {
            finish();
        }
    }

    /** =============================================================
     Life Cycle Methods
     ============================================================ **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isB2C(getIntent())){
            setTheme(R.style.DefaultTheme);
        } else {
            setTheme(R.style.DefaultTheme_B2B);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oicall_outgoing_display_layout);

        // setStatusBarColor only takes effect once translucent status is cleared and the window
        // draws system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.oicall_outgoing_display_statusbar_color));
        }

        // Both extras are read by key before the views are filled.
        senderName = getIntentStr(getIntent(), "sender_name");
        phoneNumber = getIntentStr(getIntent(), "phone_number");

        nameText = (TextView) findViewById(R.id.tv_name);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
        closeButtonLayout = (FrameLayout) findViewById(R.id.btn_close);
        closeButtonLayout.setOnClickListener(this);

        nameText.setText(senderName);
        // The displayed number comes from the formatter, not the raw extra.
        phoneNumberText.setText(formatPhoneNumber(phoneNumber));

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the listener from calling finish on a destroyed activity.
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
