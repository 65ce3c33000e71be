/*
 * Holds the fields shared by list row models: a label, an arbitrary value, an int type, a resource
 * id, a more flag and a color id. Each subclass supplies getItemId.
 */
package net.brabevel.oitalk.activity.base.adapter;

public abstract class BaseItem {
    private String label;
    private Object value;
    private int type;
    private int resId;
    private boolean more;
    /**
     * Stays -1 unless the six-argument constructor sets it, since there is no setter for it.
     */
    private int colorId = -1;

    public BaseItem() {

    }

    /**
     * Leaves colorId at its default of -1. The six-argument constructor chains here first and then
     * overwrites it.
     */
    public BaseItem(final String label, final Object value, final int type, final int resId, final boolean more) {

        this.label = label;
        this.value = value;
        this.type = type;
        this.resId = resId;
        this.more = more;
    }

    public BaseItem(final String label, final Object value, final int type, final int resId, final int colorId, final boolean more) {
        this(label, value, type, resId, more);
        this.colorId = colorId;
    }

    public int getColorId() {
        return colorId;
    }

    /**
     * Subclasses decide how the id is derived, because this class keeps no id field.
     */
    public abstract long getItemId();

    public String getLabel() {
        return label;
    }

    public int getResId() {
        return resId;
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

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setMore(final boolean more) {
        this.more = more;
    }

    public void setResId(final int resId) {
        this.resId = resId;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setValue(final Object value) {
        this.value = value;
    }
}
