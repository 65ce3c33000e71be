/*
 * Shows department names in a RecyclerView, one row per Department. Two SparseBooleanArray maps
 * keyed by adapter position choose extra layout for each row: a true in topSelection shows a top
 * spacer, and a true in bottomSelection shows a bottom section. That section is taller, with an
 * inner spacer, on every row except the last. The list and both maps are kept by reference and
 * replaced together by setItems, which does not notify the adapter.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Department;

public class DepartmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Department> departments = null;
    private Context context = null;
    private OnItemClickListener listener = null;
    /**
     * Keyed by adapter position; a position with no entry reads as false.
     */
    private SparseBooleanArray topSelection = null;
    private SparseBooleanArray bottomSelection = null;
    /**
     * The full height is used for rows that are not last, and the small height for the last row.
     */
    private int bottomHeight = 0;
    private int bottomSmallHeight = 0;
    
    public interface OnItemClickListener {
        void onItemClick(Department item);
    }
    
    class DepartmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View topSpacingView;
        public TextView nameView;
        public RelativeLayout bottomSectionView;
        public View btmSpaceView;
        
        public DepartmentViewHolder(View itemView) {
            super(itemView);
            
            topSpacingView = itemView.findViewById(R.id.v_top_spacing);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            bottomSectionView = (RelativeLayout)itemView.findViewById(R.id.v_bottom_section_space);
            btmSpaceView = itemView.findViewById(R.id.v_btm_space);
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
        
        }
    }
    
    public DepartmentListAdapter(Context context, List<Department> items, SparseBooleanArray topSelection, SparseBooleanArray bottomSelection, OnItemClickListener listener) {
        this.context = context;
        this.departments = items;
        this.topSelection = topSelection;
        this.bottomSelection = bottomSelection;
        this.listener = listener;
    
        bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.group_user_item_btm_h);
        bottomSmallHeight = context.getResources().getDimensionPixelSize(R.dimen.group_user_item_btm_small_h);
    }
    
    /**
     * Positions in the maps must match indexes in the new list, and the caller must call notify
     * afterwards.
     */
    public void setItems(List<Department> items, SparseBooleanArray topSelection, SparseBooleanArray bottomSelection) {
        this.departments = items;
        this.topSelection = topSelection;
        this.bottomSelection = bottomSelection;
    }
    
    /**
     * Returns null for a null list or an out-of-range index, including a negative one, with the
     * exception caught and printed.
     */
    public Department getItem(int pos) {
        try {
            return (departments != null) ? departments.get(pos) : null;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    private void setBottomSectionHeight(RelativeLayout section, int height) {
        // The cast requires the section's parent to be a LinearLayout, or a ClassCastException is
        // thrown here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)section.getLayoutParams();
        params.height = height;
        section.setLayoutParams(params);
    }
    
    private void bindItemView(DepartmentViewHolder holder, int position) {
        Department item = getItem(position);
        if (item == null) {
            return;
        }
        
        holder.nameView.setText(item.name);
        // Both sections are hidden on every bind because holders are recycled, and then shown
        // again from the maps.
        holder.topSpacingView.setVisibility(View.GONE);
        holder.bottomSectionView.setVisibility(View.GONE);
        
        if (topSelection != null && topSelection.get(position)) {
            holder.topSpacingView.setVisibility(View.VISIBLE);
        }
        
        if (bottomSelection != null && bottomSelection.get(position)) {
            holder.bottomSectionView.setVisibility(View.VISIBLE);
            // With 5 items, positions 0 to 3 use bottomHeight and show the inner spacer, while
            // position 4 uses bottomSmallHeight and leaves it hidden.
            holder.btmSpaceView.setVisibility(View.GONE);
            setBottomSectionHeight(holder.bottomSectionView, (position < getItemCount() - 1) ? bottomHeight : bottomSmallHeight);
    
            if (position < getItemCount() - 1) {
                holder.btmSpaceView.setVisibility(View.VISIBLE);
            }
        }
        
        holder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, and always creates the same
        // single holder type.
        return new DepartmentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_department, parent, false));
    }
    
    @Override
    public int getItemCount() {
        return (departments != null) ? departments.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DepartmentViewHolder instances.
        bindItemView((DepartmentViewHolder)holder, position);
    }
}
