/*
 * Wraps one list entry with a row type and a divider flag, for adapters that mix header, parent
 * and child rows. Nothing in it can change after construction.
 */
package net.brabevel.oitalk.board.base.data;

public class RCItem<T> {
    // ---------- constants ----------
    public static final int T_CHILD = 1;
    public static final int T_HEADER = -1;
    public static final int T_PARENT = 0;

    // ---------- internal vars. ----------
    private boolean dividerVisible = false;
    private T item;
    private int type;

    // ---------- constructor & destructor ----------
    public RCItem(T item, int type, boolean dividerVisible) {
        this.item = item;
        this.type = type;
        this.dividerVisible = dividerVisible;
    }

    // ---------- getter & setter ----------
    public T getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }
}
