/*
 * List row for the extra parking settings screen, tagged with an _ID that says which setting it
 * represents and that also yields its item id.
 */
package net.brabevel.oitalk.settings.parking.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class ParkingEtcSettingItem extends BaseItem {
    public enum _ID {
        NONE,
        PROFILE, CAR_COUNT, DEPT, ETC0, SECESSION, AGREE_DATE
    }

    public static final int VT_ITEM_TO = 0;
    public static final int VT_ITEM_T1 = 1;
    public static final int VT_ITEM_T2 = 2;

    private _ID id;

    public ParkingEtcSettingItem(_ID id, String title, Object data, int viewType, int iconId, boolean enabled) {
        super(title, data, viewType, -1, iconId, enabled);

        this.id = id;
    }

    public _ID getId() {
        return id;
    }

    @Override
    public long getItemId() {
        // Enum hashCode stays fixed for the life of the process, so each _ID gives its own id
        // while the app runs; a null id gives -1.
        return id != null ? id.hashCode() : -1;
    }
}
