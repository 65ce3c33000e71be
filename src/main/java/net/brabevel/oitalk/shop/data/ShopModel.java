/*
 * Keeps an in-memory map of shop-eligible groups keyed by id, refilled from the database in a
 * Runnable handed to ThreadUtil, plus the id of the group the user selected. The presenter calls
 * loadFromDB, reads groups through getShopGroups or getGroupCount, sets a selection, and routes
 * activity results back through onActivityResult, which reports a confirmed agreement to the
 * listener.
 */
package net.brabevel.oitalk.shop.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class ShopModel
{
    /**
     * Request code for the agreement screen; onActivityResult reacts only to this value.
     */
    public static final int REQ_SHOP_GROUP_AGREE = 40000;

    private Context        context   = null;
    /**
     * A concurrent map, since loadFromDB clears and fills it inside a Runnable while other callers
     * may read or iterate it.
     */
    private Map<String, Group> groups    = new ConcurrentHashMap<>();
    private String         selectGroupId   = "";
    private String         placeholder = "";

    private OnShopModelListener listener = null;


    public ShopModel(Context ctx, OnShopModelListener listener)
    {
        this.context = ctx;
        this.listener = listener;
    }


    private String getStringById(int resId)
    {
        return context.getString(resId);
    }




    /**
     * Keyed by _id, so a second group with the same id replaces the first.
     */
    private void putGroup(Group group)
    {
        Map<String, Group> map = groups;
        if(map == null) return;
        map.put(group._id, group);
    }


    public void clearGroups()
    {
        Map<String, Group> map = groups;
        if(map == null) return;
        map.clear();
    }


    public Group getGroup(String groudId)
    {
        return groups.get(groudId);
    }


    public int getGroupCount()
    {
        Map<String, Group> map = groups;
        return map != null ? map.size() : 0;
    }


    public Map<String, Group> getGroups()
    {
        return groups;
    }


    public String getIntentStr(Intent intent, String key)
    {
        String res = intent.getStringExtra(key);
        // Null and empty extras both come back as "", so callers never get null.
        return TextUtils.isEmpty(res) ? "" : res;
    }


    public String getSelectGroupId()
    {
        return this.selectGroupId;
    }


    /**
     * Builds a fresh list on each call, in the map's iteration order rather than the database
     * order.
     */
    public List<Group> getShopGroups()
    {
        List<Group> res = new ArrayList<>();
        Group group = null;
        for(String key : groups.keySet())
        {
            group = groups.get(key);
            if(group != null) res.add(group);
        }
        return res;
    }


    public boolean isGroupAgree()
    {
        // Reads agreement from GroupDB, not from the cached map; an unknown or empty id counts as
        // not agreed.
        Group group = GroupDB.getInstance().get(selectGroupId);
        return group != null ? group.isAgree() : false;
    }


    public void loadFromDB(final Callbacks.Callback0 doneCallback)
    {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first drops groups that are no longer eligible; readers may meanwhile
                // see an empty or partly filled map.
                clearGroups();
                List<Group> groups = DBManager.getInstance().getGroups();
                if(groups != null && groups.isEmpty() == false) {
                    for(Group group : groups) {
                        if(group.isPlus() == false &&
                           group.isNo() == false &&
                           group.isMiniEnabled() == false &&
                           group.isShopEnabled() == true) {
                            putGroup(group);
                        }
                    }
                }
                // Called even when the database returned nothing, so callers always get a done
                // signal.
                if(doneCallback != null) doneCallback.onDone();
            }
        });
    }


    public void onActivityResult(int req, Intent data)
    {
        switch (req) {
            case REQ_SHOP_GROUP_AGREE :
                if (data == null) return;
                boolean agree = data.getBooleanExtra("agree", false);
                if (agree == false) return;
                // Passes the cached group for the current selection, which is null if the map no
                // longer holds that id.
                if(listener != null) listener.onGroupAgreeDone(getGroup(selectGroupId));
                break;
        }
    }


    public void setSelectGroup(String groupId)
    {
        this.selectGroupId = groupId;
    }




    public void uninit()
    {
        if(groups != null ) groups.clear();
        groups = null;
    }


    public interface OnShopModelListener {
        void onGroupAgreeDone(Group item);
    }


}
