/*
 * Lists departments in a RecyclerView. Items whose getItemType is 1 get a department row, and any
 * other type gets an empty row. Each department row shows an icon and a name and, depending on two
 * flags, a next arrow, a radio mark for the one selected department, or a check mark for each
 * checked item. Clicks reach the OnItemClickListener as onClicked in normal mode and as onSelected
 * in selection mode. The setItems overloads replace the list and reset or set the flags without
 * notifying the adapter, so callers must refresh it themselves.
 */
package net.brabevel.oitalk.group.qr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Department;

public class DepartmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Department> items = null;
    private LayoutInflater inflater = null;
    private RequestManager requestManager = null;
    private OnItemClickListener itemClickListener = null;
    /**
     * selectionMode shows the mark column and sends clicks to onSelected. checkMode switches that
     * mark from a radio to a check and colours each name by its checked state.
     */
    private boolean selectionMode = false;
    private boolean checkMode = false;
    /**
     * Compared by _id with each item to draw the filled radio in selection mode when check mode is
     * off.
     */
    private Department selectedDepartment = null;

    public DepartmentsAdapter(Context context, RequestManager requestManager, List<Department>items, OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.items = items;
        this.itemClickListener = listener;
    }

    class DepartmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout iconContainer = null;
        public View defIcon = null;
        public RoundedImageView deptIcon = null;
        public TextView deptName = null;
        public View nextIcon = null;
        public View checkIcon = null;

        public DepartmentViewHolder(View itemView) {
            super(itemView);
            iconContainer = (FrameLayout)itemView.findViewById(R.id.v_icon_container);
            defIcon = itemView.findViewById(R.id.v_def_icon);
            deptIcon = (RoundedImageView)itemView.findViewById(R.id.iv_dept_icon);
            deptName = (TextView)itemView.findViewById(R.id.tv_dept_name);
            nextIcon = itemView.findViewById(R.id.v_next_icon);
            checkIcon = itemView.findViewById(R.id.v_check_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION while the layout is changing; getItem then
            // gives null, which is passed on to the listener.
            Department item = getItem(getAdapterPosition());
            if (itemClickListener != null) {
                if (!selectionMode) {
                    itemClickListener.onClicked(item);
                } else {
                    itemClickListener.onSelected(item);
                }
            }
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A department marked not used shows the default icon. Otherwise the photo url is loaded, or,
     * when that url is empty, the pattern file in the department icon directory.
     */
    private void loadIcon(ImageView iconView, View defIconView, Department department) {
        String deptIconDir = Consts.getDepartmentIconPath();

        iconView.setVisibility(View.VISIBLE);
        defIconView.setVisibility(View.GONE);

        if (department.isNotUsed()) {
            iconView.setVisibility(View.GONE);
            defIconView.setVisibility(View.VISIBLE);
        } else {
            RequestBuilder<Drawable> builder = null;

            if (!TextUtils.isEmpty(department.photo.url)) {
                builder = requestManager.load(department.photo.url);
            } else {
                builder = requestManager.load(Uri.parse(deptIconDir + "/" + department.getPatternName()));
            }

            builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iconView);
        }
    }

    private void bindItem(DepartmentViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Department item = getItem(position);

        // A department marked not used hides the whole icon container, so loadIcon's default-icon
        // branch is not reached from here.
        if (item.isNotUsed()) {
            holder.iconContainer.setVisibility(View.GONE);
        } else {
            holder.iconContainer.setVisibility(View.VISIBLE);
            loadIcon(holder.deptIcon, holder.defIcon, item);
        }
        holder.deptName.setText(TextUtils.isEmpty(item.name) ? "" : CommonUtil.asDong(item.name));
        if (checkMode) {
            // In check mode, checked items take the theme's text_color and the others take
            // font_level1.
            holder.deptName.setTextColor(ContextCompat.getColor(context, (item.isChecked() ? CommonUtil.getResourceId(context, R.attr.text_color) : R.color.font_level1)));
        }

        // The next arrow shows only for items that are not leaves, and only outside selection
        // mode.
        holder.nextIcon.setVisibility((item.is_leaf || selectionMode ? View.GONE : View.VISIBLE));
        if (!selectionMode) {
            holder.checkIcon.setVisibility(View.GONE);
        } else {
            holder.checkIcon.setVisibility(View.VISIBLE);

            if (!checkMode) {
                holder.checkIcon.setBackgroundResource((selectedDepartment != null && selectedDepartment._id.equals(item._id) ? CommonUtil.getResourceId(context, R.attr.img_radio) : R.drawable.img_radio_n));
            } else {
                // In check mode the mark is resized to 19dp and shows img_list_check for checked
                // items; unchecked items get no background (0).
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)holder.checkIcon.getLayoutParams();
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dimen_19dp);
                holder.checkIcon.setLayoutParams(layoutParams);
                holder.checkIcon.setBackgroundResource((item.isChecked() ? R.drawable.img_list_check : 0));
            }
        }
    }

    private Department getItem(int position) {
        // Positions outside the list, including -1, give null.
        return (position >= 0) && (position <= getItemCount() - 1) ? items.get(position) : null;
    }

    private List<Department> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Department item = getItem(position);
        // A missing item maps to type 0, which onCreateViewHolder turns into the empty row.
        return (item != null ? item.getItemType() : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DepartmentViewHolder) {
            bindItem((DepartmentViewHolder)holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new DepartmentViewHolder(inflater.inflate(R.layout.layout_department_item, parent, false));
        } else {
            return new EmptyViewHolder(inflater.inflate(R.layout.layout_list_item_empty_row, parent, false));
        }
    }

    /**
     * Clears the selection and leaves selection mode; checkMode keeps its previous value.
     */
    public void setItems(List<Department>items) {
        this.items = items;
        selectedDepartment = null;
        selectionMode = false;
    }

    /**
     * checkMode is left unchanged here.
     */
    public void setItems(List<Department>items, Department selectedDepartment, boolean selectionMode) {
        this.items = items;
        this.selectedDepartment = selectedDepartment;
        this.selectionMode = selectionMode;
    }

    /**
     * Sets both modes and clears the selection.
     */
    public void setItems(List<Department>items, boolean selectionMode, boolean checkMode) {
        this.items = items;
        this.selectedDepartment = null;
        this.selectionMode = selectionMode;
        this.checkMode = checkMode;
    }

    public void setSelected(Department selectedDepartment) {
        this.selectedDepartment = selectedDepartment;
    }
}
