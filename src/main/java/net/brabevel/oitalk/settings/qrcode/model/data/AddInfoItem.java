/*
 * Holds one row of the add-info list: an enum key, a view type and a value passed to the BaseItem
 * setters, and a Department; the key also yields the row's item id.
 */
package net.brabevel.oitalk.settings.qrcode.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.api.model.Department;

public class AddInfoItem extends BaseItem {

    public enum _ID {
        DEPT,
        ETC0,
        ETC1
    }

    public static final int VT_ITEM_0       = 0;
    public static final int VT_ITEM_1       = 1;

    private _ID             id;
    private Department      dept;

    public AddInfoItem(_ID id, int vt, Object value, Department dept) {
        this.id = id;
        setType(vt);
        setValue(value);
        this.dept = dept;
    }

    public Department getDept() {
        return dept;
    }

    public _ID getId() {
        return id;
    }

    @Override
    public long getItemId() {
        if (getId() != null) {
            return getId().hashCode();
        }

        return -1L;
    }

    public void setDept(Department dept) {
        try {
            // Stores what Department.clone returns, not the argument itself; if cloning throws,
            // the trace is printed and the previous dept stays.
            this.dept = dept.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
}
