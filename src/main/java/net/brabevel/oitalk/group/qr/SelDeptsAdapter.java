/*
 * RecyclerView adapter over a list of departments, with one layout_sel_dept_item row per entry.
 * Binding marks only the last row as selected, draws it bold with WRAP_CONTENT width and hides the
 * icon on the first row. A row click looks up the department at the holder's adapter position and
 * passes it to the listener's onClicked.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Department;

/**
 *  주 업무내용: 선택된 부서목록을 현시한다.
 *  세부내용: res/layout/layout_sel_dept_item.xml
 */
public class SelDeptsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater = null;
    private List<Department> departments = null;
    private OnItemClickListener itemClickListener = null;

    public SelDeptsAdapter(final Context context,
                           final List<Department> departments,
                           final OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is stored by reference; later changes to that list show up on the next
        // bind.
        this.departments = departments;
        this.itemClickListener = listener;
    }

    private void bindItemView(final DeptViewHolder holder, final int position)
    {
        // Only the last position counts as selected; with 3 items, only position 2 is selected.
        final boolean selected = (position == getItemCount() - 1);
        final Department dept = getItem(position);
        // A null or empty name is shown as "".
        final String name = TextUtils.isEmpty(dept.name) ? "" : dept.name;

        holder.iconView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.labelView.setText(name);
        holder.labelView.setSelected(selected);
        holder.labelView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.nameBackground.setSelected(selected);

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.labelView.getLayoutParams();
        // Rows that are not selected get a fixed width, the text's measured pixel width cut to an
        // int, while the selected row wraps its content.
        lp.width = selected ? FrameLayout.LayoutParams.WRAP_CONTENT : (int)holder.labelView.getPaint().measureText(name);
        holder.labelView.setLayoutParams(lp);
    }

    private Department getItem(int position)
    {
        // Out-of-range positions, including -1, return null instead of throwing.
        if (position < 0 || position > getItemCount() - 1)
            return null;
        return this.departments.get(position);
    }

    private List<Department> getItems()
    {
        return this.departments;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so nothing is bound.
        return this.departments != null ? this.departments.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever returns DeptViewHolder.
        bindItemView((DeptViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = inflater.inflate(R.layout.layout_sel_dept_item, parent, false);
        return new DeptViewHolder(view);
    }

    public void setItems(final List<Department> newDepartments)
    {
        // The list is only replaced here; nothing is notified, so the caller must notify the
        // adapter before the rows change on screen.
        this.departments = newDepartments;
    }

    /** Viewholder*/
    class DeptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View iconView = null;            // 아이콘
        public FrameLayout nameBackground = null;
        public TextView labelView = null;       // 부서이름

        public DeptViewHolder(View itemView)
        {
            super(itemView);

            this.iconView = itemView.findViewById(R.id.v_icon);
            this.nameBackground = itemView.findViewById(R.id.v_name_bg);
            this.labelView = itemView.findViewById(R.id.tv_label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be -1 while the layout is changing; getItem then returns null
            // and onClicked receives null.
            final int position = getAdapterPosition();
            final Department dept = getItem(position);
            if (SelDeptsAdapter.this.itemClickListener != null)
                SelDeptsAdapter.this.itemClickListener.onClicked(dept);
        }
    }
}
