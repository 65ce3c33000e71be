/*
 * Shows a department path as a row of crumbs, each built as a VHDeptPath. The adapter passes
 * itself to every holder. Each holder then compares its own position with the item count to mark
 * the last crumb.
 */
package net.brabevel.oitalk.settings.dept.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.settings.dept.adapter.vh.VHDeptPath;

public class DeptPathAdapter extends BaseRecyclerViewAdapter<Department, OnRecyclerItemClickListener, BaseViewHolder<Department, OnRecyclerItemClickListener>> {

    public DeptPathAdapter(final Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(final int position) {
        Department entity = getItem(position);
        // The id is the hash code of the department's id value, and -1 when getItem yields null
        // for the position.
        return entity != null ? entity.getId().hashCode() : -1;
    }

    @Override
    public BaseViewHolder<Department, OnRecyclerItemClickListener> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new VHDeptPath(inflate(R.layout.layout_dept_path_list_item_row, parent), getListener(), this);
    }
}
