/*
 * An immutable-id row for the parking "etc" settings list: a nested enum id, a view type
 * VT_ITEM_T0 to T2, a label, an untyped value, a colour resource and a "more" flag. getItemId
 * derives the row id from the enum constant's hashCode, which is fixed for that constant within a
 * process; a null id gives -1.
 */
package net.brabevel.oitalk.organization.service.data;

public class ParkingEtcSettingItem {

    public enum _ID { PROFILE, CAR_NUM, UNREGIST, AGREE };

    public static final int VT_ITEM_T0 = 0;
    public static final int VT_ITEM_T1 = 1;
    public static final int VT_ITEM_T2 = 2;

    private ParkingEtcSettingItem._ID id;
    private int type;
    private String label;
    /**
     * In ParkingEtcSettingsModel the PROFILE row holds a GroupUser (possibly null) and the AGREE
     * row holds a String.
     */
    private Object value;
    private int color = -1;

    private boolean more;

    public ParkingEtcSettingItem(ParkingEtcSettingItem._ID id, int type, String label, Object value, int color, boolean more) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.value = value;
        this.color = color;
        this.more = more;
    }

    public int getColor() {
        return color;
    }

    public long getItemId() {
        return id != null ? id.hashCode() : -1;
    }

    public _ID getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean isMore() {
        return more;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
