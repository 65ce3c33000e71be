/*
 * Notification-settings row that combines a _ID, a label, a value and one of the two VT_ view
 * types; its adapter id comes from the _ID's hashCode.
 */
package net.brabevel.oitalk.settings.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class NotificationItem extends BaseItem {
    private _ID id;

    /**
     * View-type codes handed to setType through the constructor.
     */
    public static final int VT_DEFAULT = 0;
    public static final int VT_SHOW_NOTIFICATIONS = 1;

    public enum _ID {
        ID_SOUNDS,
        ID_VIBRATE,
        ID_SHOW_NOTIFICATIONS,
        ID_NOTIFICATION_POPUP_POSITION
    }
    public NotificationItem(_ID id, String label, Object value, int viewType) {
        this.id = id;

        setLabel(label);
        setValue(value);
        setType(viewType);
    }

    public _ID getId() { return this.id; }

    @Override
    public long getItemId() {
        long id = -1;

        // Gives -1 when the id is null.
        return this.id != null ? (long) this.id.hashCode() : id;
    }
}
