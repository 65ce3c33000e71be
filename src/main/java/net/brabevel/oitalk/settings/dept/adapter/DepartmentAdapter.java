/*
 * Feeds a list of Department entries into a RecyclerView and builds each row as a VHDept from the
 * department row layout. One centre-cropped Glide drawable request is built when the adapter is
 * constructed. That request is handed to every holder, which clones it for each load. Stable ids
 * come from each department's item id.
 */
package net.brabevel.oitalk.settings.dept.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.settings.dept.adapter.vh.VHDept;

public class DepartmentAdapter extends BaseRecyclerViewAdapter<Department, OnRecyclerItemClickListener, BaseViewHolder<Department, OnRecyclerItemClickListener>> {

    private GlideRequest<Drawable> imageRequest;

    public DepartmentAdapter(final Context context, OnRecyclerItemClickListener listener, GlideRequests requests) {
        super(context, listener);
        // Built once here and shared by all holders, which clone it before adding their own
        // listener and model.
        imageRequest = requests.asDrawable().centerCrop();
    }

    @Override
    public long getItemId(final int position) {
        Department entity = getItem(position);
        // Gives -1 when getItem yields null for the position.
        return entity != null ? entity.getItemId() : -1;
    }

    @Override
    public BaseViewHolder<Department, OnRecyclerItemClickListener> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new VHDept(inflate(R.layout.layout_dept_list_item_row_t0, parent), getListener(), imageRequest);
    }

    @Override
    public void setItems(List<Department> items) {
        // Delegates unchanged to the base class.
        super.setItems(items);
    }
}
