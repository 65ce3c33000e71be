/*
 * A plain mutable row for a sectioned list. It holds a view type (header, footer, plain item,
 * switch or agree row), an _ID, section title, label, data, hint, description, colour resource
 * ids, and flags for checked, enabled, section visibility and next-icon visibility. It has no
 * logic of its own; a list's view code reads it through the getters and changes it with the
 * setters.
 */
package net.brabevel.oitalk.organization.service.data;

import net.brabevel.oitalk.R;

public class PCSItem {

    public static final int T_HEADER = 0;
    public static final int T_FOOTER = 1;
    public static final int T_ITEM = 2;
    public static final int T_ITEM_SWITCH = 3;
    public static final int T_ITEM_AGREE = 4;

    /**
     * Values 5 and 6 continue after the T_ constants, so all seven view-type numbers are distinct.
     */
    public static final int VT_ITEM_DESC = 5;
    public static final int VT_ITEM_DESC_T1 = 6;

    private int viewType = T_ITEM;

    private _ID id = _ID.NONE;

    private String section = "";
    private String label = "";
    private String data = "";
    private String hint = "";
    private String desc = "";

    /**
     * Stores a colour resource id, not a colour value, so it has to be resolved through resources
     * before it is applied.
     */
    private int dataColor = R.color.pcs_data_color;

    private boolean checked = false;
    private boolean enabled = false;

    private boolean sectionVisible = false;

    private boolean nextIconVisible = true;

    private int labelColor = R.color.pcs_label_color;

    /**
     * Takes all thirteen fields in declaration order. Nothing is checked, so null strings are
     * stored as given.
     */
    public PCSItem(int viewType, _ID id, String section, String label, String data, String hint,
                   String desc, int labelColor, int dataColor, boolean checked, boolean enabled, boolean sectionVisible, boolean nextIconVisible) {
        this.viewType = viewType;
        this.id = id;
        this.section = section;
        this.label = label;
        this.data = data;
        this.hint = hint;
        this.desc = desc;
        this.labelColor = labelColor;
        this.dataColor = dataColor;
        this.checked = checked;
        this.enabled = enabled;
        this.sectionVisible = sectionVisible;
        this.nextIconVisible = nextIconVisible;
    }

    public PCSItem() {
        // Defaults: a plain item with id NONE and empty texts, default colour resources, unchecked
        // and disabled, section hidden, next icon shown.
        this(T_ITEM, _ID.NONE, "", "", "", "", "", R.color.pcs_label_color, R.color.pcs_data_color, false, false, false, true);
    }

    public String getData() {
        return data;
    }

    public int getDataColor() {
        return dataColor;
    }

    public String getDesc() {
        return desc;
    }

    public String getHint() {
        return hint;
    }

    public _ID getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public String getSection() {
        return section;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The accessor pair is isEnable/setEnable, not isEnabled.
     */
    public boolean isEnable() {
        return enabled;
    }

    public boolean isNextIconVisible() {
        return nextIconVisible;
    }

    public boolean isSectionVisible() {
        return sectionVisible;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataColor(int dataColor) {
        this.dataColor = dataColor;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setId(_ID id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setNextIconVisible(boolean nextIconVisible) {
        this.nextIconVisible = nextIconVisible;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSectionVisible(boolean sectionVisible) {
        this.sectionVisible = sectionVisible;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
