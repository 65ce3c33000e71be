/*
 * Friend-management list row with a label and a _ID whose only constant is BLOCKED; its item id is
 * that constant's hashCode, or -1 when the id is null.
 */
package net.brabevel.oitalk.settings.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class ManageFriendsItem extends BaseItem {
    private _ID id;

    public enum _ID {
        BLOCKED
    }
    public ManageFriendsItem(_ID id, String label) {
        this.id = id;

        setLabel(label);
    }

    public _ID getId() { return this.id; }

    @Override
    public long getItemId() {
        long id = -1;

        return this.id != null ? (long) this.id.hashCode() : id;
    }
}
