/*
 * Tells DiffUtil how two Department lists compare. Rows match when their item ids are equal, and a
 * matched row counts as unchanged only when the two objects are equal by equals.
 */
package net.brabevel.oitalk.settings.dept.adapter;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseDiffCallback;
import net.brabevel.oitalk.api.model.Department;

public class DepartmentItemDiffCallback extends BaseDiffCallback<Department> {

    public DepartmentItemDiffCallback(List<Department> oldItems, List<Department> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return getOldItems().get(oldItemPosition).equals(getNewItems().get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Rows with equal ids are treated as the same department, so a department that moves is
        // handled as a move rather than a removal plus an insertion.
        return getOldItems().get(oldItemPosition).getItemId() == getNewItems().get(newItemPosition).getItemId();
    }
}
