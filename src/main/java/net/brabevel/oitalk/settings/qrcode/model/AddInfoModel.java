/*
 * Holds state for the add-info screen: the ShopCode passed in, the entered code segments, one
 * selected department and a one-row list. init or restoreInstanceState fills these fields and adds
 * a single department row at index 0. setResult later stores the chosen department in that row.
 * regist joins the codes and calls addShop with the department id, if any. On success it syncs the
 * groups and then calls onRegistDone; on failure it reports the error through onError.
 */
package net.brabevel.oitalk.settings.qrcode.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.settings.qrcode.model.data.AddInfoItem;
import net.brabevel.oitalk.settings.qrcode.presenter.AddInfoContract;

public class AddInfoModel extends BaseModel<AddInfoContract.OnAddInfoListener> {
    private ShopCode            shopCode        = null;
    private Department          selectedDept;

    /**
     * After init or restoreInstanceState this holds exactly one row, which setResult reads at
     * index 0.
     */
    private List<AddInfoItem>   items           = new ArrayList<>();
    private List<String>        codes           = new ArrayList<>();

    public AddInfoModel(Context context) {
        super(context);
    }

    /**
     * onRegistDone is called whatever errorCode the group sync returns.
     */
    private void onGroupsSynced(int errorCode, Object data) {
        if (getListener() != null)
            getListener().onRegistDone();
    }

    /**
     * On failure the data must be an Integer when non-null, since it is cast to int; without data,
     * -1 is reported.
     */
    private void onAddShopResult(int errorCode, Object data) {
        if (errorCode == 0) {
            syncGroups(this::onGroupsSynced);
        } else {
            if (getListener() != null)
                getListener().onError(data != null ? (int) data : -1);
        }
    }

    private void syncGroups(final Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroups("", "", callback);
    }

    public ShopCode getData() {
        return shopCode;
    }

    public Department getDept() {
        return selectedDept;
    }

    public String getGroupName() {
        return shopCode != null ? shopCode.getName() : "";
    }

    public String getId() {
        return shopCode != null ? shopCode.getId() : "";
    }

    public List<AddInfoItem> getItems() {
        return items;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        Serializable data = intent.getSerializableExtra("data");
        List<String> codes_ = intent.getStringArrayListExtra("codes");

        if (data instanceof ShopCode)
            shopCode = (ShopCode) data;

        // A null or empty list leaves codes empty, so joinCodes then returns "".
        if (codes_ != null && !codes_.isEmpty())
            codes.addAll(codes_);

        // The row carries the shop code, which the department holder casts to ShopCode to decide
        // whether the row is clickable.
        items.add(new AddInfoItem(AddInfoItem._ID.DEPT, 0, shopCode, null));

        if (getListener() != null)
            getListener().onInitDone();
    }

    public boolean isEssential() {
        return shopCode != null && shopCode.isEssentialDepartment();
    }

    public boolean isParkingPhoneEnabled() {
        return shopCode != null && shopCode.isParkingPhoneEnabled();
    }

    /**
     * Segments are joined in list order with no separator: ["ABCD","EFGH","IJKL"] becomes
     * "ABCDEFGHIJKL".
     */
    private String joinCodes() {
        StringBuilder sb = new StringBuilder();

        for (String code : codes) {
            sb.append(code);
        }

        return String.valueOf(sb);
    }

    public void regist() {
        String shopCode_ = joinCodes();
        List<String> depts = new ArrayList<>();

        // With no department selected, an empty list is sent.
        if (getDept() != null)
            depts.add(getDept()._id);

        ApiClient.getInstance().addShop(shopCode_, depts, null, null, this::onAddShopResult);
    }

    @Override
    public void restoreInstanceState(Bundle restore) {
        super.restoreInstanceState(restore);

        Serializable data = restore.getSerializable("data");

        if (data instanceof ShopCode)
            shopCode = (ShopCode) data;

        // The list read from the bundle replaces the current one rather than being merged into it.
        codes = restore.getStringArrayList("codes");

        // Rebuilds the same single row that init creates, so setResult can read index 0 after a
        // restore.
        items.add(new AddInfoItem(AddInfoItem._ID.DEPT, 0, shopCode, null));

        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle save) {
        super.saveInstanceState(save);

        save.putSerializable("data", getData());
        // The cast holds because codes is either the ArrayList made at construction or the one
        // returned by getStringArrayList.
        save.putStringArrayList("codes", (ArrayList<String>) codes);
    }

    public void setDept(Department dept) {
        if (selectedDept != null)
            selectedDept = null;
        selectedDept = dept;
    }

    public void setResult(Intent data) {
        Serializable dept = data.getSerializableExtra("data");
        AddInfoItem addInfoItem;

        // Data that is not a Department leaves the selection unchanged, but the current selection
        // is still copied into the row below.
        if (dept instanceof Department) {
            setDept((Department) dept);
        }

        // Requires init or restoreInstanceState to have run first; with an empty list, get(0)
        // throws IndexOutOfBoundsException.
        addInfoItem = items.get(0);
        if (addInfoItem != null)
            addInfoItem.setDept(getDept());
    }

    @Override
    public void uninit() {
        // Both lists become null, so getItems returns null and setResult cannot be used until the
        // model is set up again.
        shopCode = null;
        selectedDept = null;

        if (codes != null)
            codes.clear();
        codes = null;

        if (items != null) {
            items.clear();
        }
        items = null;

        super.uninit();
    }
}
