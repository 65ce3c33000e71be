/*
 * Holds the state of a join step that joins a group from QR codes without registering a parking
 * phone. init reads the group fields, code numbers and the join data from the Intent, including
 * etc0, then calls onInitDone. registGroupAsQRCode joins with the concatenated codes, then syncs
 * groups, reads the new group's emergency flag from the local database and adds it to the group
 * list. It reports through onRegistDone. uninit clears the listener, so callbacks that finish
 * later report nothing.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.organization.Groups;

public class SPSModel {

    private Context context = null;

    private OnSPSListener listener = null;

    private String groupId = "";
    private String groupName = "";
    private String type = "";

    private RequestJoin requestJoin = null;
    private Ui ui = null;

    private List<String> deptIds = null;
    private List<String> codeNums = null;
    private String etc0 = "";

    /**
     * Stays -1 until setProgressId.
     */
    private int progressId = -1;

    public SPSModel(Context context, OnSPSListener listener) {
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

    public int getProgressId() {
        return progressId;
    }

    public String getType() {
        return type;
    }

    public void init(Intent intent) {
        groupId = readStringExtra(intent, "group_id");
        groupName = readStringExtra(intent, "group_name");
        type = readStringExtra(intent, "type");

        codeNums = intent.getStringArrayListExtra("code_nums");

        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("request_join");
            if (serializable != null) {
                requestJoin = (RequestJoin) serializable;
            }

            serializable = bundle.getSerializable("ui");
            if (serializable != null) {
                ui = (Ui) serializable;
            }

            deptIds = bundle.getStringArrayList("dept_ids");
            // Without a default, etc0 becomes null when the bundle lacks the key.
            etc0 = bundle.getString("etc0");
        }

        if (listener != null) {
            listener.onInitDone();
        }
    }

    /**
     * Exact, case-sensitive match of "nor".
     */
    public boolean isNorType() {
        return "nor".equals(type);
    }

    public void registGroupAsQRCode() {
        // Codes are joined with no separator: ["12", "34"] is sent as "1234"; codeNums must have
        // been set by init.
        StringBuilder qrCode = new StringBuilder();
        List<String> codes = getCodeNums();
        for (int i=0; i<codes.size(); i++) {
            qrCode.append(codes.get(i));
        }
        List<String> deptIds = getDeptIds();
        String etc0 = getEtc0();

        ApiClient.getInstance().doAddShop(qrCode.toString(), deptIds, etc0, new Callbacks.Callback3() {
            @Override
            public void onDone(int error, Object obj0, Object obj1) {
                if (error == 0) {
                    // On success obj0 carries the new GroupUser, whose group_id is used after the
                    // sync to find the group.
                    final GroupUser groupUser = obj0 != null ? (GroupUser) obj0 : null;

                    // Unlike the parking phone flow, no account sync runs before the group sync.
                    syncGroups(new Callbacks.Callback2() {
                        @Override
                        public void onDone(int error, Object obj) {
                            int errCode = 0;
                            // The sync error code is read from obj only on failure; otherwise it
                            // stays 0.
                            if (error != 0) {
                                if (obj != null) {
                                    errCode = (Integer) obj;
                                }
                            }

                            boolean emergencyNoti = false;
                            if (error == 0) {
                                // Read from the local database after the sync, so it includes the
                                // group just joined.
                                Group g = GroupDB.getInstance().get(groupUser.group_id);
                                emergencyNoti = g.isEmergencyNoti();

                                Groups.addGroup(g);
                            }

                            if (listener != null) {
                                // Reported with success true even when the sync failed, with
                                // errCode set; the group fields are read through getters at
                                // callback time.
                                listener.onRegistDone(true, getGroupId(), getGroupName(), getType(), emergencyNoti, errCode);
                            }
                        }
                    });
                } else if (listener != null) {
                    // On a failed join obj0 holds the Integer error code, 0 if absent; only the
                    // group name is passed back.
                    listener.onRegistDone(false, "", getGroupName(), "", false, obj0 != null ? (Integer) obj0 : 0);
                }
            }
        });
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    /**
     * Forwards only the error and obj0 of the group sync.
     */
    public void syncGroups(final Callbacks.Callback2 groupsCallback) {
        ApiClient.getInstance().syncGroups("", "", new Callbacks.Callback3() {
            @Override
            public void onDone(int error, Object obj0, Object obj1) {
                if (groupsCallback != null) {
                    groupsCallback.onDone(error, obj0);
                }
            }
        });
    }

    public void uninit() {
        context = null;
        listener = null;
    }

    public interface OnSPSListener {
        public void onInitDone();

        public void onRegistDone(boolean success, String groupId, String groupName, String type, boolean emergencyNoti, int errCode);
    }

}
