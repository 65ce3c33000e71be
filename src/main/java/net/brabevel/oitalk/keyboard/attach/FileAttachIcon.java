/*
 * Holds one attach button's index plus its label string and icon drawable resource ids; the index
 * is fixed at construction, while label and icon can be replaced later.
 */
package net.brabevel.oitalk.keyboard.attach;

/**
 * 첨부 icon
 */
public class FileAttachIcon {
    private int idx;
    private int labelResId;
    private int iconResId;
    public FileAttachIcon(int idx, int labelResId, int iconResId){
        this.idx = idx;
        this.labelResId = labelResId;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIdx() {
        return idx;
    }

    public int getLabelResId() {
        return labelResId;
    }

    /**
     * FileAttachIcons.initTagsAndIcons calls this on the shared instances, so every later lookup
     * sees the new drawable.
     */
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setLabelResId(int labelResId) {
        this.labelResId = labelResId;
    }
}
