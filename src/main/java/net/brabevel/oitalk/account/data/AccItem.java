/*
 * A list row that passes its label, data, view type, colors and next-icon flag to BaseItem, and
 * adds an entry id, a description and an enabled flag; its item id is derived from the entry id.
 */
package net.brabevel.oitalk.account.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class AccItem extends BaseItem {
    /**
     * View-type codes meant for the vt constructor argument, which is handed on to BaseItem.
     */
    public static final int VT_ITEM_0 = 0;
    public static final int VT_ITEM_1 = 1;
    public static final int VT_ITEM_2 = 2;
    public static final int VT_ITEM_3 = 3;

    private String desc;
    private _ID id;
    private boolean enabled;

    public AccItem(_ID id, String label, Object data, String desc, int vt, int labelColor, int dataColor, boolean enabled, boolean nextIconVisible) {
        super(label, data, vt, labelColor, dataColor, nextIconVisible);
        this.id = id;
        this.desc = desc;
        this.enabled = enabled;
    }

    public String getDesc() {
        return desc;
    }

    public _ID getId() {
        return id;
    }

    /**
     * Returns the enum constant's hashCode widened to long, or -1 when id is null. Enum hash codes
     * are identity-based, so the value is stable only within one process run and must not be
     * persisted.
     */
    @Override
    public long getItemId() {
        return getId() != null ? getId().hashCode() : -1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public enum _ID{
        BASE,
        NICK_NAME,
        INTRODUCE,
        ID_EMAIL,
        SEX,
        BIRTHDAY,
        SECURITY,
        IDENTITY,
        LOGOUT,
        UNREGISTERED,
        REAL_NAME;
    }
}
