/*
 * Holds one row of mileage information for a list adapter. It passes the title, data and view type
 * to the base item and adds an _ID key whose hash code becomes the adapter item id.
 */
package net.brabevel.oitalk.settings.driver.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class MileageInfoItem extends BaseItem {
    /**
     * These are candidate viewType values. The constructor forwards whatever viewType it receives
     * to the base item unchanged.
     */
    public static final int VT_ITEM_TO = 0;
    public static final int VT_ITEM_T1 = 1;

    private _ID id;

    public MileageInfoItem(_ID id, String title, Object data, int viewType) {
        super(title, data, viewType, -1, false);
        this.id = id;
    }

    public _ID getId() {
        return id;
    }

    /**
     * Returns -1 when no _ID was given. Otherwise it returns the _ID's hash code widened to long.
     */
    @Override
    public long getItemId() {
        return id != null? (long) id.hashCode() : (long) -1;
    }


    /*
    enum-----------------------------------------------------------------------------------------------------------------------------------------------------------------
     */

    public enum _ID {
        REQUEST_DATE,
        BANK_NUM,
        EXCHANGE,
        STATE,
        REASON
    }
}
