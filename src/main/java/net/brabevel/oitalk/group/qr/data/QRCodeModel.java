/*
 * Holds the data for a screen that shows a group's QR code. init reads the group id, name and code
 * from the Intent and then calls onInitDone. getContents builds the QR text from the configured
 * URL prefix and the code, and getGroupCodeText formats the code for display.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.brabevel.oitalk.Consts;

public class QRCodeModel {

    private OnQRCodeModelListener listener = null;

    private String groupId = "";
    private String groupName = "";
    private String groupCode = "";

    private Context context;

    public QRCodeModel(Context context, OnQRCodeModelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String readStringExtra(Intent intent, String key) {
        String str = intent.getStringExtra(key);
        return str == null ? "" : str;
    }

    private boolean isStringEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * The QR payload is the URL prefix from Consts with the raw code appended.
     */
    public String getContents() {
        return Consts.getQRCodeUrl() + getGroupCode();
    }

    public String getGroupCode() {
        return groupCode;
    }

    // Splits the group code into space-separated blocks of four characters.
    public String getGroupCodeText() {
        if (isStringEmpty(groupCode)) {
            return "";
        }

        StringBuilder codeText = new StringBuilder();
        // Only whole blocks of four are kept, so "ABCDEFGHIJ" gives len 2 and "ABCD EFGH"; a code
        // shorter than four characters gives "".
        int len = groupCode.length() / 4;

        for (int i = 0; i < len; i++) {
            codeText.append(groupCode.substring(i * 4, i * 4 + 4));
            if (i < (len - 1)) {
                codeText.append(" ");
            }
        }
        return codeText.toString();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void init(Intent intent) {
        groupId = readStringExtra(intent, "group_id");
        groupName = readStringExtra(intent, "group_name");
        groupCode = readStringExtra(intent, "group_code");

        if (listener != null) {
            listener.onInitDone();
        }
    }

    public void uninit() {
        context = null;
        listener = null;
    }

    public interface OnQRCodeModelListener {
        public void onInitDone();
    }

}
