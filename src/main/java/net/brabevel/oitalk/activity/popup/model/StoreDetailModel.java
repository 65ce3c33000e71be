/*
 * Holds the single ApartmentSOS entry shown in the store detail popup, together with its group id.
 * On init the entry comes from the Intent's "obj" extra. On restore it is looked up again in
 * ApartmentSOSDB from the group id, category and _id that saveInstanceState wrote, so the Bundle
 * carries keys rather than the object. Each path ends by calling onInitDone so the presenter can
 * draw the entry.
 */
package net.brabevel.oitalk.activity.popup.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.activity.popup.presenter.StoreDetailContract;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.ApartmentSOSDB;

public class StoreDetailModel extends BaseModel<StoreDetailContract.OnStoreDetailListener> {
    private String groupId;
    private ApartmentSOS item = null;

    public StoreDetailModel(Context context) {
        super(context);
    }

    /**
     * The list holds at most one file, the entry's file at index 1, and is empty when there is no
     * entry or that file is missing.
     */
    public List<_File> getFiles() {
        List<_File> list = new ArrayList<>();
        _File file = item != null ? item.getFile(1) : null;
        if (file != null) list.add(file);
        return list;
    }

    public ApartmentSOS getItem() {
        return item;
    }

    /**
     * Returns an empty string rather than null when no entry is loaded.
     */
    public String getPhoneNumber() {
        return item != null
                ? PhoneNumberUtils.getCallingPhoneNumber(getAppContext(), item.phone_e164)
                : "";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        groupId = getIntentStr(intent, "group_id");
        Serializable serializable = intent.getSerializableExtra("obj");
        // A missing extra, or one of another type, leaves item unchanged.
        if (serializable instanceof ApartmentSOS)
            item = (ApartmentSOS) serializable;
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // Missing keys read as empty strings, which happens when no entry existed at save time.
        groupId = savedInstanceState.getString("group_id", "");
        String category = savedInstanceState.getString("category", "");
        String id = savedInstanceState.getString("_id", "");
        item = ApartmentSOSDB.getInstance().get(groupId, category, id);
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putString("group_id", groupId);
        if (item != null) {
            outState.putString("_id", item._id);
            outState.putString("category", item.category);
        }
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
