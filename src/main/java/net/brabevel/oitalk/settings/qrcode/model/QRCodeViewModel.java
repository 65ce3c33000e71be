/*
 * Shows a group's QR code. The group id comes from the intent or saved state, and the Group is
 * loaded from GroupDB before onInitDone. The QR contents are the configured URL followed by the
 * group code, and the display text splits that code into space-separated blocks of four. Only the
 * id is saved, so the Group is reloaded from the database after a restore.
 */
package net.brabevel.oitalk.settings.qrcode.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.settings.qrcode.presenter.QRCodeViewContract;

public class QRCodeViewModel extends BaseModel<QRCodeViewContract.OnQRCodeViewListener> {
    private Group   group   = null;
    private String  groupId;

    public QRCodeViewModel(Context context) {
        super(context);
    }

    private void loadFromDB() {
        // The result is null when no group matches the id, and every getter then returns "".
        group = GroupDB.getInstance().get(groupId);
    }

    public String getContents() {
        return Config.getQRCodeUrl() + getGroupCode();
    }

    public String getGroupCode() {
        return group != null ? group.group_code : "";
    }

    /**
     * Only whole blocks of four are kept: "ABCDEFGHIJKL" gives "ABCD EFGH IJKL", and a
     * 10-character code gives "ABCD EFGH".
     */
    public String getGroupCodeText() {
        if (isEmpty(getGroupCode()))
            return "";

        String groupCode = getGroupCode();
        StringBuilder sb = new StringBuilder();
        int segCount = groupCode.length() / 4;

        for (int i = 0; i < segCount; i++) {
            sb.append(groupCode.substring(i * 4, (i * 4) + 4));
            if (i < segCount - 1)
                sb.append(" ");
        }

        return sb.toString();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return group != null ? group.getName() : "";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        groupId = getIntentStr(intent, "group_id");
        loadFromDB();
        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void restoreInstanceState(Bundle restore) {
        super.restoreInstanceState(restore);

        // Falls back to "" when the key is absent.
        groupId = restore.getString("group_id", "");

        loadFromDB();

        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle save) {
        super.saveInstanceState(save);
        save.putString("group_id", groupId);
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
