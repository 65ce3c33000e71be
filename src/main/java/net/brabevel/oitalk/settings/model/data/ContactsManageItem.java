/*
 * Contacts-management list row that holds a _ID, a value and one of the VT_ view types, and takes
 * its item id from the label.
 */
package net.brabevel.oitalk.settings.model.data;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class ContactsManageItem extends BaseItem {
    private _ID id;

    public static final int VT_AUTO_ADD = 0;
    public static final int VT_REFRESH = 1;

    public enum _ID {
        ID_AUTO_ADD,
        ID_REFRESH
    }
    public ContactsManageItem(_ID id, Object value, int viewType) {
        this.id = id;
        setValue(value);
        setType(viewType);
    }

    public _ID getId() { return this.id; }

    /**
     * Returns the label's hash, or -1 when the label is empty; the constructor sets no label, so a
     * distinct id needs one set elsewhere.
     */
    @Override
    public long getItemId() {
        long id = -1;

        return !Utils.isEmpty(getLabel()) ? (long) getLabel().hashCode() : id;
    }
}
