/*
 * Holds the shop code picked on the parking service selection screen, with the code fragments,
 * department ids and etc0 text passed in, and registers it through ApiClient. State comes from the
 * launching Intent in init or from a saved Bundle in restoreInstanceState, and both end with
 * onInitDone. saveInstanceState writes the same keys back. addShop sends the joined code; on
 * success it refetches the group list before reporting onRegistDone, and on failure it reports
 * onError.
 */
package net.brabevel.oitalk.settings.parking.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.settings.parking.presenter.ParkingServiceSelectionContract;

public class ParkingServiceSelectionModel extends BaseModel<ParkingServiceSelectionContract.OnParkingServiceSelectionListener> {
    /**
     * Stays null unless init or restore finds a ShopCode under "data"; getId, getName and
     * isNorType fall back to empty or false in that case.
     */
    private ShopCode shopCode = null;
    private List<String> codes = null;
    private List<String> deptIds = null;
    private String etc0;

    public ParkingServiceSelectionModel(Context context) {
        super(context);
    }

    /**
     * Sends the group user's _id to the listener, or an empty string when no GroupUser came back.
     */
    private void notifyRegistDone(String id, GroupUser gu, int error, Object data) {
        if (getListener() != null) {
            getListener().onRegistDone(id, gu != null ? gu._id : "");
        }
    }

    /**
     * On failure data holds an int error code, or -1 if absent. On success it holds the GroupUser,
     * and the groups are fetched again so they include the new shop before the listener is told.
     */
    private void onAddShopResult(String id, int error, Object data) {
        if (error != 0) {
            if (getListener() != null) {
                getListener().onError(data != null ? (int)data : -1);
            }
        } else {
            GroupUser gu = data != null ? (GroupUser)data : null;
            syncGroups((e, d) -> notifyRegistDone(id, gu, e, d));
        }
    }

    private void syncGroups(Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroups("", "", callback);
    }

    public void addShop() {
        // The id is read before the asynchronous call, so the callback reports the shop code that
        // was requested even if uninit clears shopCode in the meantime.
        String id = getId();
        ApiClient.getInstance().addShop(getCode(), deptIds, etc0, null, (error, data) -> {
            onAddShopResult(id, error, data);
        });
    }

    public String getCode() {
        // Joins the fragments in list order with no separator, so ["12", "34"] gives "1234"; codes
        // must already have been loaded by init or restore.
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            sb.append(code);
        }
        return sb.toString();
    }

    public List<String> getCodes() {
        return codes;
    }

    public ShopCode getData() {
        return shopCode;
    }

    public List<String> getDeptIds() {
        return deptIds;
    }

    public String getEtc0() {
        return etc0;
    }

    public String getId() {
        return shopCode != null ? shopCode._id : "";
    }

    public String getName() {
        return shopCode != null ? shopCode.getName() : "";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // A missing or non-ShopCode extra leaves shopCode unchanged.
        Serializable obj = intent.getSerializableExtra("data");
        if (obj instanceof ShopCode) {
            shopCode = (ShopCode)obj;
        }
        codes = getStringArrayListExtra(intent, "codes");
        deptIds = getStringArrayListExtra(intent, "dept_ids");
        etc0 = getIntentStr(intent, "etc0");

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    public boolean isNorType() {
        return shopCode != null && Group.isNorType(shopCode.type);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        Serializable obj = savedInstanceState.getSerializable("data");
        if (obj instanceof ShopCode) {
            shopCode = (ShopCode)obj;
        }
        codes = getStringArrayList(savedInstanceState, "codes");
        deptIds = getStringArrayList(savedInstanceState, "dept_ids");
        etc0 = savedInstanceState.getString("etc0");
        // A Bundle without etc0 gives null, which is turned into an empty string here.
        if (etc0 == null) {
            etc0 = "";
        }

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        if (shopCode != null) {
            outState.putSerializable("data", shopCode);
        }
        // Null or empty lists are not written, and the casts need the lists to be ArrayList
        // instances.
        if (codes != null && !codes.isEmpty()) {
            outState.putStringArrayList("codes", (ArrayList<String>) codes);
        }
        if (deptIds != null && !deptIds.isEmpty()) {
            outState.putStringArrayList("dept_ids", (ArrayList<String>) deptIds);
        }
        // Written even when null; restoreInstanceState turns that back into an empty string.
        outState.putString("etc0", etc0);
    }

    @Override
    public void uninit() {
        shopCode = null;

        // Clearing empties the same list objects that getCodes and getDeptIds handed out, not just
        // this model's references.
        if (codes != null) {
            codes.clear();
        }
        codes = null;
        if (deptIds != null) {
            deptIds.clear();
        }
        deptIds = null;

        super.uninit();
    }
}
