/*
 * Binds one crumb of the department path. It shows the name, hides the leading arrow on the first
 * crumb, and marks the last crumb as selected by comparing its position with the owning adapter's
 * item count.
 */
package net.brabevel.oitalk.settings.dept.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Department;

public class VHDeptPath extends BaseViewHolder<Department, OnRecyclerItemClickListener> {

    private View nextArrow;
    private TextView labelText;

    private BaseRecyclerViewAdapter adapter;

    public VHDeptPath(final View view, OnRecyclerItemClickListener listener, BaseRecyclerViewAdapter adapter) {
        super(view, listener);
        this.adapter = adapter;

        nextArrow = findViewById(R.id.v_next);
        labelText = (TextView) findViewById(R.id.tv_label);

        view.setOnClickListener((v) -> onRowClicked(v));
    }

    private void onRowClicked(final View view) {
        if (getListener() != null) getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(Department department, @NonNull List<Object> payloads) {
        // For example, with 3 crumbs, position 2 is last and so selected, while position 0 is the
        // only crumb without an arrow.
        boolean last = (adapter.getItemCount() - 1) == getAbsoluteAdapterPosition();
        nextArrow.setVisibility(getAbsoluteAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
        labelText.setText(department.getName());
        labelText.setSelected(last);
    }
}
