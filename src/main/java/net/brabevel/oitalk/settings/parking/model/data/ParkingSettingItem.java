/*
 * Row model for the parking settings list: an _ID naming the setting, an optional hint and
 * description, and an enabled flag kept apart from the one handed to BaseItem. The first
 * constructor fixes a view type and leaves enabled false. The other two pass itemEnabled to the
 * base and store enabled here, and the last also stores desc.
 */
package net.brabevel.oitalk.settings.parking.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class ParkingSettingItem extends BaseItem {
    public enum _ID {
        NONE,
        PARKING_SAFE_PHONE,

        CAR_NUM,
        RECV_PHONE,
        STATE,
        DEPARTMENT,
        ETC0,
        SECESSION,
        AGREE_DATE,

        EXTEND_CAR_NUM,
        EXTEND_RECV_PHONE,
        EXTEND_STATE,

        EXTEND_CAR_NUM_1,
        EXTEND_RECV_PHONE_1,
        EXTEND_STATE_1,

        PARKING_SMS,
        EXTEND_PARKING_SMS,
        EXTEND_PARKING_SMS_1
    }

    /**
     * View type codes that the list adapter can use to pick a row layout.
     */
    public static final int VT_HEADER = 0;
    public static final int VT_ITEM = 1;
    public static final int VT_ITEM_1 = 2;
    public static final int VT_ITEM_SWITCH = 3;
    public static final int VT_ITEM_DESC = 4;
    public static final int VT_ITEM_AGREE = 5;
    public static final int VT_ITEM_PARKING_SMS = 6;
    public static final int VT_FOOTER = 7;

    private _ID id;
    private String hint;
    private String desc;
    private boolean enabled;

    public ParkingSettingItem(_ID id, String title, Object data, String hint, int iconId, int viewType, boolean enabled) {
        super(title, data, iconId, -1, viewType, enabled);

        this.id = id;
        this.hint = hint;
    }

    public ParkingSettingItem(_ID id, String title, Object data, String hint, int iconId, boolean enabled, boolean itemEnabled) {
        super(title, data, iconId, -1, itemEnabled);

        this.id = id;
        this.hint = hint;
        this.enabled = enabled;
    }

    public ParkingSettingItem(_ID id, String title, Object data, String hint, String desc, int iconId, boolean enabled, boolean itemEnabled) {
        super(title, data, iconId, -1, itemEnabled);

        this.id = id;
        this.hint = hint;
        this.desc = desc;
        this.enabled = enabled;
    }

    public String getDesc() {
        // Only the third constructor sets desc, so every other row reports an empty string instead
        // of null.
        return desc != null ? desc : "";
    }

    public String getHint() {
        // Returned as given, null included.
        return hint;
    }

    public _ID getId() {
        return id;
    }

    @Override
    public long getItemId() {
        // Same identity-based enum hash as the other item type, fixed for the life of the process,
        // with -1 when no id was given.
        return id != null ? id.hashCode() : -1;
    }

    public boolean isEnabled() {
        // Reads the flag stored in this class, not the itemEnabled value given to BaseItem.
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
