/*
 * Notification-setting row that adds enabled and visible flags to BaseItem's label, value, view
 * type and more flag; enabled can change later through setEnabled, but visible is fixed at
 * construction.
 */
package net.brabevel.oitalk.settings.model.data;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class NotificationSettingItem extends BaseItem {
    public static final int VT_ARTICLE_NOTI = 0;
    public static final int VT_CHAT_NOTI = 1;

    public enum _ID {
        ID_PUSH,
        ID_NOTI,
        ID_SCHEDULE,
        ID_NOTITALK,
        ID_CHAT
    }

    private _ID id;
    private boolean enabled;
    private boolean visible;

    public NotificationSettingItem(_ID id, String label, Object value, boolean enabled, boolean visible, int viewType, boolean enabledGo) {
        this.id = id;
        this.enabled = enabled;
        this.visible = visible;

        setLabel(label);
        setValue(value);
        setType(viewType);
        setMore(enabledGo);
    }

    /**
     * Overloads rather than overrides Object.equals, so only calls whose argument is typed
     * NotificationSettingItem reach it; it compares the two values alone and throws if this value
     * or item is null.
     */
    public boolean equals(NotificationSettingItem item) {
        return this.getValue().equals(item.getValue());
    }

    public _ID getId() { return this.id; }

    @Override
    public long getItemId() {
        long id = -1;

        return this.id != null ? (long) this.id.hashCode() : id;
    }

    public boolean isEnabled() { return this.enabled; }
    public boolean isVisibled() { return this.visible; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
