/*
 * A mutable row description for a list. viewType picks one of four layouts (header, footer, item
 * or unlabeled item), and id tags which entry the row stands for. The other fields carry the
 * texts, an icon resource, two color resources and the enable and visibility flags, all read
 * through the getters. Both constructors fill every field, and the setters let a row be changed in
 * place after it is created.
 */
package net.brabevel.oitalk.account.data;

import net.brabevel.oitalk.R;

public class AMItem {
    /**
     * Layout codes for viewType, running from 0 to 3; they are plain ints, so setViewType accepts
     * any value without checking it.
     */
    public static final int T_HEADER = 0;
    public static final int T_FOOTER = 1;
    public static final int T_ITEM = 2;
    public static final int T_UNLABELED_ITEM = 3;

    private int viewType = T_ITEM;

    private _ID id = _ID.NONE;

    /**
     * -1 is the value used when no icon resource is supplied, both here and in the no-argument
     * constructor.
     */
    private int iconResId = -1;
    private String label = "";
    private String data = "";
    private String data1 = "";
    private String section = "";
    private String desc = "";
    private String hint = "";
    private boolean enable = false;
    private boolean sectionVisible = false;
    private boolean nextIconVisible = true;
    private boolean logoutIconVisible = false;
    /**
     * The two color fields hold R.color resource ids rather than resolved ARGB values, so they
     * must be resolved through resources before drawing.
     */
    private int labelColor = R.color.list_profile_text_color_1;
    private int dataColor = R.color.font_level1;

    /**
     * Delegates with the same defaults as the field initializers. A default-built row is a labeled
     * T_ITEM with id NONE, empty texts and no icon; it is disabled, its section is hidden, its
     * next icon is shown and its logout icon is hidden.
     */
    public AMItem() {
        this(T_ITEM, _ID.NONE, "", "", "",
                "", "", "", -1,
                R.color.list_profile_text_color_1,
                R.color.font_level1, false, false, true, false);
    }

    /**
     * The argument order differs from the field order: section comes before label, and hint comes
     * before desc. All of these are Strings, so swapped arguments compile without error and land
     * in the wrong fields.
     */
    public AMItem(int viewType, _ID id, String section, String label, String data, String data1, String hint, String desc, int iconResId, int labelColor, int dataColor, boolean enable, boolean sectionVisible, boolean nextIconVisible, boolean logoutIconVisible) {
        this.viewType = viewType;
        this.id = id;
        this.section = section;
        this.label = label;
        this.data = data;
        this.data1 = data1;
        this.hint = hint;
        this.desc = desc;
        this.iconResId = iconResId;
        this.labelColor = labelColor;
        this.dataColor = dataColor;
        this.enable = enable;
        this.sectionVisible = sectionVisible;
        this.nextIconVisible = nextIconVisible;
        this.logoutIconVisible = logoutIconVisible;
    }

    public String getData() {
        return data;
    }

    public String getData1() {
        return data1;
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

    public int getIconResId() {
        return iconResId;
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

    public boolean isEnable() {
        return enable;
    }

    public boolean isLogoutIconVisible() {
        return logoutIconVisible;
    }

    public boolean isNextIconVisible() {
        return nextIconVisible;
    }

    public boolean isSectionVisible() {
        return sectionVisible;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public void setDataColor(int dataColor) {
        this.dataColor = dataColor;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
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

    public void setLogoutIconVisible(boolean logoutIconVisible) {
        this.logoutIconVisible = logoutIconVisible;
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

    /**
     * Identifies which entry a row represents; NONE is the default set by both the field
     * initializer and the no-argument constructor.
     */
    public enum _ID{
        NONE,
        BASE_INFO,
        NICK_NAME,
        INTRODUCE,
        EMAIL,
        SEX,
        BIRTHDAY,
        NAME,
        CERT,
        LOGOUT,
        SECCESSION;
    }
}
