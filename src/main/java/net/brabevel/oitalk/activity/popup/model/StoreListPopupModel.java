/*
 * Loads the ApartmentSOS entries for one group and category for the store list popup. Loading runs
 * on a background thread through executeBackgroundThread. It refills and sorts the shared list,
 * then posts onInitDone to the main thread so the presenter reads the finished list. The group id
 * and category come from the Intent on init and from the Bundle on restore, under the same keys
 * that saveInstanceState writes.
 */
package net.brabevel.oitalk.activity.popup.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.activity.popup.presenter.StoreListPopupContract;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.database.ApartmentSOSDB;

public class StoreListPopupModel extends BaseModel<StoreListPopupContract.OnStoreListPopupListener> {
    private String category;
    private String groupId;
    private List<ApartmentSOS> items = new ArrayList<>();

    public StoreListPopupModel(Context context) {
        super(context);
    }

    private void clearItems() {
        if (items != null) items.clear();
    }

    private void notifyInitDone() {
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    private void queryItems() {
        clearItems();
        items.addAll(ApartmentSOSDB.getInstance().gets(groupId, category));
        // Sorting is skipped for zero or one entry, where the order cannot change.
        if (items.size() > 1) Collections.sort(items);
        // The listener is called through the main thread because this method runs on the
        // background thread started by loadFromDB.
        executeMainThread(this::notifyInitDone);
    }

    private void loadFromDB() {
        executeBackgroundThread(this::queryItems);
    }

    public String getCategory() {
        return category;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<ApartmentSOS> getItems() {
        return items;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        groupId = getIntentStr(intent, "group_id");
        category = getIntentStr(intent, "category");

        loadFromDB();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // Missing keys read as empty strings, and the query still runs with them.
        groupId = savedInstanceState.getString("group_id", "");
        category = savedInstanceState.getString("category", "");
        loadFromDB();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putString("group_id", groupId);
        outState.putString("category", category);
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
