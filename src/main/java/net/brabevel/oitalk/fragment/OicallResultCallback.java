/*
 * Receives the group call result built by BaseFragment.requestOicall. On success, when the call is
 * not in-app and redirectType is 1, it chooses a number, dials it and then moves the stored
 * transaction id: it ends the one held in DBManager before beginning the new one, or only begins
 * one when nothing is stored. On failure it turns the error code into a warning dialog.
 */
package net.brabevel.oitalk.fragment;

import android.app.Activity;
import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.database.DBManager;

/**
 * Handles a group call result. resultCode 0 means success, with an OicallLog in data. resultCode
 * -1 means failure, with an Integer code in data. Any other resultCode does nothing, and the
 * caller's callback is not invoked.
 */
class OicallResultCallback implements Callbacks.Callback2 {

    /**
     * phone_number is the caller's group number, used only in the -4400 message.
     */
    OicallResultCallback(BaseFragment fragment, boolean inApp, Callbacks.Callback2 callback, int redirect, Activity activity, String group_id, String phone_number) {
        baseFragment = fragment;
        inAppCall = inApp;
        this.callback = callback;
        redirectType = redirect;
        this.activity = activity;
        groupId = group_id;
        phoneNumber = phone_number;
    }

    final BaseFragment baseFragment;
    final boolean inAppCall;
    final Callbacks.Callback2 callback;
    final int redirectType;
    final Activity activity;
    final String groupId;
    final String phoneNumber;

    @Override
    public void onDone(int resultCode, Object data) {
        // Stays "" when success data is null.
        String tranId = "";
        switch (resultCode) {
        case 0:
            String virtual_phone_number;
            OicallLog oicall = (OicallLog) data;
            if (oicall != null) {
                tranId = oicall.tran_id;
            }

            // In-app calls return here, before any dialing or transaction requests.
            if (inAppCall) {
                if (callback != null)
                    callback.onDone(resultCode, data);
                return;
            }

            // Any other redirectType skips dialing and transaction updates but still reaches the
            // callback below.
            if (redirectType == 1) {
                // Roaming uses virtual_e164, otherwise req_result.virtual_num; a null or empty
                // value falls back to a fixed number.
                if (baseFragment.isRoaming()) {
                    virtual_phone_number = oicall != null ? oicall.virtual_e164 : null;
                    if (virtual_phone_number == null || virtual_phone_number.isEmpty()) {
                        virtual_phone_number = "+82212345678";
                    }
                } else {
                    virtual_phone_number = oicall != null ? oicall.req_result.virtual_num : null;
                    if (virtual_phone_number == null || virtual_phone_number.isEmpty()) {
                        virtual_phone_number = "0212345678";
                    }
                }

                // Hyphens are stripped before dialing, e.g. "12-34" becomes "1234".
                CommonUtil.actionCall(activity, virtual_phone_number.replaceAll("-", ""));

                // A non-empty stored id is ended first using the two stored values, and
                // EndTranIdThenBeginCallback then begins groupId with tranId.
                if (!TextUtils.isEmpty(DBManager.getInstance().getTranId(false))) {
                    baseFragment.doEndTranId(DBManager.getInstance().getTranId(true), DBManager.getInstance().getTranId(false), new EndTranIdThenBeginCallback(baseFragment, groupId, tranId));
                } else {
                    baseFragment.doBeginTranId(groupId, tranId, new BeginNoOpCallback());
                }

            }

            // Runs right after the transaction requests are issued.
            if (callback != null) {
                callback.onDone(resultCode, data);
            }
            break;
        case -1:
            // Null failure data shows nothing. The caller's callback is never invoked on failure.
            if (data != null) {
                int code = (int) data;
                // Each listed code has its own message; unlisted codes get the generic
                // label_ivr_internal text.
                switch (code) {
                case -34:
                    baseFragment.showWarningMessage(activity, baseFragment.getString(R.string.label_access_fail));
                    break;
                case -37:
                    baseFragment.showWarningMessage(activity, baseFragment.getString(R.string.label_only_support_domestic_phone));
                    break;
                case -4402:
                    baseFragment.showWarningMessage(activity, baseFragment.getString(R.string.label_not_enough_sec));
                    break;
                case -4403:
                    baseFragment.showWarningMessage(activity, baseFragment.getString(R.string.label_previous_call));
                    break;
                case -4401:
                case -4400:
                    // -4401 shares this case but gets the same generic text as default.
                    if(code == -4400) {
                        // Example: stored items ["A","B"] put A in the message next to phoneNumber
                        // and save A under the representative label; a single item is shown but
                        // not saved, and an empty list shows "".
                        List<String> items = DBManager.getInstance().getGroupOicallData(groupId);
                        baseFragment.showWarningMessage(activity,
                                                        String.format(baseFragment.getString(R.string.label_invalid_delegator), PhoneNumberUtils.formatNumber(phoneNumber),
                                                                      items.isEmpty() ? "" : PhoneNumberUtils.formatNumber(items.get(0))));
                        if(items.size() > 1) {
                            DBManager.getInstance().insertRegPhoneNumber(groupId, items.get(0), baseFragment.getString(R.string.label_oitalk_representative_number), false);
                        }
                    }
                    else {
                        baseFragment.showWarningMessage(activity, baseFragment.getString(R.string.label_ivr_internal));
                    }
                    break;
                default:
                    baseFragment.showWarningMessage(activity, baseFragment.getString(R.string.label_ivr_internal));
                    break;
                                    }
            }
            break;
        }
    }
}
