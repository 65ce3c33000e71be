/*
 * Shows selectable targets in a RecyclerView. Each position indexes targetIds, and the id found
 * there is looked up in targetMap to get the SelectTarget for that row. Departments get a fixed
 * group icon, while people get a profile thumbnail found through GroupUserManager by the current
 * user id and their account id. The adapter itself is the click listener of every row; it reads
 * the bound position back from the row's tag and hands the target to OnItemClickListener.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class SelectTargetAdapter extends RecyclerView.Adapter<SelectTargetAdapter.TargetViewHolder> implements View.OnClickListener {
    private Context context = null;
    private String userId = "";
    private List<String> targetIds = null;
    private Map<String, SelectTarget> targetMap = null;
    private OnItemClickListener itemClickListener = null;

    public SelectTargetAdapter(Context context, String userId,
                               List<String> targetIds, Map<String, SelectTarget> targetMap,
                               OnItemClickListener itemClickListener
                               ) {
        this.context = context;
        this.userId = userId;
        this.targetIds = targetIds;
        this.targetMap = targetMap;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Exceptions from the loader are printed and swallowed so binding continues.
     */
    private void loadImageRes(int resId, int placeholderId, int errorId, RoundedImageView imageView) {
        try {
            PicassoImageLoader.loadImage(resId, imageView, placeholderId, errorId);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The placeholder, error and empty-URL images all come from the theme attribute
     * R.attr.profile_01_intall_small, resolved to a resource id through getResourceId.
     */
    private void loadThumb(String thumb, RoundedImageView imageView) {
        try {
            if (!TextUtils.isEmpty(thumb)) {
                PicassoImageLoader.loadImage(
                        thumb, imageView,
                        getResourceId(R.attr.profile_01_intall_small),
                        getResourceId(R.attr.profile_01_intall_small));
            } else {
                loadImageRes(getResourceId(R.attr.profile_01_intall_small),
                        getResourceId(R.attr.profile_01_intall_small),
                        getResourceId(R.attr.profile_01_intall_small),
                        imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yields an empty string for a null or empty list, and also for an out-of-range position,
     * since the thrown exception is caught.
     */
    private String getTargetId(int position) {
        try {
            if (targetIds != null && !targetIds.isEmpty()) {
                return targetIds.get(position);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Null when the id is empty, the map is missing, or the map holds no entry for that id.
     */
    public SelectTarget getItem(int position) {
        try {
            String targetId = getTargetId(position);
            if (TextUtils.isEmpty(targetId)) return null;
            if (targetMap != null) return targetMap.get(targetId);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from targetMap while rows are addressed through targetIds, so the two
        // collections are expected to hold matching entries.
        return (targetMap != null) ? targetMap.size() : 0;
    }

    public int getResourceId(int id) {
        return CommonUtil.getResourceId(context, id);
    }


    @Override
    public void onBindViewHolder(TargetViewHolder holder, int position) {
        SelectTarget item = getItem(position);
        if (holder != null && item != null) {
            if (item.isDepartment) {
                loadImageRes(
                        R.drawable.icon_group3,
                        R.drawable.icon_group3,
                        R.drawable.icon_group3,
                        holder.ivImg);

            } else {
                String thumbPath = GroupUserManager.getGroupUserThumbUrl(userId, item.account_id);
                loadThumb(thumbPath, holder.ivImg);
            }

            holder.tvName.setText(item.name);
            // Records the bind-time position for onClick; the tag is refreshed only when the row
            // is bound again.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // A row that was never bound has no tag and is ignored.
        int position = (v.getTag() != null) ? (int) v.getTag() : -1;
        if (position < 0) return;

        SelectTarget item = getItem(position);
        if (item == null) return;

        if (itemClickListener != null) itemClickListener.onClick(position, item);
    }

    @Override
    public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TargetViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_select_target_list_row, parent, false)
        );
    }

    public interface OnItemClickListener {
        void onClick(int position, SelectTarget target);
    }

    /**
     * Replaces both collections together without notifying; a notify call is needed to redraw the
     * rows.
     */
    public void setItems(List<String> targetIds, Map<String, SelectTarget> targetMap) {
        this.targetIds = targetIds;
        this.targetMap = targetMap;
    }

    public class TargetViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView ivImg;
        public TextView tvName;

        public TargetViewHolder(View view) {
            super(view);
            ivImg = (RoundedImageView) view.findViewById(R.id.ni_profile_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            // All rows share the adapter as their listener, which is why the position travels
            // through the view tag.
            view.setOnClickListener(SelectTargetAdapter.this);
        }
    }
}
