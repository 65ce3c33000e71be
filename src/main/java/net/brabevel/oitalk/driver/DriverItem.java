/*
 * Describes one driver menu row by a resource ID and an enum ID, and the list's stable row ID is
 * derived from that enum ID.
 */
package net.brabevel.oitalk.driver;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class DriverItem extends BaseItem {
    /**
     * 아이템 ID
     */
    public enum _ID {
        DRIVER_CALL_LOG,
        USAGE_MILEAGE_LOG,
        RECOMMENTED,
    }

    private _ID id = null;

    public DriverItem(int resId, _ID id) {
        setResId(resId);
        setId(id);
    }

    public _ID getId() {
        return id;
    }

    @Override
    public long getItemId() {
        // An enum's hashCode is fixed only within one process run; a null ID gives -1.
        return id != null ? id.hashCode() : -1;
    }

    public void setId(_ID id) {
        this.id = id;
    }
}
