/*
 * Holds one list row: its display text, a typed value handed to item listeners, text styling
 * numbers, and checked and enabled flags. Every constructor ends in the eight-argument one.
 * Anything not given defaults to -1 for font size, colour id and gravity, 0 for style, unchecked
 * and enabled. After construction only checked, enabled, text, value, font size and colour id can
 * change.
 */
package net.brabevel.oitalk.dialog.box.list.data;

public class LBItem<T> {

    private String text                     = "";
    private int    fontSize                 = -1;
    private int    colorId                  = -1;
    private int    style                    = 0;

    private int    textGravity              = -1;

    /**
     * This flag is state shared by reference: the ListBox builder flips it directly on the objects
     * the adapter holds.
     */
    private boolean checked                 = false;
    private boolean enable                  = true;

    private T value = null;

    public LBItem(String text) {
        this(text, null);
    }

    /**
     * The value stays null, and colour id and gravity stay -1.
     */
    public LBItem(String text, int fontSize, boolean checked) {
        this(text, null, fontSize, -1, -1, 0, checked, true);
    }

    public LBItem(String text, T value) {
        this(text, value, -1);
    }

    public LBItem(String text, T value, int fontSize) {
        this(text, value, fontSize, -1);
    }

    public LBItem(String text, T value, int fontSize, int colorId) {
        this(text, value, fontSize, colorId, 0);
    }

    public LBItem(String text, T value, int fontSize, int colorId, int style) {
        // Gravity is -1 here. The six-argument form, which takes gravity before style, is the way
        // to set it.
        this(text, value, fontSize, colorId, -1, style, false, true);
    }

    public LBItem(String text, T value, int fontSize, int colorId, int textGravity, int style) {
        this(text, value, fontSize, colorId, textGravity, style, false, true);
    }

    public LBItem(String text, T value, int fontSize, int colorId, int textGravity, int style, boolean checked, boolean enable) {
        this.text = text;
        this.value = value;
        this.fontSize = fontSize;
        this.colorId = colorId;
        this.textGravity = textGravity;
        this.style = style;
        this.checked = checked;
        this.enable = enable;
    }

    public LBItem(String text, T value, boolean checked) {
        this(text, value, -1, -1, -1, 0, checked, true);
    }

    public int getColorId() {
        return colorId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getText() {
        // A null text reads as an empty string, so the equals calls in LBItemDiffCallback never
        // run on null.
        return text != null ? text : "";
    }

    public int getTextGravity() {
        return textGravity;
    }

    public T getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
