/*
 * Compares two LBItem lists for RecyclerView diffing. Rows with equal text count as the same row
 * and are redrawn only when text or checked state differs.
 */
package net.brabevel.oitalk.dialog.box.list.data;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseDiffCallback;

public class LBItemDiffCallback extends BaseDiffCallback<LBItem> {
    public LBItemDiffCallback(List<LBItem> oldItems, List<LBItem> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Duplicate texts count as the same item here.
        return getOldItems().get(oldItemPosition).getText().equals(getNewItems().get(newItemPosition).getText());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        LBItem oldItem = getOldItems().get(oldItemPosition);
        LBItem newItem = getNewItems().get(newItemPosition);

        // Changes in font size, colour, value or the enabled flag are not detected, so this diff
        // does not redraw a row for them.
        return oldItem.getText().equals(newItem.getText()) && oldItem.isChecked() == newItem.isChecked();
    }
}
