/*
 * Handles the server reply to a call request from BaseActivityV2.requestOicall. On success it
 * either just reports back when skipCall is set or, for request type 1, dials a virtual number and
 * records the transaction's begin, ending any unfinished transaction found in DBManager first.
 * Failures arrive as result -1 with the real code in object and are shown in message boxes.
 */
package net.brabevel.oitalk.activity.base;

import android.app.Activity;
import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.database.DBManager;

class OicallRequestCallback implements Callbacks.Callback2 {
    final boolean skipCall;
    final Callbacks.Callback2 callback;
    final int requestType;
    final Activity activity;
    final String groupId;
    final String phoneNumber;
    final BaseActivityV2 baseActivity;

    OicallRequestCallback(BaseActivityV2 baseActivity, boolean skipCall, Callbacks.Callback2 callback, int requestType,
                                 Activity activity, String groupId, String phoneNumber) {
        this.baseActivity = baseActivity;
        this.skipCall = skipCall;
        this.callback = callback;
        this.requestType = requestType;
        this.activity = activity;
        this.groupId = groupId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onDone(int resultCode, Object object) {
        // Result 0 carries an OicallLog, and every success path hands the caller's callback the
        // same resultCode and object pair.
        if (resultCode == 0) {
            OicallLog oicallLog = (OicallLog)object;
            String tranId = oicallLog.tran_id;
            if(skipCall) {
                if (callback != null) {
                    callback.onDone(resultCode, object);
                }
                return;
            }
            // Only request type 1 dials; other types go straight to the caller's callback.
            if (this.requestType == 1) {
                String virtualPhone = "";
                // When roaming, the E.164 virtual number is used, and on the home network the
                // local one; each has a fixed fallback when the reply lacks it, and dashes are
                // stripped before dialling.
                if(baseActivity.isRoaming()) {
                    virtualPhone = oicallLog.virtual_e164;
                    if(virtualPhone == null || virtualPhone.isEmpty()) {
                        virtualPhone = "+82200000000";
                    }
                } else {
                    virtualPhone = oicallLog.req_result.virtual_num;
                    if(virtualPhone == null || virtualPhone.isEmpty()) {
                        virtualPhone = "0200000000";
                    }
                }
                CommonUtil.actionCall(this.activity, virtualPhone.replaceAll("-",""));

                // getTranId(false) returns an unfinished transaction. If there is one, it is ended
                // first, with getTranId(true) passed as the group id, and BeginTranCallback then
                // begins the new one, so the end always comes before the begin.
                final String uncompleteTranId = DBManager.getInstance().getTranId(false);
                if(!TextUtils.isEmpty(uncompleteTranId)) {
                    baseActivity.doEndTranId(DBManager.getInstance().getTranId(true), uncompleteTranId, new BeginTranCallback(this, tranId));
                } else {
                    baseActivity.doBeginTranId(this.groupId, tranId, new DirectBeginTranDoneCallback(this));
                }
            }
            // Runs right after dialling, without waiting for the end and begin requests to finish.
            if (callback != null) {
                callback.onDone(resultCode, object);
            }
        } else if (resultCode == -1 && object != null) {
            int realResultCode = (Integer) object;
            if (realResultCode == -4400) {
                // -4400 shows the requested number and the first delegator number; an empty list
                // shows an empty delegator number. With more than one entry, the first is saved as the
                // representative number.
                List<String> delegatorNumbers = DBManager.getInstance().getGroupOicallData(this.groupId);
                String firstDelegator = delegatorNumbers.isEmpty() ? "" : PhoneNumberUtils.formatNumber(delegatorNumbers.get(0));
                baseActivity.showMessageBox(String.format(baseActivity.getString(R.string.label_invalid_delegator), PhoneNumberUtils.formatNumber(this.phoneNumber), firstDelegator));
                // -4400 shows the requested number and the first delegator number (empty when the
                // list is empty); when there is more than one delegator, the first is also saved
                // as the representative number.
                if (delegatorNumbers.size() > 1) {
                    DBManager.getInstance().insertRegPhoneNumber(this.groupId, delegatorNumbers.get(0), baseActivity.getString(R.string.label_oitalk_representative_number), false);
                }
            } else {
                String msg;
                if (realResultCode == -4401) {
                    msg = baseActivity.getString(R.string.label_ivr_internal);
                } else if (realResultCode == -4402) {
                    msg = baseActivity.getString(R.string.label_not_enough_sec);
                } else if (realResultCode == -4403) {
                    // -4403 gets its own title and returns here; every other code ends in a single
                    // message box.
                    baseActivity.showMessageBox(baseActivity.getString(R.string.label_oicall_call_time_title)
                            , baseActivity.getString(R.string.label_previous_call));
                    return;
                } else if (realResultCode == -34) {
                    msg = baseActivity.getString(R.string.label_access_fail);
                } else if(realResultCode == -37) {
                    msg = baseActivity.getString(R.string.label_only_support_domestic_phone);
                }
                else {
                    msg = baseActivity.getString(R.string.label_ivr_internal);
                }
                baseActivity.showMessageBox(msg);
            }
        }
    }
}
