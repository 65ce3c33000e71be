/*
 * Runs a think call request with no visible content of its own and finishes with a result. It
 * reads the name, phone number and join flag from the intent or the saved state, then starts the
 * request with the waiting dialog shown. On success it returns RESULT_OK with the transaction id
 * under "tran_id". On error it returns RESULT_CANCELED with the code under "error", and on a user
 * cancel RESULT_CANCELED with no extras. onDestroy calls uninit so no callback reaches a destroyed
 * activity.
 */
package net.brabevel.oitalk.thinkcall;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

public class ThinkCallPopupActivity extends BasePermissionActivityV2  {

    private ThinkCallV2.Builder builder;
    private String realName;
    private String phoneE164;
    private boolean forJoin = false;

    public String getPhoneE164() {
        String phone = phoneE164;
        // A missing or empty number falls back to the device's own line number, formatted to E.164
        // using the SIM region.
        if (Utils.isEmpty(phone)) {
            phone = DeviceUtil.getPhoneNumber(this);
            phone = Utils.getPhoneNumberE164(this, phone, DeviceUtil.getSimRegionCode(this));
        }
        return phone;
    }

    private String getRealName() {
        return this.realName;
    }

    private void readArguments(Bundle savedInstanceState) {

        // A fresh launch reads the intent extras. A recreated activity reads the saved values,
        // which default to empty strings when they were not saved.
        if (savedInstanceState == null) {
            this.realName = this.getIntent().getStringExtra("real_name");
            this.phoneE164 = this.getIntent().getStringExtra("phone_e164");
            this.forJoin = this.getIntent().getBooleanExtra("for_join", false);
        } else {
            this.realName = savedInstanceState.getString("real_name", "");
            this.phoneE164 = savedInstanceState.getString("phone_e164", "");
            this.forJoin = savedInstanceState.getBoolean("for_join", false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources disable the closing transition, matching the call at the start of
        // onCreate.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected int getAppBarCustomViewResId() {
        return 0;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // The activity's own window ignores touches. The waiting dialog has its own window, so its
        // cancel button still works.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.readArguments(savedInstanceState);

        // A request is sent on every onCreate, including after recreation.
        this.builder = ThinkCallV2.with(this)
                .setOnThinkCallListener(new ThinkCallBuilder.OnThinkCallListener() {
                    @Override
                    public void onError(int error) {
                        Debug.trace("***** onTinkcall onError = " + error);

                        Intent intent = new Intent();
                        intent.putExtra("error", error);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }

                    @Override
                    public void onSuccess(String transId) {
                        Intent intent = new Intent();
                        intent.putExtra("tran_id", transId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    // Nothing to do here: the result and finish come from the other callbacks.
                    @Override
                    public void onDismiss() {

                    }
                })
                .setShowDialog(true)
                .request(this.getRealName(), this.getPhoneE164(), forJoin);
    }

    @Override
    protected void onDestroy() {
        if (this.builder != null) {
            // Stops polling and drops the listener so late API replies cannot call setResult or
            // finish.
            this.builder.uninit();
        }
        this.builder = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onReceive(Intent intent) {

    }

    @Override
    protected void setActionBarActionMenu(@NonNull View base) {

    }

    @Override
    protected void setCustomTitleView(@NonNull View base) {

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Empty values are not saved; readArguments then gets an empty string, and getPhoneE164
        // falls back to the device number.
        if (!Utils.isEmpty(realName)) {
            outState.putString("real_name", realName);
        }
        if (!Utils.isEmpty(phoneE164)) {
            outState.putString("phone_e164", phoneE164);
        }
        outState.putBoolean("for_join", forJoin);
        super.onSaveInstanceState(outState);
    }
}
