/*
 * One row of the call-info list. It holds which setting the row stands for, an optional second
 * line of text and a flag of its own. The model builds these rows and may later change their sub
 * label or value.
 */
package net.brabevel.oitalk.oiphone.oicall.model;

import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class OicallInfoItem extends BaseItem {

    public static final int VT_ITEM = 0;
    public static final int VT_ITEM_1 = 1; // with sub label

    public enum _ID {
        NONE,
        OICALL_TIME,
        GROUP_OICALL_TIEM, // oicall 시간
        SEND_PHONE_NUMBER, // 발신번호 등록
        USAGE_HISTROY, // 사용내역
        DRAW_OVERLAYS // 알림창
    }

    private _ID itemType;
    private String subLabel;
    private boolean enabled;

    /**
     * isEnable goes to the base item, while isAlive is stored in enabled, so isEnabled reports
     * isAlive.
     */
    public OicallInfoItem(_ID type, String label, String subLabel, Object value, int viewType, boolean isAlive, boolean isEnable) {
        super(label, value, viewType, -1, isEnable);
        this.itemType = type;
        this.subLabel = subLabel;
        this.enabled = isAlive;
    }

    public _ID getId() {
        return itemType;
    }

    @Override
    public long getItemId() {
        // The row id is the enum constant's hash code, or -1 for a row with no type.
        return itemType != null ? itemType.hashCode() : -1;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSubLabel(String value) {
        this.subLabel = value;
    }
}
