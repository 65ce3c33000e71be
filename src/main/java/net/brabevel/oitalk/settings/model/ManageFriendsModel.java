/*
 * Holds the one-entry list for a friends management screen, a link to blocked friends, and tells
 * the listener when it is ready.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.settings.model.data.ManageFriendsItem;
import net.brabevel.oitalk.settings.presenter.ManageFriendsContract;

public class ManageFriendsModel extends BaseModel<ManageFriendsContract.OnManageFriendsListener>
{
    private final List<ManageFriendsItem> items = new ArrayList<>();

    public ManageFriendsModel(Context context)
    {
        super(context);
    }

    private void buildItems()
    {
        // Clearing first keeps the list at one entry when both init and restoreInstanceState run.
        items.clear();
        items.add(new ManageFriendsItem(ManageFriendsItem._ID.BLOCKED, getString(R.string.label_blocked_friends)));
    }

    public List<ManageFriendsItem> getItems()
    {
        return items;
    }

    @Override
    public void init(Intent intent)
    {
        super.init(intent);
        buildItems();
        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState)
    {
        super.restoreInstanceState(savedInstanceState);
        // After a restore the list is rebuilt from resources rather than from the bundle, and the
        // listener gets the same onInitDone signal as after init.
        buildItems();
        if (getListener() != null)
            getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle outState)
    {
        // Nothing of this model's own is saved, since the list is rebuilt on restore.
        super.saveInstanceState(outState);
    }

    @Override
    public void uninit()
    {
        items.clear();
        super.uninit();
    }
}
