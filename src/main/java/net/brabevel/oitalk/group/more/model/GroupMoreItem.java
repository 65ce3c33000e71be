/*
 * Row model for the group "more" menu: it adds to BaseItem a menu id, an enabled flag that holders
 * apply to the row, and a paused flag used for the parking phone row. The view type constants pick
 * the row layout, and the id gives each row a stable RecyclerView item id.
 */
package net.brabevel.oitalk.group.more.model;

import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class GroupMoreItem extends BaseItem {
    /**
     * View types passed to BaseItem; the model uses VT_HEADER for the profile row, VT_ITEM_1 for
     * the parking phone row and VT_FOOTER for the leave row.
     */
    public static final int VT_HEADER = 0;
    public static final int VT_ITEM = 1;
    public static final int VT_ITEM_1 = 2;
    public static final int VT_FOOTER = 3;

    /**
     * Identifies each menu row; GroupMoreModel.findItem looks rows up by these values.
     */
    public static enum _ID {
        NONE,
        INVITE,
        PROFILE,
        OICALL,
        PARKING_SAFE_PHONE,
        QR,
        NOTI_SETTINGS,
        LEAVE
    }

    private _ID itemId;
    private boolean paused;
    private boolean enabled;

    /**
     * Constructor for rows without a paused state; paused starts false.
     */
    public GroupMoreItem(_ID itemId, String label, Object value, int viewType, int resId, boolean enabled, boolean withLine) {
        super(label, value, viewType, resId, withLine);

        this.itemId = itemId;

        paused = false;
        this.enabled = enabled;
    }

    public GroupMoreItem(_ID itemId, String label, Object value, int viewType, int resId, boolean enabled, boolean paused, boolean withLine) {
        super(label, value, viewType, resId, withLine);

        this.itemId = itemId;

        this.paused = paused;
        this.enabled = enabled;
    }

    public _ID getId() { return itemId; }
    @Override
    public long getItemId() { return (itemId != null ? itemId.hashCode() : RecyclerView.NO_ID); }

    public boolean isEnabled() { return enabled; }

    /**
     * Mutable so GroupMoreModel.updateParkingPhone can change it in place without rebuilding the
     * list.
     */
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
}
