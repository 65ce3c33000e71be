/*
 * Holds one tab's string tag, label string resource, icon resource and optional icon size
 * dimension resources, with no setters to change them after construction.
 */
package net.brabevel.oitalk.activity.tab;

import net.brabevel.oitalk.R;

public class TabInfo {
    private String tag;
    private int labelId;
    private int resId;
    private int iconWidthId;
    private int iconHeightId;

    /**
     * Passes -1 for both sizes, so the getters fall back to the default tab icon dimensions.
     */
    public TabInfo(String tag, int labelId, int resId) {
        this(tag, labelId, resId, -1, -1);
    }

    public TabInfo(String tag, int labelId, int resId, int iconWidthId, int iconHeightId) {
        this.tag = tag;
        this.labelId = labelId;
        this.resId = resId;
        this.iconWidthId = iconWidthId;
        this.iconHeightId = iconHeightId;
    }

    /**
     * Any negative id selects R.dimen.tab_icon_h; getIconWidthId does the same with
     * R.dimen.tab_icon_w.
     */
    public int getIconHeightId() {
        return iconHeightId < 0 ? R.dimen.tab_icon_h : iconHeightId;
    }

    public int getIconWidthId() {
        return iconWidthId < 0 ? R.dimen.tab_icon_w : iconWidthId;
    }

    public int getLabelId() {
        return labelId;
    }

    public int getResId() {
        return resId;
    }

    public String getTag() {
        return tag;
    }
}
