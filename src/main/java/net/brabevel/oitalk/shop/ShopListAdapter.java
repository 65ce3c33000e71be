/*
 * Binds a list of Group objects to rows showing each group's name and thumbnail, and reports the
 * tapped row's Group through OnItemClickListener. The list is held by reference and may be null,
 * which reads as zero rows. setItems replaces the list and leaves change notification to the
 * caller. Thumbnails load through Glide from the group photo's thumb URL, or from a bundled store
 * pattern when the URL is empty.
 */
package net.brabevel.oitalk.shop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopListViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onClick(final Group group);
    }

    private OnItemClickListener itemClickListener = null;
    private Context context = null;
    private List<Group> groups = null;

    public ShopListAdapter(Context context, List<Group> groups, OnItemClickListener clickListener) {
        this.context = context;
        this.groups = groups;
        this.itemClickListener = clickListener;
    }

    public class ShopListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlGroupList;
        public RoundedImageView roundedImageView;
        public TextView tvGroupName;

        public ShopListViewHolder(View itemView) {
            super(itemView);

            rlGroupList = (RelativeLayout) itemView.findViewById(R.id.ll_shop_list);
            roundedImageView = (RoundedImageView) itemView.findViewById(R.id.rv_group_pic);
            tvGroupName = (TextView) itemView.findViewById(R.id.group_name);
            // The adapter's own onClick is empty; row taps are handled by the listener set on
            // rlGroupList in onBindViewHolder.
            itemView.setOnClickListener(ShopListAdapter.this);
        }
    }

    private void loadPicassoImage(int photoId, RoundedImageView rImageView) {
        try {
            PicassoImageLoader.loadImage(photoId, rImageView, R.drawable.img_pattern_darkblue, R.drawable.img_pattern_darkblue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL loads the local store pattern, with an exclamation icon on error. Otherwise the
     * URL is decoded as a bitmap, with the dark-blue pattern as placeholder and error image. Any
     * exception is printed and swallowed, leaving the view unchanged.
     */
    private void loadGlideImage(String imageUrl, RoundedImageView rImageView, Group group) {
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                Glide.with(context).load(R.drawable.img_pattern_store)
                        .error(R.drawable.icon_exclamationmark)
                        .into(rImageView);
            } else {
                Glide.with(context).asBitmap().load(imageUrl)
                        .placeholder(R.drawable.img_pattern_darkblue)
                        .error(R.drawable.img_pattern_darkblue)
                        .into(rImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPhotoPatternName(Group group) {
        return (group.photo == null || TextUtils.isEmpty(group.photo.getPatternName()) ? "" : group.photo.getPatternName());
    }

    /**
     * Turns null into an empty string so setText never receives null.
     */
    private String emptyIfNull(String original) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }

        return original;
    }

    /**
     * Returns null for a null list and, through the catch, for an out-of-range position, so
     * callers must null-check the result.
     */
    public Group getItem(int position) {
        try {
            if (this.groups == null) {
                return null;
            }

            return groups.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ShopListAdapter.ShopListViewHolder holder, final int position) {

        // A null item leaves the recycled holder showing whatever it was last bound to.
        final Group group = getItem(position);
        if (group == null) {
            return;
        }

        holder.tvGroupName.setText(emptyIfNull(group.getName()));
        // A missing photo passes an empty URL, which selects the store pattern in loadGlideImage.
        loadGlideImage(group.photo != null ? group.photo.getThumbUrl() : "", holder.roundedImageView, group);

        // The listener is replaced on every bind so that it captures this position's group; a
        // holder reused for another row gets a new listener.
        holder.rlGroupList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(group);
            }
        });

    }

    @Override
    public void onClick(View v) { }

    @Override
    public ShopListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_group_list_row, parent, false);
        return new ShopListViewHolder(view);
    }

    public void setItems(List<Group> groups) {
        this.groups = groups;
    }

}
