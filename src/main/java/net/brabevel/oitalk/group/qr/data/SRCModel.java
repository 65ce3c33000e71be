/*
 * Holds the data for a screen that shows the result of a registration. init reads the group id,
 * name, type, safe phone number and emergency flag from the Intent and then calls onInitDone. The
 * screen reads them back through getters, and uninit clears the context and listener.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SRCModel {

    private Context context = null;

    private OnSRCModelListener listener = null;

    private String groupId = "";
    private String groupName = "";
    private String type = "";
    private String safePhoneNum = "";
    private boolean emergencyNoti = false;

    public SRCModel(Context context, OnSRCModelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String readStringExtra(Intent intent, String key) {
        String s = intent.getStringExtra(key);
        return s == null ? "" : s;
    }

    private boolean isStringEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getSafePhoneNum() {
        return safePhoneNum;
    }

    public String getType() {
        return type;
    }

    public void init(Intent intent) {
        groupId = readStringExtra(intent, "group_id");
        groupName = readStringExtra(intent, "group_name");
        type = readStringExtra(intent, "type");
        // A missing extra becomes "", so the getters never return null.
        safePhoneNum = readStringExtra(intent, "safe_phone_num");
        // False when the extra is absent.
        emergencyNoti = intent.getBooleanExtra("emergency_noti", false);

        if (listener != null) {
            listener.onInitDone();
        }
    }

    public boolean isEmergencyNoti() {
        return emergencyNoti;
    }

    /**
     * Exact, case-sensitive match of "nor"; an empty type gives false.
     */
    public boolean isNorType() {
        return "nor".equals(type);
    }

    public void uninit() {
        context = null;
        listener = null;
    }

    public interface OnSRCModelListener {
        public void onInitDone();
    }

}
