/*
 * Backs a department selection popup, building each row as a VHDeptSelection from the selection
 * row layout. The listener must implement the selection callback so checkbox taps can report a
 * department id. Item ids come from the department itself.
 */
package net.brabevel.oitalk.settings.dept.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.settings.dept.adapter.vh.OnDepartmentSelectionRecyclerItemClickListener;
import net.brabevel.oitalk.settings.dept.adapter.vh.VHDeptSelection;

public class DepartmentSelectionPopupAdapter extends BaseRecyclerViewAdapter<Department, OnDepartmentSelectionRecyclerItemClickListener, BaseViewHolder<Department, OnDepartmentSelectionRecyclerItemClickListener>> {

    public DepartmentSelectionPopupAdapter(final Context context, OnDepartmentSelectionRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(final int position) {
        Department entity = getItem(position);
        // When there is no item at the position, this falls back to the base adapter's id rather
        // than the -1 that DepartmentAdapter returns.
        return entity != null ? entity.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<Department, OnDepartmentSelectionRecyclerItemClickListener> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new VHDeptSelection(inflate(R.layout.layout_department_selection_list_item_row, parent), getListener());
    }
}
