/*
 * Holds the state of a join step that asks for one extra input, etc0, before joining a group from
 * QR codes. init reads the group fields, code numbers and the join and UI data from the launching
 * Intent, then calls onInitDone. The screen reads its label, sentence and essential flag from that
 * data and stores the typed value with setEtc0. Unlike the other join models, init does not read
 * etc0 from the bundle, so it stays "" until set.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;

public class SIEModel {

    /**
     * Error code for a required input left empty, negative like the other local codes.
     */
    public static final int ERR_EMPTY_ESSENTIAL_INPUT = -200008;

    private Context context = null;

    private OnSIEListener listener = null;

    private String groupId = "";
    private String groupName = "";
    private String type = "";

    private RequestJoin requestJoin = null;
    private Ui ui = null;

    private List<String> deptIds = null;
    private List<String> codeNums = null;
    private String etc0 = "";

    public SIEModel(Context context, OnSIEListener listener) {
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

    public List<String> getCodeNums() {
        return codeNums;
    }

    public List<String> getDeptIds() {
        return deptIds;
    }

    public String getEtc0() {
        return etc0;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the label stored under "etc0"; this is null when the map lacks that key, and "" when
     * there is no UI data or the map is empty.
     */
    public String getLabel() {
        if (ui != null) {
            Map<String, String> labels = ui.labels;
            if (labels != null && !labels.isEmpty()) {
                return ui.labels.get("etc0");
            }
        }
        return "";
    }

    public RequestJoin getRequestJoin() {
        return requestJoin;
    }

    /**
     * "" when no join data arrived with the Intent.
     */
    public String getSentence() {
        return requestJoin != null ? requestJoin.sentence : "";
    }

    public String getType() {
        return type;
    }

    public Ui getUi() {
        return ui;
    }

    public void init(Intent intent) {
        groupId = readStringExtra(intent, "group_id");
        groupName = readStringExtra(intent, "group_name");
        type = readStringExtra(intent, "type");

        codeNums = intent.getStringArrayListExtra("code_nums");

        Bundle bundle = intent.getBundleExtra("data");

        if (bundle != null) {
            // The casts throw ClassCastException if another Serializable type is stored under
            // these keys.
            Serializable serializable = bundle.getSerializable("request_join");
            if (serializable != null) {
                requestJoin = (RequestJoin) serializable;
            }

            serializable = bundle.getSerializable("ui");
            if (serializable != null) {
                ui = (Ui) serializable;
            }

            deptIds = bundle.getStringArrayList("dept_ids");
        }

        if (listener != null) {
            listener.onInitDone();
        }
    }

    /**
     * True for both null and "".
     */
    public boolean isEmptyEtc0() {
        return isStringEmpty(etc0);
    }

    /**
     * True only when the join data and its essential_info are both present and the etc0 flag is
     * set; false otherwise.
     */
    public boolean isEssential() {
        if (requestJoin != null) {
            if (requestJoin.essential_info != null) {
                return requestJoin.essential_info.etc0;
            }
        }

        return false;
    }

    public void setEtc0(String etc0) {
        this.etc0 = etc0;
    }

    public void uninit() {
        context = null;
        listener = null;
    }

    public interface OnSIEListener {
        public void onInitDone();
    }

}
