/*
 * Shows department names in a RecyclerView, one text row per string, binding each position's
 * string straight into the row's name view. The adapter keeps the given list by reference. The
 * list must therefore be non-null, and later changes to it show only after the adapter is
 * notified.
 */
package net.brabevel.oitalk.profile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.oitalk.R;

public class DepartmentListAdapter extends RecyclerView.Adapter<DepartmentListAdapter.DepartmentViewHolder> {
    private Activity activity = null;
    private List<String> departments = null;

    static class DepartmentViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;

        public DepartmentViewHolder(View itemView){
            super(itemView);
            // The view is looked up once per holder, so binding does not search for it again.
            this.nameView = (TextView) itemView.findViewById(R.id.tv_department_name);
        }
    }

    public DepartmentListAdapter(Activity activity, List<String> departments){
        super();
        this.activity = activity;
        this.departments = departments;
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    @Override
    public void onBindViewHolder(DepartmentViewHolder holder, int position) {
        String department = departments.get(position);

        holder.nameView.setText(department);
    }

    @Override
    public DepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets its layout params from it.
        View view = inflater.inflate(R.layout.list_department_list_row, parent, false);

        DepartmentViewHolder viewHolder = new DepartmentViewHolder(view);

        return viewHolder;
    }
}
