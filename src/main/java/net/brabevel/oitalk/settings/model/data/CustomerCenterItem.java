/*
 * Customer-center list row that carries a _ID, a label and a flag passed to setMore.
 */
package net.brabevel.oitalk.settings.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class CustomerCenterItem extends BaseItem {
    private _ID id;

    public enum _ID {
        ID_HELP,
        ID_SYS_NOTI,
        ID_SERVICE,
        ID_PRIVACY,
        ID_LOCATION
    }
    public CustomerCenterItem(_ID id, String label, boolean enabledGo) {
        this.id = id;

        setLabel(label);
        setMore(enabledGo);
    }

    public _ID getId() { return this.id; }

    /**
     * Uses the enum constant's hashCode as the id, or -1 when the id is null.
     */
    @Override
    public long getItemId() {
        long id = -1;

        return this.id != null ? (long) this.id.hashCode() : id;
    }
}
