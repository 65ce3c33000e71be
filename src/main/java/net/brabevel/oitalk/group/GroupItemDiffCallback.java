/*
 * Compares an old and a new Group list for list diffing. Rows are matched by item id, and a
 * matched pair counts as unchanged only when Group.equals holds.
 */
package net.brabevel.oitalk.group;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseDiffCallback;
import net.brabevel.oitalk.api.model.Group;

public class GroupItemDiffCallback extends BaseDiffCallback<Group> {

    public GroupItemDiffCallback(List<Group> oldItems, List<Group> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        Group oldItem = getOldItems().get(oldItemPosition);
        Group newItem = getNewItems().get(newItemPosition);
        // Consulted only for pairs that areItemsTheSame has already matched, to decide whether the
        // row needs redrawing.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        Group oldItem = getOldItems().get(oldItemPosition);
        Group newItem = getNewItems().get(newItemPosition);
        return oldItem.getItemId() == newItem.getItemId();
    }
}
